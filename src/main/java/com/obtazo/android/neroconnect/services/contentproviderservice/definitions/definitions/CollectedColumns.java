/*
 * Merges an ordered vector of column sets into one Columns view. Names and native columns are
 * concatenated in vector order, and forced data modes are merged over a default entry. Each array
 * getter walks the vector twice: once to size the result and once to fill it.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions;

import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class CollectedColumns implements Columns {

	Vector<Columns> mVector;
	public CollectedColumns(Vector<Columns> vector) {
		// The vector is kept by reference, so sets added to it later appear in later results.
		mVector = vector;
	}

	@Override
	public String[] getColumnNames() throws ServiceException {
		int length = 0;
		for(Columns columns : mVector) {
			length += columns.getColumnNames().length;
		}

		String[] names = new String[length];

		length = 0;
		// For a vector holding BaseColumns and DataWebsiteColumns, the first loop sums 1 + 1 = 2
		// and this loop yields _ID, URL.
		for(Columns c : mVector) {
			for(String name : c.getColumnNames()) {
				names[length++] = name;
			}
		}

		return names;
	}

	@Override
	public String[] getNativeColumns() throws ServiceException {
		int length = 0;
		for(Columns columns : mVector) {
			length += columns.getNativeColumns().length;

			// Only this getter checks that each set's two arrays have equal length. The first set
			// with a mismatch aborts the call, and its class name appears in the message.
			if(columns.getNativeColumns().length != columns.getColumnNames().length) {
				String name = columns.getClass().getSimpleName();
				throw new ServiceException("Column definition missmatch in " + getClass().getSimpleName() + " at " + name);
			}
		}

		String[] names = new String[length];

		length = 0;
		for(Columns c : mVector) {
			for(String name : c.getNativeColumns()) {
				names[length++] = name;
			}
		}

		return names;
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
        Map<String, Integer> dataModeMap = new HashMap<String, Integer>();
        // This entry is seeded first, so any member that maps data15 overrides it. On duplicate
        // keys, later members also override earlier ones.
        dataModeMap.put("data15", Definitions.DATA_MODE_BASE64BLOB);

        for(Columns c : mVector) {
        	Map<String, Integer> forcedDataModesMap = c.getForcedDataModes();
        	for(String key : forcedDataModesMap.keySet()) {
        		Integer value = forcedDataModesMap.get(key);
        		dataModeMap.put(key, value);
        	}
        }

        return dataModeMap;
	}

}
