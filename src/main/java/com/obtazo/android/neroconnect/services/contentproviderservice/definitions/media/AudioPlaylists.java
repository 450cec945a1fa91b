/*
 * Defines the Audio.Playlists table over MediaStore playlists on external storage, with an
 * "INTERNAL" view on the internal volume. Its columns come from AudioGenresColumns and
 * BaseColumns, so the exposed fields are NAME plus the base set. isMediaTable is not overridden,
 * so the base class decides it.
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

public class AudioPlaylists extends DatabaseDefinitionTable {

    /**
     * Resolved once when the class loads and returned by getBaseUri.
     */
    private static final Uri mUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

    public AudioPlaylists() throws ServiceException {
        super(
                "Audio.Playlists",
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
        // Each call builds a new map from the view name "INTERNAL" to the internal playlists URI.
        final Map<String, Uri> list = new HashMap<>();

        list.put(
                "INTERNAL",
                MediaStore.Audio.Playlists.INTERNAL_CONTENT_URI
        );

        return list;
    }

    @Override
    public String[] getIndexColumns() {
        // MediaStore.Audio.Playlists._ID resolves to the platform "_id" column.
        final String[] arr = {MediaStore.Audio.Playlists._ID};
        return arr;
    }
}
