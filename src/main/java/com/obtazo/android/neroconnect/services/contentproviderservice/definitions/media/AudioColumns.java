/*
 * Maps sixteen audio track columns between exposed upper-case names and the MediaStore column
 * names, and forces base64 blob mode on five of them. The Audio and Audio.Genres.Members table
 * definitions both include this set, so a change here affects both.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.media;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;

import java.util.HashMap;
import java.util.Map;

public class AudioColumns implements Columns {

    @Override
    public String[] getColumnNames() {
        // Each exposed name sits at the same index as its native name, and here they differ only
        // in case. For example, IS_RINGTONE is at index 12 and "is_ringtone" is at index 12 of
        // getNativeColumns.
        final String[] arr = {
                "ALBUM",
                "ALBUM_ART",
                "ALBUM_ID",
                "ALBUM_KEY",
                "ARTIST",
                "ARTIST_ID",
                "ARTIST_KEY",
                "COMPOSER",
                "DURATION",
                "IS_ALARM",
                "IS_MUSIC",
                "IS_NOTIFICATION",
                "IS_RINGTONE",
                "TITLE_KEY",
                "TRACK",
                "YEAR"
        };

        return arr;
    }

    @Override
    public String[] getNativeColumns() {
        // Adding a column means inserting it at the matching index in both arrays, or the names
        // after it fall out of line.
        final String[] arr = {
                "album",
                "album_art",
                "album_id",
                "album_key",
                "artist",
                "artist_id",
                "artist_key",
                "composer",
                "duration",
                "is_alarm",
                "is_music",
                "is_notification",
                "is_ringtone",
                "title_key",
                "track",
                "year"
        };

        return arr;
    }

    @Override
    public Map<String, Integer> getForcedDataModes() {
        // Each call builds a new map, so callers can change it without affecting others.
        final Map<String, Integer> map = new HashMap<>();

        // Keys must be native names. The five forced columns are the art, key and composer
        // columns, while numeric ones such as duration, track and year are not listed.
        map.put("album_art", Definitions.DATA_MODE_BASE64BLOB);
        map.put("album_key", Definitions.DATA_MODE_BASE64BLOB);
        map.put("artist_key", Definitions.DATA_MODE_BASE64BLOB);
        map.put("composer", Definitions.DATA_MODE_BASE64BLOB);
        map.put("title_key", Definitions.DATA_MODE_BASE64BLOB);

        return map;
    }
}
