/*
 * Lists the contact method columns as two parallel arrays, exported names and the provider's
 * native names, and marks two native columns for base64 blob handling.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contacts;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;

import java.util.HashMap;
import java.util.Map;

public class ContactMethodsColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		// Each position matches getNativeColumns: PERSON_ID at index 0 pairs with person, and
		// AUX_DATA pairs with aux_data.
		String[] names = { "PERSON_ID", "AUX_DATA", "DATA", "ISPRIMARY", "KIND", "LABEL", "TYPE" };
		return names;
	}

	@Override
	public String[] getNativeColumns() {
		String[] names = { "person", "aux_data", "data", "isprimary", "kind", "label", "type" };
		return names;
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
		Map<String, Integer> data = new HashMap<String, Integer>();
		// Keys are native column names; aux_data and data both get
		// Definitions.DATA_MODE_BASE64BLOB.
		data.put("aux_data", Definitions.DATA_MODE_BASE64BLOB);
		data.put("data", Definitions.DATA_MODE_BASE64BLOB);
		return data;
	}
}
