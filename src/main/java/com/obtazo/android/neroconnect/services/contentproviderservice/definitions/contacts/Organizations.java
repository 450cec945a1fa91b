/*
 * Defines the organizations table, named "Organizations", from OrganizationsColumns followed by
 * BaseColumns. It reads from the platform organizations content URI, is indexed by "_id" and
 * declares no views of its own.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contacts;

import android.net.Uri;
import android.provider.Contacts;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class Organizations extends DatabaseDefinitionTable {

	public Organizations() throws ServiceException {
		super("Organizations", DefinitionsHelper.append(null, new Columns[] { new OrganizationsColumns(), new BaseColumns() }));
	}

	@Override
	public Uri getBaseUri() {
		return getUri();
	}

	/**
	 * Static, so other code can get the URI without constructing this definition, whose
	 * constructor may throw ServiceException.
	 */
	public static Uri getUri() {
		return Contacts.Organizations.CONTENT_URI;
	}

	@Override
	public String[] getIndexColumns() {
		String[] columns = { "_id" };
		return columns;
	}
}
