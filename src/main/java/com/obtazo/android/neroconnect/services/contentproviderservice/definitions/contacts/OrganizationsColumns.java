/*
 * Pairs six organization columns by position, exported upper-case names with the provider's native
 * names, and forces no data modes.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contacts;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class OrganizationsColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		String[] names = { "COMPANY", "ISPRIMARY", "LABEL", "PERSON_ID", "TITLE", "TYPE" };
		return names;
	}

	@Override
	public String[] getNativeColumns() {
		// Must keep the same order as getColumnNames; PERSON_ID at index 3 pairs with person here.
		String[] names = { "company", "isprimary", "label", "person", "title", "type" };
		return names;
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
		Map<String, Integer> data = new HashMap<String, Integer>();
		return data;
	}
}
