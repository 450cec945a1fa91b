/*
 * Describes the SyncState table, built from SyncStateColumns and BaseColumns, which are passed
 * through DefinitionsHelper.append from a null start. getBaseUri points at the platform SyncState
 * URI, and getIndexColumns uses _id as the index.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import android.net.Uri;
import android.provider.ContactsContract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class SyncState extends DatabaseDefinitionTable {

	public SyncState() throws ServiceException {
		super("SyncState", DefinitionsHelper.append(null, new Columns[] {
				new SyncStateColumns(),
					new BaseColumns()
						}));
	}

	@Override
	public Uri getBaseUri() {
		return ContactsContract.SyncState.CONTENT_URI;
	}

	@Override
	public String[] getIndexColumns() {
		// The index is _id here, while Settings, built on the same pattern, indexes on
		// account_name instead.
		return new String[] { "_id" };
	}
}
