/*
 * Maps the public column names of the Settings table to their native names by position and forces
 * no data mode.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.Map;

public class SettingsColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		// Entries line up by index with getNativeColumns, so both arrays must keep the same length
		// and order. For example, UNGROUPED_COUNT at index 4 pairs with summ_count, and
		// UNGROUPED_WITH_PHONES at index 6 pairs with summ_phones.
		return new String[] {
				"ACCOUNT_NAME",
				"ACCOUNT_TYPE",
				"ANY_UNSYNCED",
				"SHOULD_SYNC",
				"UNGROUPED_COUNT",
				"UNGROUPED_VISIBLE",
				"UNGROUPED_WITH_PHONES" };
	}

	@Override
	public String[] getNativeColumns() {
		return new String[] {
				"account_name",
				"account_type",
				"any_unsynced",
				"should_sync",
				"summ_count",
				"ungrouped_visible",
				"summ_phones" };
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
		// Returns null rather than an empty map, so no native column in this set gets a forced
		// mode.
		return null;
	}
}
