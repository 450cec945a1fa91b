/*
 * Maps the four user dictionary columns between exposed upper-case names and the provider's own
 * column names, and forces no data modes.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.dictionary;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class WordsColumns implements Columns {

    @Override
    public String[] getColumnNames() {
        // These names follow the same order as getNativeColumns, so APP_ID at index 3 lines up
        // with "appid".
        final String[] arr = {
                "WORD",
                "FREQUENCY",
                "LOCALE",
                "APP_ID"
        };
        return arr;
    }

    @Override
    public String[] getNativeColumns() {
        final String[] arr = {
                "word",
                "frequency",
                "locale",
                "appid"
        };
        return arr;
    }

    @Override
    public Map<String, Integer> getForcedDataModes() {
        // Each call returns a new empty map, so nothing is forced for these columns and a caller
        // can change the result without affecting other callers.
        final Map<String, Integer> map = new HashMap<>();
        return map;
    }
}
