/*
 * Defines the Audio.Genres table over MediaStore genres on external storage, using
 * AudioGenresColumns and BaseColumns. It adds an "INTERNAL" view on the internal volume and uses
 * _id as its index column. It does not override isMediaTable, so the base class's answer applies.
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

public class AudioGenres extends DatabaseDefinitionTable {

    /**
     * Resolved once when the class loads and returned by getBaseUri.
     */
    private static final Uri mUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;

    public AudioGenres() throws ServiceException {
        super(
                "Audio.Genres",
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
        // Each call builds a new map whose one entry maps "INTERNAL" to the internal genres URI.
        final Map<String, Uri> list = new HashMap<>();

        list.put(
                "INTERNAL",
                MediaStore.Audio.Genres.INTERNAL_CONTENT_URI
        );

        return list;
    }

    @Override
    public String[] getIndexColumns() {
        // MediaStore.Audio.Genres._ID resolves to the platform "_id" column.
        final String[] arr = {MediaStore.Audio.Genres._ID};
        return arr;
    }
}
