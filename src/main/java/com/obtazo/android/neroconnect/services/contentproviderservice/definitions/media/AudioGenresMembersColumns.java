/*
 * Maps the two link columns of a genre membership row, the audio id and the genre id, between
 * exposed and native names, with no forced data modes. AudioGenresMembersTwigs places it ahead of
 * the full audio column set.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.media;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class AudioGenresMembersColumns implements Columns {

    @Override
    public String[] getColumnNames() {
        // Index 0 pairs AUDIO_ID with "audio_id", and index 1 pairs GENRE_ID with "genre_id".
        final String[] arr = {
                "AUDIO_ID",
                "GENRE_ID"
        };
        return arr;
    }

    @Override
    public String[] getNativeColumns() {
        final String[] arr = {
                "audio_id",
                "genre_id"
        };
        return arr;
    }

    @Override
    public Map<String, Integer> getForcedDataModes() {
        // Each call returns a new empty map, so neither id column has a forced mode.
        final Map<String, Integer> map = new HashMap<>();
        return map;
    }
}
