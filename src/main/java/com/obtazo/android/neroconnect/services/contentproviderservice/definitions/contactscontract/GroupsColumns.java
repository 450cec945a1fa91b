/*
 * Supplies eight group columns with their native names, matched index by index. No data mode is
 * forced.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class GroupsColumns implements Columns {
	public String[] getColumnNames() {
		final String columnNames[] = {"DELETED", "GROUP_VISIBLE", "NOTES", "SHOULD_SYNC", "SUMMARY_COUNT",
				"SUMMARY_WITH_PHONES", "SYSTEM_ID", "TITLE"};
		return columnNames;
	}

	public String[] getNativeColumns() {
		// Two native names are shortened: SUMMARY_COUNT is summ_count, and SUMMARY_WITH_PHONES is
		// summ_phones.
		final String nativeColumns[] = {"deleted", "group_visible", "notes", "should_sync", "summ_count",
				"summ_phones", "system_id", "title"};
		return nativeColumns;
	}

	public Map<String, Integer> getForcedDataModes() {
		return new HashMap<String, Integer>();
	}
}
