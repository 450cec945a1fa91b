/*
 * Maps NOTE to native data1, with no forced mode of its own.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class DataNoteColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		return new String[] { "NOTE" };
	}

	@Override
	public String[] getNativeColumns() {
		// This is the same data1 that DataKindColumns names DATA and forces to string mode.
		return new String[] { "data1" };
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
		return new HashMap<String, Integer>();
	}
}
