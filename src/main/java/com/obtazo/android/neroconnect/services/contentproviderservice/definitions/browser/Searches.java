/*
 * Describes the browser search table: its name "Searches", its columns from SearchesColumns and
 * BaseColumns, its index column and the platform searches Uri.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.browser;

import android.net.Uri;
import android.provider.Browser;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class Searches extends DatabaseDefinitionTable {

	public Searches() throws ServiceException {
		super("Searches", DefinitionsHelper.append(null, new Columns[] { new SearchesColumns(),
				new BaseColumns() }));
	}

	@Override
	public String[] getIndexColumns() {

		// Rows are identified by _id alone.
		return new String[] { "_id" };
	}

	@Override
	public Uri getBaseUri() {

		// Uses the platform Browser searches Uri rather than a parsed string.
		return Browser.SEARCHES_URI;
	}

}
