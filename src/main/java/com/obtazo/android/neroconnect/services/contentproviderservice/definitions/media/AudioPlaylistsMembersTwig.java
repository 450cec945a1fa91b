/*
 * Defines the Audio.Playlists.Members table. It is built from AudioGenresColumns and BaseColumns
 * and uses the external playlists URI as its base, with an "INTERNAL" playlists view. It takes
 * MediaStore.Audio.Media._ID as its index column. isMediaTable is not overridden, so the base
 * class decides it.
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

public class AudioPlaylistsMembersTwig extends DatabaseDefinitionTable {

    /**
     * Resolved once when the class loads. It is the same constant AudioPlaylists holds.
     */
    private static final Uri mUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

    public AudioPlaylistsMembersTwig() throws ServiceException {
        super(
                "Audio.Playlists.Members",
                DefinitionsHelper.append(null,
                        new Columns[]{
                                new AudioGenresColumns(),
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
        // Each call builds a new one-entry map from "INTERNAL" to the internal playlists URI.
        final Map<String, Uri> list = new HashMap<>();

        list.put(
                "INTERNAL",
                MediaStore.Audio.Playlists.INTERNAL_CONTENT_URI
        );

        return list;
    }

    @Override
    public String[] getIndexColumns() {
        // MediaStore.Audio.Media._ID is "_id", the same string as the playlists _ID constant.
        final String[] arr = {MediaStore.Audio.Media._ID};
        return arr;
    }
}
