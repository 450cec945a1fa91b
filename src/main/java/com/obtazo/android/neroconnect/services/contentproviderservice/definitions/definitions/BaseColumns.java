/*
 * Supplies the row identifier column, mapping the simple name _ID to the platform's _ID column,
 * with no forced data mode.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions;

import java.util.HashMap;
import java.util.Map;

public class BaseColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		return new String[] {
			"_ID"
		};
	}

	@Override
	public String[] getNativeColumns() {
		// The name is fully qualified because this class's own name hides
		// android.provider.BaseColumns.
		return new String[] {
				android.provider.BaseColumns._ID
		};
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
        Map<String, Integer> dataModeMap = new HashMap<String, Integer>();

        return dataModeMap;
	}

}
