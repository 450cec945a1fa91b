/*
 * Runs the Android media scanner over a list of paths one at a time and blocks the caller until
 * every path is done, then returns a map of path to URI. scan connects; the connect callback
 * starts the chain, each completion records its result and requests the next path, and after the
 * last one scanNext disconnects and wakes the waiting thread. current is never reset, so a second
 * scan on the same instance finishes at once.
 */
package com.obtazo.android.neroconnect.filehelper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;

public class SimpleScannerHelper implements MediaScannerConnection.MediaScannerConnectionClient {
	private MediaScannerConnection mConn;
	private Context mContext;
	private HashMap<String, Uri> mUriMap = new HashMap<String, Uri>();
	private String[] mPath;
	private int current;
	private boolean mDone;

	public SimpleScannerHelper(Context context, String[] path) {
		mContext = context;
		mPath = path;
		current = 0;
	}

	public HashMap<String, Uri> scan() throws InterruptedException {
		synchronized (this) {
			mDone = false;
		}
		mConn = new MediaScannerConnection(mContext, this);
		mConn.connect();

		synchronized (this) {
			// The loop guards against spurious wakeups; mDone is set under the same lock in
			// scanNext.
			while (!mDone) {
				wait();
			}
		}
		return mUriMap;
	}

	@Override
	public void onMediaScannerConnected() {
		scanNext();
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mUriMap.put(path, uri);
		scanNext();
	}

	private void scanNext() {
		if (mPath.length <= current) {
			mConn.disconnect();
			synchronized (this) {
				mDone = true;
				notify();
			}
		} else {
			String nextPath = mPath[current++];
			Uri uri = Uri.fromFile(new File(nextPath));
			// The type is guessed from the URI's file extension and is null when the extension is
			// unknown.
			String content_type = URLConnection.guessContentTypeFromName(uri
					.toString());
			mConn.scanFile(nextPath, content_type);
		}
	}
}
