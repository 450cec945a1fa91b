/*
 * Pairs thirteen person columns by position between exported and native names, and forces base64
 * blob handling for the ringtone column. Phones and PeoplePhonesTwig combine this set with
 * PhonesColumns, so changes here reach those too.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contacts;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;

import java.util.HashMap;
import java.util.Map;

public class PeopleColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		String[] names = { "CUSTOM_RINGTONE", "LAST_TIME_CONTACTED", "NAME", "NOTES", "PHONETIC_NAME", "PHOTO_VERSION", "SEND_TO_VOICEMAIL", "STARRED",
				"TIMES_CONTACTED", "DISPLAY_NAME", "PRIMARY_EMAIL_ID", "PRIMARY_ORGANIZATION_ID", "PRIMARY_PHONE_ID" };
		return names;
	}

	@Override
	public String[] getNativeColumns() {
		// Three names differ in form: PRIMARY_EMAIL_ID, PRIMARY_ORGANIZATION_ID and
		// PRIMARY_PHONE_ID map to primary_email, primary_organization and primary_phone.
		String[] names = { "custom_ringtone", "last_time_contacted", "name", "notes", "phonetic_name", "photo_version", "send_to_voicemail", "starred",
				"times_contacted", "display_name", "primary_email", "primary_organization", "primary_phone" };
		return names;
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
		Map<String, Integer> data = new HashMap<String, Integer>();
		// Keyed by the native name custom_ringtone.
		data.put("custom_ringtone", Definitions.DATA_MODE_BASE64BLOB);
		return data;
	}

}
