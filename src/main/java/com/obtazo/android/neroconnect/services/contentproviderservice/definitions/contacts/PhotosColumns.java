/*
 * Lists four photo column names with matching native names, and forces the data mode of three
 * native columns, as one Columns set for table definitions to combine.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contacts;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;

import java.util.HashMap;
import java.util.Map;

public class PhotosColumns implements Columns {
	/**
	 * Keys are native lower-case names: data is read as a base64 blob, and the two sync fields are
	 * read as strings. Each call builds a new map, so a caller's changes stay local.
	 */
	public Map<String, Integer> getForcedDataModes() {
		final Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("data", Definitions.DATA_MODE_BASE64BLOB);
		map.put("_sync_dirty", Definitions.DATA_MODE_STRING);
		map.put("_sync_local_id", Definitions.DATA_MODE_STRING);
		return map;
	}

	public String[] getColumnNames() {
		// Kept in the same order and length as getNativeColumns. PERSON_ID pairs with person, the
		// one entry whose names differ beyond case.
		final String columnNames[] = {"DATA", "PERSON_ID", "LOCAL_VERSION", "EXISTS_ON_SERVER"};
		return columnNames;
	}

	public String[] getNativeColumns() {
		final String nativeColumns[] = {"data", "person", "local_version", "exists_on_server"};
		return nativeColumns;
	}
}
