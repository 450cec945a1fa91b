/*
 * Adds one email-specific column, DISPLAY_NAME, mapped to native data4, with no forced mode.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class DataEmailColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		return new String[] { "DISPLAY_NAME" };
	}

	@Override
	public String[] getNativeColumns() {
		// data4 lies outside data1 to data3, which DataKindColumns already uses for DATA, TYPE and
		// LABEL.
		return new String[] { "data4" };
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
		return new HashMap<String, Integer>();
	}
}
