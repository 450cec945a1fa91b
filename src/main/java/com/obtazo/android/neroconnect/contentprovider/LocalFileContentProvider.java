package com.obtazo.android.neroconnect.contentprovider;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves local files read-only, so the package installer can open an APK through
 * CONTENT_URI + the absolute file path (see AppService.installPackage).
 */
public class LocalFileContentProvider extends ContentProvider {

	/**
	 * Both apps carry this class, so the authority is "<package name>.localfile": the process name
	 * without a ":suffix" is the package name of the running app. Each manifest declares the
	 * provider with android:authorities="<its package>.localfile".
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ Application.getProcessName().split(":")[0] + ".localfile");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		String path = uri.getPath();
		String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		if ("apk".equals(extension)) {
			return "application/vnd.android.package-archive";
		}
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
