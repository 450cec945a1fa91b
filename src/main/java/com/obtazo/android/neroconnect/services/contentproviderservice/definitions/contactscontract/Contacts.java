/*
 * Defines the Contacts table over ContactsContract.Contacts. It is built from the contact, option
 * and status column sets plus BaseColumns, and _id is its only key column.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import android.net.Uri;
import android.provider.ContactsContract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class Contacts extends DatabaseDefinitionTable {
	public Contacts() throws ServiceException {
		super("Contacts", DefinitionsHelper.append(null, new Columns[]{new ContactsColumns(), new ContactOptionsColumns(), new ContactStatusColumns(), new BaseColumns()}));
	}

	public Uri getBaseUri() {
		// Qualified with ContactsContract because this class is itself named Contacts. An
		// unqualified name would refer to this class, not to the platform type.
		return ContactsContract.Contacts.CONTENT_URI;
	}

	public String[] getIndexColumns() {
		final String indexColumns[] = {"_id"};
		return indexColumns;
	}
}
