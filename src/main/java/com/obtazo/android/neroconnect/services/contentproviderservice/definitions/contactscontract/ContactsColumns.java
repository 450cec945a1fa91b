/*
 * Supplies five columns of an aggregated contact, with their native names in matching order. No
 * data mode is forced.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class ContactsColumns implements Columns {
	public String[] getColumnNames() {
		final String columnNames[] = {"DISPLAY_NAME", "HAS_PHONE_NUMBER", "IN_VISIBLE_GROUP", "LOOKUP_KEY",
				"PHOTO_ID"};
		return columnNames;
	}

	public String[] getNativeColumns() {
		// LOOKUP_KEY maps to lookup, the one pair whose names differ beyond case.
		final String nativeColumns[] = {"display_name", "has_phone_number", "in_visible_group", "lookup", "photo_id"};
		return nativeColumns;
	}

	public Map<String, Integer> getForcedDataModes() {
		return new HashMap<String, Integer>();
	}
}
