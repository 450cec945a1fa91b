/*
 * Pairs five sync-related public column names with native names by position and returns an empty
 * forced-mode map.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class SyncColumns implements Columns {
	
	@Override
	public String[] getColumnNames() {
		// Positions must match getNativeColumns. SOURCE_ID at index 3 pairs with sourceid, the
		// only native name here that is not simply the public name in lower case.
		return new String[] {
				"ACCOUNT_NAME",
				"ACCOUNT_TYPE",
				"DIRTY",
				"SOURCE_ID",
				"VERSION" };
	}

	@Override
	public String[] getNativeColumns() {
		return new String[] {
				"account_name",
				"account_type",
				"dirty",
				"sourceid",
				"version" };
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
		return new HashMap<String, Integer>();
	}
}
