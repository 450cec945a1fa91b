/*
 * Defines the contact extensions table, named "Extensions", from ExtensionsColumns followed by
 * BaseColumns. It reads from the platform extensions content URI, is indexed by "_id" and declares
 * no views of its own.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contacts;

import android.net.Uri;
import android.provider.Contacts;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class Extensions extends DatabaseDefinitionTable {

	public Extensions() throws ServiceException {
		super("Extensions", DefinitionsHelper.append(null, new Columns[] { new ExtensionsColumns(), new BaseColumns() }));
	}

	@Override
	public Uri getBaseUri() {
		return getUri();
	}

	/**
	 * Static, so other code can reach the URI without constructing the definition; getBaseUri
	 * returns the same value.
	 */
	public static Uri getUri() {
		return Contacts.Extensions.CONTENT_URI;
	}

	@Override
	public String[] getIndexColumns() {
		String[] columns = { "_id" };
		return columns;
	}
}
