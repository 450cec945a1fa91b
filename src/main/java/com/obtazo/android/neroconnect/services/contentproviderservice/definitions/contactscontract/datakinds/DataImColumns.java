/*
 * Maps PROTOCOL to data5 and CUSTOM_PROTOCOL to data6 by position, with no forced mode.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class DataImColumns implements Columns {
	
	@Override
	public String[] getColumnNames() {
		return new String[] { "PROTOCOL", "CUSTOM_PROTOCOL" };
	}

	@Override
	public String[] getNativeColumns() {
		// Both sit above data3, so they do not overlap the data1 to data3 columns that
		// DataKindColumns defines.
		return new String[] { "data5", "data6" };
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
		return new HashMap<String, Integer>();
	}
}
