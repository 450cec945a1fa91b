/*
 * Defines the RawContactsEntity table over ContactsContract.RawContactsEntity. It combines the
 * data_id column, the raw contact columns, the data columns and BaseColumns, so one row carries a
 * raw contact together with one of its data items.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import android.net.Uri;
import android.provider.ContactsContract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class RawContactsEntity extends DatabaseDefinitionTable {
	public RawContactsEntity() throws ServiceException {
		super("RawContactsEntity", DefinitionsHelper.append(null, new Columns[]{new RawContactsEntityColumns(),
				new RawContactsColumns(), new DataColumns(), new BaseColumns()}));
	}

	public Uri getBaseUri() {
		return ContactsContract.RawContactsEntity.CONTENT_URI;
	}

	public String[] getIndexColumns() {
		// A two-column key, the same pair that the ENTITY twig of RawContacts declares. Keying on
		// _id alone would merge the data items of one raw contact.
		final String indexColumns[] = {"_id", "data_id"};
		return indexColumns;
	}
}
