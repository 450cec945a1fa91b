/*
 * Maps seven organization columns to native dataN columns by position, with no forced mode.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class DataOrganizationColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		return new String[] {
				"COMPANY",
				"DEPARTMENT",
				"JOB_DESCRIPTION",
				"OFFICE_LOCATION",
				"PHONETIC_NAME",
				"SYMBOL",
				"TITLE" };
	}

	@Override
	public String[] getNativeColumns() {
		// The native order does not follow the public order. COMPANY is data1, but DEPARTMENT is
		// data5 and TITLE, listed last, is data4, so any edit must change both arrays together.
		return new String[] {
				"data1",
				"data5",
				"data6",
				"data9",
				"data8",
				"data7",
				"data4" };
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
		return new HashMap<String, Integer>();
	}
}
