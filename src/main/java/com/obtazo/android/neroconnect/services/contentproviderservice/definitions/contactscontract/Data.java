/*
 * Defines the Data table over ContactsContract.Data from DataColumns and BaseColumns, keyed by
 * _id.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import android.net.Uri;
import android.provider.ContactsContract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class Data extends DatabaseDefinitionTable {
	public Data() throws ServiceException {
		super("Data", DefinitionsHelper.append(null, new Columns[]{new DataColumns(), new BaseColumns()}));
	}

	public Uri getBaseUri() {
		// DataWithJoins reads this same URI with a wider column set. The DATA twig under
		// RawContacts reuses the same two column sets as this table.
		return ContactsContract.Data.CONTENT_URI;
	}

	public String[] getIndexColumns() {
		final String indexColumns[] = {"_id"};
		return indexColumns;
	}
}
