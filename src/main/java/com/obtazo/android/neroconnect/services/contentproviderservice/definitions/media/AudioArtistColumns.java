/*
 * Maps the four artist columns of the audio provider between exposed and native names. It forces
 * base64 blob mode on the artist key.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.media;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;

import java.util.HashMap;
import java.util.Map;

public class AudioArtistColumns implements Columns {

    @Override
    public String[] getColumnNames() {
        // Order matches getNativeColumns, so NUMBER_OF_TRACKS at index 3 pairs with
        // "number_of_tracks".
        final String[] arr = {
                "ARTIST",
                "ARTIST_KEY",
                "NUMBER_OF_ALBUMS",
                "NUMBER_OF_TRACKS"
        };

        return arr;
    }

    @Override
    public String[] getNativeColumns() {
        final String[] arr = {
                "artist",
                "artist_key",
                "number_of_albums",
                "number_of_tracks"
        };
        return arr;
    }

    @Override
    public Map<String, Integer> getForcedDataModes() {
        // Each call builds a new map, so changes a caller makes stay local.
        final Map<String, Integer> map = new HashMap<>();

        // Keyed by native column name, and only "artist_key" gets DATA_MODE_BASE64BLOB.
        map.put("artist_key", Definitions.DATA_MODE_BASE64BLOB);

        return map;
    }
}
