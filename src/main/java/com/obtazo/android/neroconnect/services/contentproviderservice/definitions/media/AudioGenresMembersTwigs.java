/*
 * Defines the Audio.Genres.Members table, whose rows combine the genre link columns with the full
 * audio track columns. Columns come from AudioGenresMembersColumns, AudioColumns, MediaColumns and
 * BaseColumns, in that order. getBaseUri and getViews return the same external and internal genres
 * URIs that AudioGenres uses. The index column and isMediaTable match the Audio media table.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.media;

import android.net.Uri;
import android.provider.MediaStore;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;

public class AudioGenresMembersTwigs extends DatabaseDefinitionTable {

    /**
     * Resolved once when the class loads. It is the same constant AudioGenres holds.
     */
    private static final Uri mUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;

    public AudioGenresMembersTwigs() throws ServiceException {
        super(
                "Audio.Genres.Members",
                DefinitionsHelper.append(null,
                        new Columns[]{
                                new AudioGenresMembersColumns(),
                                new AudioColumns(),
                                new MediaColumns(),
                                new BaseColumns()
                        })
        );
    }

    @Override
    public Uri getBaseUri() {
        return mUri;
    }

    @Override
    public Map<String, Uri> getViews() {
        // Each call builds a new map, and its single "INTERNAL" entry points at the internal
        // genres URI.
        final Map<String, Uri> list = new HashMap<>();

        list.put(
                "INTERNAL",
                MediaStore.Audio.Genres.INTERNAL_CONTENT_URI
        );

        return list;
    }

    @Override
    public String[] getIndexColumns() {
        // MediaStore.Audio.Media._ID is "_id", the same string as the genres _ID constant.
        final String[] arr = {MediaStore.Audio.Media._ID};
        return arr;
    }

    @Override
    public boolean isMediaTable() {
        // Returns true, matching Audio, whose AudioColumns and MediaColumns sets this table also
        // includes.
        return true;
    }
}
