/*
 * Supplies four generic sync columns, SYNC1 to SYNC4, whose native names match by lower-casing.
 * The Groups and RawContacts tables add them to their column sets.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class BaseSyncColumns implements Columns {
	public String[] getColumnNames() {
		final String columnNames[] = {"SYNC1", "SYNC2", "SYNC3", "SYNC4"};
		return columnNames;
	}

	public String[] getNativeColumns() {
		final String nativeColumns[] = {"sync1", "sync2", "sync3", "sync4"};
		return nativeColumns;
	}

	/**
	 * Always a new empty map, so callers may add to it without touching other calls.
	 */
	public Map<String, Integer> getForcedDataModes() {
		final Map<String, Integer> map = new HashMap<String, Integer>();
		return map;
	}
}
