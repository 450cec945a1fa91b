/*
 * Stands for the phone's media store, authority "media" (MediaStore): its tables (audio, playlists
 * and their members, images, ...) as TableProvider keeps them, the file behind a media row, and
 * the scanner's call("scan_file", path) that MediaScannerConnection makes.
 */

package com.obtazo.android.stubs;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/** The media store: TableProvider tables, plus scanning a file into them and opening their files. */
public class MediaProvider extends TableProvider {

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            out.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
        }
        return out;
    }

    /** Enters a file into the table of its kind (by its type) and returns its row's URI. */
    private Uri scan(File file) {
        if (!file.isFile()) {
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        String kind = mimeType == null ? "" : mimeType.substring(0, mimeType.indexOf('/'));
        Uri table = kind.equals("audio") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : kind.equals("image") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : kind.equals("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        synchronized (this) {
            try (Cursor known = query(table, new String[] {"_id"}, "_data = ?", new String[] {file.getAbsolutePath()}, null)) {
                if (known.moveToFirst()) {
                    Uri row = Uri.withAppendedPath(table, known.getString(0));
                    update(row, values, null, null);
                    return row;
                }
            }
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            return insert(table, values);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!row.moveToFirst() || row.getString(0) == null) {
                throw new FileNotFoundException("No file for " + uri);
            }
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
