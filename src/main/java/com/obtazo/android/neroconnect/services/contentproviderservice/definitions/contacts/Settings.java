/*
 * Defines the Settings table over the platform's Contacts.Settings content URI. Its columns are
 * the key and value columns of SettingsColumns plus BaseColumns, and rows are keyed by _id.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contacts;

import android.net.Uri;
import android.provider.Contacts;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class Settings extends DatabaseDefinitionTable {
	public Settings() throws ServiceException {
		// The two column sets are passed in this order, with SettingsColumns first and BaseColumns
		// after it.
		super("Settings", DefinitionsHelper.append(null, new Columns[]{new SettingsColumns(), new BaseColumns()}));
	}
	
	private static Uri getUri() {
		return Contacts.Settings.CONTENT_URI;
	}

	public Uri getBaseUri() {
		return getUri();
	}

	/**
	 * Each call returns a fresh one-element array, so _id is the only key column.
	 */
	public String[] getIndexColumns() {
		final String indexColumns[] = {"_id"};
		return indexColumns;
	}
}
