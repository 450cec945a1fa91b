/*
 * Describes the browser history table: its name "History", its columns from HistoryColumns and
 * BaseColumns, its index column and the provider Uri.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.browser;

import android.net.Uri;
import android.provider.Browser;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class History extends DatabaseDefinitionTable {

	public History() throws ServiceException {
		super("History", DefinitionsHelper.append(null, new Columns[] { new HistoryColumns(),
				new BaseColumns() }));

	}

	@Override
	public String[] getIndexColumns() {

		// Rows are identified by _id alone.
		return new String[] { "_id" };
	}

	@Override
	public Uri getBaseUri() {

		// History is read through the platform bookmarks Uri, since the platform Browser provider
		// keeps history and bookmarks in the same table.
		return Browser.BOOKMARKS_URI;
	}

}
