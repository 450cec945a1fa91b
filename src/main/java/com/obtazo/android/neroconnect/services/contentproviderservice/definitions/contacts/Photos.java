/*
 * Defines the photos table, named "Photos", from PhotosColumns followed by BaseColumns. It reads
 * from the platform photos content URI, is indexed by "_id" and declares no views of its own.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contacts;

import android.net.Uri;
import android.provider.Contacts;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class Photos extends DatabaseDefinitionTable {

	public Photos() throws ServiceException {
		super("Photos", DefinitionsHelper.append(null, new Columns[] { new PhotosColumns(), new BaseColumns() }));
	}

	@Override
	public Uri getBaseUri() {
		return getUri();
	}

	/**
	 * Static, so the URI is reachable without an instance; getBaseUri returns the same value.
	 */
	public static Uri getUri() {
		return Contacts.Photos.CONTENT_URI;
	}

	@Override
	public String[] getIndexColumns() {
		// A one-element array, so rows are keyed by _id alone.
		String[] columns = { "_id" };
		return columns;
	}
}
