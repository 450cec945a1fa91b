/*
 * Maps the three playlist membership columns (audio id, playlist id and play order) between
 * exposed and native names, with no forced data modes.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.media;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class AudioPlaylistsMembersColumns implements Columns {

    @Override
    public String[] getColumnNames() {
        // Order matches getNativeColumns, so PLAY_ORDER at index 2 pairs with "play_order".
        final String[] arr = {
                "AUDIO_ID",
                "PLAYLIST_ID",
                "PLAY_ORDER"
        };
        return arr;
    }

    @Override
    public String[] getNativeColumns() {
        final String[] arr = {
                "audio_id",
                "playlist_id",
                "play_order"
        };
        return arr;
    }

    @Override
    public Map<String, Integer> getForcedDataModes() {
        // Each call returns a new empty map, so none of the three columns is forced.
        final Map<String, Integer> map = new HashMap<>();
        return map;
    }
}
