/*
 * Defines the Audio.Artists table over the MediaStore artist listing on external storage, built
 * from AudioArtistColumns and BaseColumns in that order. getViews adds an "INTERNAL" view for the
 * same listing on the internal volume. The table reports itself as a media table and uses _id as
 * its only index column.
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

public class AudioArtists extends DatabaseDefinitionTable {

    /**
     * Resolved once when the class loads and returned by getBaseUri.
     */
    private static final Uri mUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;

    public AudioArtists() throws ServiceException {
        super(
                "Audio.Artists",
                DefinitionsHelper.append(null,
                        new Columns[]{
                                new AudioArtistColumns(),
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
        // Each call builds a new map, whose single entry maps "INTERNAL" to the internal artists
        // URI.
        final Map<String, Uri> list = new HashMap<>();

        list.put(
                "INTERNAL",
                MediaStore.Audio.Artists.INTERNAL_CONTENT_URI
        );

        return list;
    }

    @Override
    public String[] getIndexColumns() {
        // MediaStore.Audio.Artists._ID resolves to the platform "_id" column.
        final String[] arr = {MediaStore.Audio.Artists._ID};
        return arr;
    }

    @Override
    public boolean isMediaTable() {
        // Returns true, as Audio does, while AudioAlbums returns false.
        return true;
    }
}
