package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.media;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;

import java.util.HashMap;
import java.util.Map;

/**
 * Thumbnail columns; "DATA" maps to "_data", the rest differ only in case.
 */
public class ImageThumbnailsColumns implements Columns {

    @Override
    public String[] getColumnNames() {
        final String[] arr = {
                "DATA",
                "IMAGE_ID",
                "KIND",
                "WIDTH",
                "HEIGHT"
        };
        return arr;
    }

    @Override
    public String[] getNativeColumns() {
        final String[] arr = {
                "_data",
                "image_id",
                "kind",
                "width",
                "height"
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
