/*
 * Defines the Audio table over MediaStore audio media on external storage. It is built from the
 * AudioColumns, MediaColumns and BaseColumns sets in that order. The base URI points at external
 * storage, and getViews adds one more view, "INTERNAL", for the same media on the internal volume.
 * The table reports itself as a media table and uses _id as its only index column.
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

public class Audio extends DatabaseDefinitionTable {

    /**
     * Read once when the class loads, then returned by getBaseUri on every call.
     */
    private static final Uri mUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    public Audio() throws ServiceException {
        super(
                "Audio",
                DefinitionsHelper.append(null,
                        new Columns[]{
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
        // Each call builds a new map with one entry, keyed by view name, whose value is that
        // view's content URI.
        final Map<String, Uri> list = new HashMap<>();
        list.put("INTERNAL", MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
        return list;
    }

    @Override
    public String[] getIndexColumns() {
        // MediaStore.Audio.Media._ID resolves to the platform "_id" column.
        final String[] arr = { MediaStore.Audio.Media._ID };
        return arr;
    }

    @Override
    public boolean isMediaTable() {
        // Returns true here, while AudioAlbums in this package returns false.
        return true;
    }
}
