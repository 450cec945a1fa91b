/*
 * Describes the contacts Settings table for the definition layer. The constructor names it
 * "Settings" and passes the column sets SettingsColumns and BaseColumns through
 * DefinitionsHelper.append, starting from null. getBaseUri points at the platform Settings URI,
 * and getIndexColumns names the index column.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import android.net.Uri;
import android.provider.ContactsContract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class Settings extends DatabaseDefinitionTable {

	public Settings() throws ServiceException {
		super("Settings", DefinitionsHelper.append(null, new Columns[] {
					new SettingsColumns(),
						new BaseColumns()
							}));
	}

	@Override
	public Uri getBaseUri() {
		return ContactsContract.Settings.CONTENT_URI;
	}

	@Override
	public String[] getIndexColumns() {
		// The index uses the native name account_name from SettingsColumns, not the upper-case
		// public name ACCOUNT_NAME.
		return new String[] { "account_name" };
	}
}
