/*
 * Supplies one column, the genre name, exposed as NAME over native "name", with no forced data
 * modes. AudioGenres, AudioPlaylists and AudioPlaylistsMembersTwig all build on it.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.media;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class AudioGenresColumns implements Columns {

    @Override
    public String[] getColumnNames() {
        final String[] arr = {
                "NAME"
        };

        return arr;
    }

    @Override
    public String[] getNativeColumns() {
        final String[] arr = {
                "name"
        };
        return arr;
    }

    @Override
    public Map<String, Integer> getForcedDataModes() {
        // Each call returns a new empty map, so nothing is forced for the name column.
        final Map<String, Integer> map = new HashMap<>();
        return map;
    }
}
