/*
 * Defines the ImageThumbnails table over MediaStore image thumbnails on external storage, built
 * from ImageThumbnailsColumns and BaseColumns in that order. getViews adds an "INTERNAL" view for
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

public class ImageThumbnails extends DatabaseDefinitionTable {

    /**
     * Resolved once when the class loads and returned unchanged by getBaseUri.
     */
    private static final Uri mUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;

    public ImageThumbnails() throws ServiceException {
        super(
                "ImageThumbnails",
                DefinitionsHelper.append(null,
                        new Columns[]{
                                new ImageThumbnailsColumns(),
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
        // thumbnails URI.
        final Map<String, Uri> list = new HashMap<>();
        list.put(
                "INTERNAL",
                MediaStore.Images.Thumbnails.INTERNAL_CONTENT_URI
        );

        return list;
    }

    @Override
    public String[] getIndexColumns() {
        // MediaStore.Images.Thumbnails._ID resolves to the platform "_id" column.
        final String[] arr = { MediaStore.Images.Thumbnails._ID };
        return arr;
    }

    @Override
    public boolean isMediaTable() {
        // Returns true, as Image does for the full images table.
        return true;
    }
}
