/*
 * Defines the Audio.Albums table over the MediaStore album listing, built from AudioAlbumColumns
 * and BaseColumns. getBaseUri gives the external-storage albums URI, and getViews adds an
 * "INTERNAL" view on the internal volume. Unlike Audio and AudioArtists, this table returns false
 * from isMediaTable.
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

public class AudioAlbums extends DatabaseDefinitionTable {

    /**
     * Resolved once when the class loads and returned unchanged by getBaseUri.
     */
    private static final Uri mUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

    public AudioAlbums() throws ServiceException {
        super(
                "Audio.Albums",
                DefinitionsHelper.append(null,
                        new Columns[]{
                                new AudioAlbumColumns(),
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
        // Each call builds a new one-entry map from the view name "INTERNAL" to the internal
        // albums URI.
        final Map<String, Uri> list = new HashMap<>();

        list.put(
                "INTERNAL",
                MediaStore.Audio.Albums.INTERNAL_CONTENT_URI
        );

        return list;
    }

    @Override
    public String[] getIndexColumns() {
        // MediaStore.Audio.Albums._ID resolves to the platform "_id" column, the only index column
        // here.
        final String[] arr = {MediaStore.Audio.Albums._ID};
        return arr;
    }

    @Override
    public boolean isMediaTable() {
        // Returns false, so this table does not report itself as a media table, unlike Audio,
        // AudioArtists and Image.
        return false;
    }
}
