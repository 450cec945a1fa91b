/*
 * Maps four playlist columns (file path, date added, date modified and name) between exposed names
 * and native ones. It forces base64 blob mode on the path column.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.media;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;

import java.util.HashMap;
import java.util.Map;

public class AudioPlaylistsColumns implements Columns {

    @Override
    public String[] getColumnNames() {
        // DATA at index 0 pairs with "_data", the only native name here with a leading underscore.
        final String[] arr = {
                "DATA",
                "DATE_ADDED",
                "DATE_MODIFIED",
                "NAME"
        };
        return arr;
    }

    @Override
    public String[] getNativeColumns() {
        final String[] arr = {
                "_data",
                "date_added",
                "date_modified",
                "name"
        };
        return arr;
    }

    @Override
    public Map<String, Integer> getForcedDataModes() {
        // Each call builds a new map, so callers can change it freely.
        final Map<String, Integer> map = new HashMap<>();

        // Keyed by native name, so the key is "_data" and not "DATA".
        map.put("_data", Definitions.DATA_MODE_BASE64BLOB);

        return map;
    }
}
