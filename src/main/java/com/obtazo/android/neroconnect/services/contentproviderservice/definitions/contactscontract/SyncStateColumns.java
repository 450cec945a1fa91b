/*
 * Pairs the account and data columns of SyncState with native names by position, and forces a mode
 * on one of them.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;

import java.util.HashMap;
import java.util.Map;

public class SyncStateColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		return new String[] { "ACCOUNT_NAME", "ACCOUNT_TYPE", "DATA" };
	}

	@Override
	public String[] getNativeColumns() {
		return new String[] { "account_name",
								"account_type",
									"data" };
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
		// A new map is built on each call. Its key is the native name data, not the public name
		// DATA, so a renamed native column would no longer match this key.
		Map<String, Integer> forcedDataModes = new HashMap<String, Integer>();

		// Add some forced data columns:
		forcedDataModes.put("data", Definitions.DATA_MODE_BASE64BLOB);

		return forcedDataModes;
	}
}
