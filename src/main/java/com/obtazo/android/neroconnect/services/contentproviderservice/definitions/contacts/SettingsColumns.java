/*
 * Supplies the two settings columns, KEY and VALUE, with the native names key and value, and
 * forces no data mode.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contacts;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class SettingsColumns implements Columns {
	public String[] getColumnNames() {
		final String columnNames[] = {"KEY", "VALUE"};
		return columnNames;
	}

	public String[] getNativeColumns() {
		final String nativeColumns[] = {"key", "value"};
		return nativeColumns;
	}
	
	/**
	 * Returns a new empty map, so no column of this set has a forced mode.
	 */
	public Map<String, Integer> getForcedDataModes() {
		return new HashMap<String, Integer>();
	}
}
