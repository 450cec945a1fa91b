/*
 * Supplies the single DATA_ID column, native name data_id, used by RawContactsEntity and by the
 * ENTITY twig.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.Map;

public class RawContactsEntityColumns implements Columns {
	public String[] getColumnNames() {
		final String columnNames[] = {"DATA_ID"};
		return columnNames;
	}

	public String[] getNativeColumns() {
		final String nativeColumns[] = {"data_id"};
		return nativeColumns;
	}

	/**
	 * Returns null, whereas every other column set here returns a map, possibly empty.
	 */
	public Map<String, Integer> getForcedDataModes() {
		return null;
	}
}
