/*
 * Lists the browser history columns twice, as exposed upper-case names and as native provider
 * names in matching order, so "TITLE" and "title" sit at the same position. No data modes are
 * forced.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.browser;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class HistoryColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		return new String[] { "BOOKMARK", "CREATED", "DATE", "FAVICON",
				"TITLE", "URL", "VISITS" };
	}

	@Override
	public String[] getNativeColumns() {
		return new String[] { "bookmark", "created", "date", "favicon",
				"title", "url", "visits" };
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {

		return new HashMap<String, Integer>();
	}

}
