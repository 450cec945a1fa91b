/*
 * Pairs six phone columns by position between exported and native names, and supplies one forced
 * data mode entry.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contacts;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;

import java.util.HashMap;
import java.util.Map;

public class PhonesColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		String[] names = { "PERSON_ID", "ISPRIMARY", "LABEL", "NUMBER", "NUMBER_KEY", "TYPE" };
		return names;
	}

	@Override
	public String[] getNativeColumns() {
		// Same order as getColumnNames: PERSON_ID pairs with person, and NUMBER_KEY with
		// number_key.
		String[] names = { "person", "isprimary", "label", "number", "number_key", "type" };
		return names;
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
		// A new map on each call, so the entry added below is never shared with other callers.
		Map<String, Integer> data = new HashMap<String, Integer>();
		data.put("DATA", Definitions.DATA_MODE_BASE64BLOB);
		return data;
	}
}
