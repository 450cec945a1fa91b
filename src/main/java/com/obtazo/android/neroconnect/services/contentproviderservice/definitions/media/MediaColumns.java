package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.media;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;

import java.util.HashMap;
import java.util.Map;

/**
 * Columns shared by all media files; used by Audio and AudioGenresMembersTwigs.
 */
public class MediaColumns implements Columns {

    /**
     * Exposed names pair by position with native names: "DATA" maps to "_data", "DISPLAY_NAME" to
     * "_display_name" and "SIZE" to "_size".
     */
    @Override
    public String[] getColumnNames() {
        final String[] arr = {
                "DATA",
                "DATE_ADDED",
                "DATE_MODIFIED",
                "DISPLAY_NAME",
                "MIME_TYPE",
                "SIZE",
                "TITLE"
        };
        return arr;
    }

    @Override
    public String[] getNativeColumns() {
        final String[] arr = {
                "_data",
                "date_added",
                "date_modified",
                "_display_name",
                "mime_type",
                "_size",
                "title"
        };
        return arr;
    }

    /**
     * Only native "_data" gets mode 1.
     */
    @Override
    public Map<String, Integer> getForcedDataModes() {
        final Map<String, Integer> map = new HashMap<>();

        map.put("_data", Definitions.DATA_MODE_BASE64BLOB);

        return map;
    }
}
