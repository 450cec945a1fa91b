/*
 * Supplies five per-contact option columns: ringtone, last contact time, voicemail routing,
 * starred and contact count. Contacts, RawContacts and the joined data columns share them. Native
 * names are the lower-case forms in the same order, and no data mode is forced.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class ContactOptionsColumns implements Columns {
	public String[] getColumnNames() {
		final String columnNames[] = {"CUSTOM_RINGTONE", "LAST_TIME_CONTACTED", "SEND_TO_VOICEMAIL", "STARRED",
				"TIMES_CONTACTED"};
		return columnNames;
	}

	public String[] getNativeColumns() {
		final String nativeColumns[] = {"custom_ringtone", "last_time_contacted", "send_to_voicemail", "starred",
				"times_contacted"};
		return nativeColumns;
	}

	public Map<String, Integer> getForcedDataModes() {
		return new HashMap<String, Integer>();
	}
}
