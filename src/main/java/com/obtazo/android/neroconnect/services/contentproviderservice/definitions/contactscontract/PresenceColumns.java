/*
 * Supplies five columns for an instant-messaging handle and its protocol, with native names in the
 * same order. No data mode is forced.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class PresenceColumns implements Columns {
	public String[] getColumnNames() {
		final String columnNames[] = {"CUSTOM_PROTOCOL", "DATA_ID", "IM_ACCOUNT", "IM_HANDLE", "PROTOCOL"};
		return columnNames;
	}

	public String[] getNativeColumns() {
		// DATA_ID maps to presence_data_id, the one pair not matched by lower-casing.
		final String nativeColumns[] = {"custom_protocol", "presence_data_id", "im_account", "im_handle", "protocol"};
		return nativeColumns;
	}

	public Map<String, Integer> getForcedDataModes() {
		return new HashMap<String, Integer>();
	}
}
