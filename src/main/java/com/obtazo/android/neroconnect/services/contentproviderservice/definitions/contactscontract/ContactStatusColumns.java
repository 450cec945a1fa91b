/*
 * Supplies six columns that describe a contact's presence and latest status, used by Contacts and
 * by the joined data columns. No data mode is forced.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class ContactStatusColumns implements Columns {
	public String[] getColumnNames() {
		final String columnNames[] = {"CONTACT_PRESENCE", "CONTACT_STATUS", "CONTACT_STATUS_ICON",
				"CONTACT_STATUS_LABEL", "CONTACT_STATUS_RES_PACKAGE", "CONTACT_STATUS_TIMESTAMP"};
		return columnNames;
	}

	public String[] getNativeColumns() {
		// The last entry is contact_status_ts rather than a lower-cased CONTACT_STATUS_TIMESTAMP.
		// Edit the two arrays together, position by position.
		final String nativeColumns[] = {"contact_presence", "contact_status", "contact_status_icon",
				"contact_status_label", "contact_status_res_package", "contact_status_ts"};
		return nativeColumns;
	}

	public Map<String, Integer> getForcedDataModes() {
		return new HashMap<String, Integer>();
	}
}
