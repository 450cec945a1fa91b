/*
 * A Columns set that declares no column names, no native columns and no forced data modes.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.alarmclock;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class AlarmsColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		return new String[] {

		};
	}

	@Override
	public String[] getNativeColumns() {
		return new String[] {

		};
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {

		return new HashMap<String, Integer>();
	}

}
