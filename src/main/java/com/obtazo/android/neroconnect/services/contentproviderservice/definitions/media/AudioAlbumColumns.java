/*
 * Maps the eight album columns of the audio provider between exposed names and native names. It
 * forces the base64 blob data mode on two of them.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.media;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;

import java.util.HashMap;
import java.util.Map;

public class AudioAlbumColumns implements Columns {

    @Override
    public String[] getColumnNames() {
        // Positions match getNativeColumns, where several native names differ in form. For
        // example, FIRST_YEAR at index 5 is "minyear" and NUMBER_OF_SONGS at index 6 is
        // "numsongs".
        final String[] arr = {
                "ALBUM",
                "ALBUM_ART",
                "ALBUM_ID",
                "ALBUM_KEY",
                "ARTIST",
                "FIRST_YEAR",
                "NUMBER_OF_SONGS",
                "NUMBER_OF_SONGS_FOR_ARTIST"
        };

        return arr;
    }

    @Override
    public String[] getNativeColumns() {
        final String[] arr = {
                "album",
                "album_art",
                "album_id",
                "album_key",
                "artist",
                "minyear",
                "numsongs",
                "numsongs_by_artist"
        };
        return arr;
    }

    @Override
    public Map<String, Integer> getForcedDataModes() {
        final Map<String, Integer> map = new HashMap<>();

        // The keys are native names, so "album_art" rather than "ALBUM_ART". Each listed column
        // gets Definitions.DATA_MODE_BASE64BLOB, and the other six are not listed.
        map.put("album_art", Definitions.DATA_MODE_BASE64BLOB);
        map.put("album_key", Definitions.DATA_MODE_BASE64BLOB);

        return map;
    }
}
