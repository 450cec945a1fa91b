/*
 * Lists the three extension columns as exported names and matching native names in the same order,
 * with no forced data modes.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contacts;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class ExtensionsColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		String[] names = { "PERSON_ID", "NAME", "VALUE" };
		return names;
	}

	@Override
	public String[] getNativeColumns() {
		String[] names = { "person", "name", "value" };
		return names;
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
		// A new empty map on every call, so no column is forced into a special data mode.
		Map<String, Integer> data = new HashMap<String, Integer>();
		return data;
	}
}
