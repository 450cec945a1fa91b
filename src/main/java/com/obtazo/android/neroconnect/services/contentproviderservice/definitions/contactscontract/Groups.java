/*
 * Defines the Groups table over ContactsContract.Groups, keyed by _id. Its columns come from the
 * group columns, the sync columns, the four generic sync slots and BaseColumns.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import android.net.Uri;
import android.provider.ContactsContract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class Groups extends DatabaseDefinitionTable {
	public Groups() throws ServiceException {
		// The group's own columns come first, then SyncColumns, then BaseSyncColumns with SYNC1 to
		// SYNC4, and BaseColumns last.
		super("Groups", DefinitionsHelper.append(null, new Columns[]{new GroupsColumns(), new SyncColumns(),
				new BaseSyncColumns(), new BaseColumns()}));
	}

	public Uri getBaseUri() {
		return ContactsContract.Groups.CONTENT_URI;
	}

	public String[] getIndexColumns() {
		final String indexColumns[] = {"_id"};
		return indexColumns;
	}
}
