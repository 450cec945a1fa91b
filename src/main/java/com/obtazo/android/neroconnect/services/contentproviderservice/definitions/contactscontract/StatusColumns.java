/*
 * Lists the six status columns that the StatusUpdates table uses, pairs each public name with a
 * native name by position, and forces no data mode.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class StatusColumns implements Columns {
	
	@Override
	public String[] getColumnNames() {
		// Index i here matches index i of getNativeColumns. PRESENCE at 0 pairs with mode and
		// STATUS_TIMESTAMP at 5 pairs with status_ts, so reordering one array without the other
		// breaks the pairing.
		return new String[] {
				"PRESENCE",
				"STATUS",
				"STATUS_ICON",
				"STATUS_LABEL",
				"STATUS_RES_PACKAGE",
				"STATUS_TIMESTAMP" };
	}

	@Override
	public String[] getNativeColumns() {
		return new String[] {
				"mode",
				"status",
				"status_icon",
				"status_label",
				"status_res_package",
				"status_ts" };
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
		return new HashMap<String, Integer>();
	}
}
