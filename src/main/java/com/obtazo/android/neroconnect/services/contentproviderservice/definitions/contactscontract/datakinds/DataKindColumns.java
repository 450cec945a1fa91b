/*
 * Supplies the three generic data columns for the DataKind tables: DATA, TYPE and LABEL, mapped to
 * data1, data2 and data3.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;

import java.util.HashMap;
import java.util.Map;

public class DataKindColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		return new String[] { "DATA", "TYPE", "LABEL" };
	}

	@Override
	public String[] getNativeColumns() {
		return new String[] { "data1", "data2", "data3" };
	}
	
	@Override
	public Map<String, Integer> getForcedDataModes() {
		// Each of the three native columns is forced to string mode, keyed by native name. data1
		// is among them, and several kinds also map it under their own public name, such as NUMBER
		// or NOTE.
		Map<String, Integer> forcedDataModes = new HashMap<String, Integer>();
		
		// Add some forced data columns:
		forcedDataModes.put("data1", Definitions.DATA_MODE_STRING);
		forcedDataModes.put("data2", Definitions.DATA_MODE_STRING);
		forcedDataModes.put("data3", Definitions.DATA_MODE_STRING);
		
		return forcedDataModes;
	}
}
