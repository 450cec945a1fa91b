/*
 * Defines the Image table over MediaStore image media on external storage, built from
 * ImageColumns, MediaColumns and BaseColumns in that order. getViews adds an "INTERNAL" view for
 * the internal volume. The table reports itself as a media table and uses _id as its only index
 * column.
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

public class Image extends DatabaseDefinitionTable {

    /**
     * Resolved once when the class loads and returned by getBaseUri.
     */
    private static final Uri mUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    public Image() throws ServiceException {
        super(
                "Image",
                DefinitionsHelper.append(null,
                        new Columns[]{
                                new ImageColumns(),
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
        // Each call builds a new map, and its only entry maps "INTERNAL" to the internal images
        // URI.
        final Map<String, Uri> list = new HashMap<>();

        list.put(
                "INTERNAL",
                MediaStore.Images.Media.INTERNAL_CONTENT_URI
        );

        return list;
    }

    @Override
    public String[] getIndexColumns() {
        // The qualified name points to the platform MediaStore.Images.ImageColumns, not to this
        // package's ImageColumns class, and the constant resolves to "_id".
        final String[] arr = { MediaStore.Images.ImageColumns._ID };
        return arr;
    }

    @Override
    public boolean isMediaTable() {
        // Returns true, as Audio and ImageThumbnails do.
        return true;
    }
}
