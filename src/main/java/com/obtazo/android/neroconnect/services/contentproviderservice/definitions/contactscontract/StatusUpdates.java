/*
 * Describes the StatusUpdates table. Its columns come from StatusColumns followed by
 * PresenceColumns, passed through DefinitionsHelper.append from a null start. Unlike Settings and
 * SyncState, it includes no BaseColumns set. Rows are reached through the platform StatusUpdates
 * URI and indexed on presence_data_id.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import android.net.Uri;
import android.provider.ContactsContract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class StatusUpdates extends DatabaseDefinitionTable {

	public StatusUpdates()
			throws ServiceException {
		super("StatusUpdates", DefinitionsHelper.append(null,
				new Columns[] {
						new StatusColumns(),
							new PresenceColumns() }));
	}

	@Override
	public String[] getIndexColumns() {
		return new String[] { "presence_data_id" };
	}

	@Override
	public Uri getBaseUri() {
		return ContactsContract.StatusUpdates.CONTENT_URI;
	}

}
