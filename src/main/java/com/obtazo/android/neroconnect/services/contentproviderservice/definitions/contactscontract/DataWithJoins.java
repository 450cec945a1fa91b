/*
 * Defines DataWithJoins, a second view of ContactsContract.Data that uses the joined column
 * collection instead of DataColumns alone, keyed by _id.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import android.net.Uri;
import android.provider.ContactsContract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class DataWithJoins extends DatabaseDefinitionTable {
	public DataWithJoins() throws ServiceException {
		// BaseColumns is already part of the collected set, so it is not appended a second time
		// here.
		super("DataWithJoins", DefinitionsHelper.append(null, new Columns[]{new DataColumnsWithJoinsColumns()}));
	}

	public Uri getBaseUri() {
		return ContactsContract.Data.CONTENT_URI;
	}

	public String[] getIndexColumns() {
		final String indexColumns[] = {"_id"};
		return indexColumns;
	}
}
