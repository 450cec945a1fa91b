/*
 * Defines the RawContacts table over ContactsContract.RawContacts, keyed by _id. Its columns come
 * from the raw contact, option, sync, generic sync and base column sets. Once those are set up,
 * the constructor registers two sub-paths, DATA and ENTITY, which describe the data rows of one
 * raw contact with their own column sets.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import android.net.Uri;
import android.provider.ContactsContract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class RawContacts extends DatabaseDefinitionTable {
	public RawContacts() throws ServiceException {
		super("RawContacts", DefinitionsHelper.append(null, new Columns[]{new RawContactsColumns(),
				new ContactOptionsColumns(), new SyncColumns(), new BaseSyncColumns(), new BaseColumns()}));

		// addTwig runs after super, once the table's columns exist. The twig constructors are
		// protected but reachable here because they share this package.
		addTwig(new RawContactsDataTwigDefinitions());
		addTwig(new RawContactsEntityTwigDefinitions());
	}

	public Uri getBaseUri() {
		return ContactsContract.RawContacts.CONTENT_URI;
	}

	public String[] getIndexColumns() {
		final String indexColumns[] = {"_id"};
		return indexColumns;
	}
}
