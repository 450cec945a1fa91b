/*
 * Lists the three browser search columns as exposed upper-case names and as native names in
 * matching order, such as "SEARCH" and "search". No data modes are forced.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.browser;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class SearchesColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		return new String[] { "DATE", "SEARCH", "URL" };
	}

	@Override
	public String[] getNativeColumns() {
		return new String[] { "date", "search", "url" };
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {

		return new HashMap<String, Integer>();
	}

}
