/*
 * Supplies an empty column set for the call log table: no column names, no native columns and no
 * forced data modes.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calllog;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class CallsColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		String[] names = {};
		return names;
	}

	@Override
	public String[] getNativeColumns() {
		String[] names = {};
		return names;
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
		// Returns a new, empty map each time rather than a shared one.
		Map<String, Integer> data = new HashMap<String, Integer>();
		return data;
	}
}
