package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.mms;

import android.net.Uri;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinition;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTwig;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;

/**
 * Database definition for the MMS provider: one Messages table on content://mms with the twigs
 * PART (content://mms/<id>/part) and ADDR (content://mms/<id>/addr).
 */
public class MmsDefinitions extends DatabaseDefinition {

	public MmsDefinitions() throws ServiceException {
		super();
	}

	@Override
	public String getPrefix() {
		return "Mms";
	}

	@Override
	protected Class<?>[] getTableDefinitionClasses() {
		return new Class<?>[] {
			Messages.class
			};
	}

	public static class Messages extends DatabaseDefinitionTable {

		public Messages() throws ServiceException {
			super("Messages", DefinitionsHelper.append(null, new Columns[] {
				new MmsColumns(),
				new BaseColumns()
				}));

			addTwig(new MmsPartTwig());
			addTwig(new MmsAddrTwig());
		}

		@Override
		public Uri getBaseUri() {
			return Uri.parse("content://mms");
		}

		@Override
		public Map<String, Uri> getViews() {
			Map<String, Uri> views = new HashMap<String, Uri>();

			views.put("INBOX", Uri.parse("content://mms/inbox"));
			views.put("SENT", Uri.parse("content://mms/sent"));
			views.put("DRAFTS", Uri.parse("content://mms/drafts"));
			views.put("OUTBOX", Uri.parse("content://mms/outbox"));

			return views;
		}

		@Override
		public String[] getIndexColumns() {
			return new String[] {"_id"};
		}
	}

	public static class MmsColumns implements Columns {

		@Override
		public String[] getColumnNames() {
			return new String[] {"THREAD_ID", "DATE", "MESSAGE_BOX", "READ", "SUBJECT", "SUBJECT_CHARSET", "MESSAGE_TYPE",
					"MESSAGE_ID", "CONTENT_TYPE", "MESSAGE_SIZE"};
		}

		@Override
		public String[] getNativeColumns() {
			return new String[] {"thread_id", "date", "msg_box", "read", "sub", "sub_cs", "m_type",
					"m_id", "ct_t", "m_size"};
		}

		@Override
		public Map<String, Integer> getForcedDataModes() {
			final Map<String, Integer> map = new HashMap<String, Integer>();

			return map;
		}
	}

	public static class MmsPartColumns implements Columns {

		@Override
		public String[] getColumnNames() {
			return new String[] {"MSG_ID", "SEQ", "CONTENT_TYPE", "NAME", "CHARSET", "FILENAME", "CONTENT_ID",
					"CONTENT_LOCATION", "DATA", "TEXT"};
		}

		@Override
		public String[] getNativeColumns() {
			return new String[] {"mid", "seq", "ct", "name", "chset", "fn", "cid", "cl", "_data", "text"};
		}

		@Override
		public Map<String, Integer> getForcedDataModes() {
			final Map<String, Integer> map = new HashMap<String, Integer>();

			map.put("_data", Definitions.DATA_MODE_BASE64BLOB);

			return map;
		}
	}

	public static class MmsAddrColumns implements Columns {

		@Override
		public String[] getColumnNames() {
			return new String[] {"MSG_ID", "CONTACT_ID", "ADDRESS", "TYPE", "CHARSET"};
		}

		@Override
		public String[] getNativeColumns() {
			return new String[] {"msg_id", "contact_id", "address", "type", "charset"};
		}

		@Override
		public Map<String, Integer> getForcedDataModes() {
			final Map<String, Integer> map = new HashMap<String, Integer>();

			return map;
		}
	}

	public static class MmsPartTwig extends DatabaseDefinitionTwig {

		private static final String NAME = "PART";

		public MmsPartTwig() throws ServiceException {
			super(NAME, DefinitionsHelper.append(null, new Columns[] {
				new MmsPartColumns(),
				new BaseColumns()
				}), new String[] {"_id"});
		}

		@Override
		public String getTwig() {
			return "part";
		}

		@Override
		public boolean isFollowingIndex() {
			return true;
		}
	}

	public static class MmsAddrTwig extends DatabaseDefinitionTwig {

		private static final String NAME = "ADDR";

		public MmsAddrTwig() throws ServiceException {
			super(NAME, DefinitionsHelper.append(null, new Columns[] {
				new MmsAddrColumns(),
				new BaseColumns()
				}), new String[] {"_id"});
		}

		@Override
		public String getTwig() {
			return "addr";
		}

		@Override
		public boolean isFollowingIndex() {
			return true;
		}
	}
}
