/*
 * Pairs the three group columns, exported names against native names in matching order, and forces
 * no data modes.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contacts;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class GroupsColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		String[] names = { "NAME", "NOTES", "SYSTEM_ID" };
		return names;
	}

	@Override
	public String[] getNativeColumns() {
		// Entry i here is the native name for entry i of getColumnNames, e.g. SYSTEM_ID and
		// system_id.
		String[] names = { "name", "notes", "system_id" };
		return names;
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
		Map<String, Integer> data = new HashMap<String, Integer>();
		return data;
	}
}
