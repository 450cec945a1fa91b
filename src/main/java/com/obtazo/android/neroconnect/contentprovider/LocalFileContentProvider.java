package com.obtazo.android.neroconnect.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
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
	 * Both apps carry this class, so the authority comes from the manifest's provider entry
	 * ("<package>.localfile"); it is set when the system attaches the provider, which happens at
	 * the start of the app's process, before any service runs.
	 */
	public static Uri CONTENT_URI;

	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		super.attachInfo(context, info);
		CONTENT_URI = Uri.parse("content://" + info.authority);
	}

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
