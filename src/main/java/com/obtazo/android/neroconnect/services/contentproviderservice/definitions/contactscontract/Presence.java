/*
 * Defines the Presence table over ContactsContract.Presence from StatusColumns and
 * PresenceColumns, keyed by _id.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import android.net.Uri;
import android.provider.ContactsContract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class Presence extends DatabaseDefinitionTable {
	public Presence() throws ServiceException {
		// Unlike the other tables in this package, no BaseColumns set is appended.
		// ContactsContractDefinitions.getClasses does not list this class, so that definition
		// never returns it.
		super("Presence", DefinitionsHelper
				.append(null, new Columns[]{new StatusColumns(), new PresenceColumns()}));
	}

	public Uri getBaseUri() {
		return ContactsContract.Presence.CONTENT_URI;
	}

	public String[] getIndexColumns() {
		final String indexColumns[] = {"_id"};
		return indexColumns;
	}
}
