/*
 * Reads the current wallpaper as a JPEG and replaces it from a stream through WallpaperManager.
 * WallpaperSupport calls both methods inside blocks that catch VerifyError and fall back to the
 * deprecated Context wallpaper calls.
 */
package com.obtazo.android.neroconnect.services.diverseservice;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WallpaperManagerSupport
{
	public static void writeWallpaperToStream(Context context, OutputStream outStream)
			throws IOException
	{
		WallpaperManager wpmanager = WallpaperManager.getInstance(context);
		// The cast assumes the wallpaper is a bitmap, and any other drawable type raises
		// ClassCastException.
		BitmapDrawable backgroundDrawable = (BitmapDrawable) wpmanager.getDrawable();
		Bitmap bmp = backgroundDrawable.getBitmap();
		// JPEG at quality 75, the same settings as the fallback path in WallpaperSupport.
		bmp.compress(Bitmap.CompressFormat.JPEG, 75, outStream);
		outStream.flush();
	}

	public static void readWallpaperFromStream(Context context, InputStream inStream)
			throws IOException
	{
		WallpaperManager wpmanager = WallpaperManager.getInstance(context);
		wpmanager.setStream(inStream);
	}
}
