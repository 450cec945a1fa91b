/*
 * Supplies the three raw contact columns: aggregation mode, owning contact id and deleted flag.
 * RawContacts, RawContactsEntity and the joined data columns use them, and native names match by
 * lower-casing.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class RawContactsColumns implements Columns {
	public String[] getColumnNames() {
		final String columnNames[] = {"AGGREGATION_MODE", "CONTACT_ID", "DELETED"};
		return columnNames;
	}

	public String[] getNativeColumns() {
		final String nativeColumns[] = {"aggregation_mode", "contact_id", "deleted"};
		return nativeColumns;
	}

	public Map<String, Integer> getForcedDataModes() {
		return new HashMap<String, Integer>();
	}
}
