/*
 * Maps ten image columns between exposed upper-case names and the MediaStore names, with no forced
 * data modes. Image combines this set with MediaColumns and BaseColumns.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.media;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class ImageColumns implements Columns {

    @Override
    public String[] getColumnNames() {
        // Same order as getNativeColumns, where some native names drop the underscore. For
        // example, DATE_TAKEN at index 2 is "datetaken" and IS_PRIVATE at index 4 is "isprivate".
        final String[] arr = {
                "BUCKET_DISPLAY_NAME",
                "BUCKET_ID",
                "DATE_TAKEN",
                "DESCRIPTION",
                "IS_PRIVATE",
                "LATITUDE",
                "LONGITUDE",
                "MINI_THUMB_MAGIC",
                "ORIENTATION",
                "PICASA_ID"
        };

        return arr;
    }

    @Override
    public String[] getNativeColumns() {
        // Inserting a column means adding it at the same index in both arrays.
        final String[] arr = {
                "bucket_display_name",
                "bucket_id",
                "datetaken",
                "description",
                "isprivate",
                "latitude",
                "longitude",
                "mini_thumb_magic",
                "orientation",
                "picasa_id"
        };
        return arr;
    }

    @Override
    public Map<String, Integer> getForcedDataModes() {
        // Each call returns a new empty map, so no image column gets a forced mode.
        final Map<String, Integer> map = new HashMap<>();
        return map;
    }
}
