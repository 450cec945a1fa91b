/*
 * Reads and writes the device wallpaper. The first choice is WallpaperManagerSupport, and the code
 * falls back to the deprecated Context wallpaper methods when that class fails verification.
 * Reading goes through a file in the app cache, so the caller receives an InputStream that stays
 * valid after this method returns.
 */
package com.obtazo.android.neroconnect.services.diverseservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WallpaperSupport
{
    public static InputStream getWallpaper(Context context)
        throws IOException
    {
        InputStream inStream = null;
        FileOutputStream outStream = null;
        try
        {
            // Every call overwrites the same cache file, so concurrent reads share one file.
            File wallpaperFile = new File(context.getCacheDir(), "system_wallpaper.jpg");
            outStream = new FileOutputStream(wallpaperFile);
            writeWallpaperToStream(context, outStream);
            outStream.flush();
            // The file must be closed before its length is read and before it is reopened for
            // reading.
            outStream.close();
            long wpfileSize = wallpaperFile.length();
            if (wpfileSize >= 0)
                inStream = new FileInputStream(wallpaperFile);
        }
        catch (Exception e)
        {
            if (outStream != null)
                try { outStream.close(); } catch (IOException ignored) { }
            // Only the message of the original exception is carried into the new IOException.
            throw new IOException("Failed to get Wallpaper: " + e.getLocalizedMessage());
        }
        return inStream;
    }
    
	public static void writeWallpaperToStream(Context context, OutputStream outStream)
			throws IOException
	{
		try
		{
		    WallpaperManagerSupport.writeWallpaperToStream(context, outStream);
		}
		catch (VerifyError e)
		{
		    // ok, this one has no wallpaper manager
	        try
	        {
	    		@SuppressWarnings("deprecation")
	    		Drawable backgroundDrawable = context.getWallpaper();
	            BitmapDrawable bmpdrawable = (BitmapDrawable) backgroundDrawable;
	            Bitmap bmp = bmpdrawable.getBitmap();
	            // Uses the same JPEG quality 75 encoding as WallpaperManagerSupport, so both paths
	            // produce comparable output.
	            bmp.compress(Bitmap.CompressFormat.JPEG, 75, outStream);
	            outStream.flush();
	        }
	        catch (Exception ex)
	        {
	            throw new IOException("Failed to get Wallpaper: " + ex.getLocalizedMessage());
	        }
		}
	}
	
    public static void setWallpaper(Context context, InputStream inputStream)
    {
        try
        {
            readWallpaperFromStream(context, inputStream);
        }
        catch (IOException e)
        {
            // Failures are printed and not rethrown, so callers cannot tell whether the wallpaper
            // changed.
            e.printStackTrace();
        }
    }

	public static void readWallpaperFromStream(Context context, InputStream inStream)
			throws IOException
	{
		try
		{
	        WallpaperManagerSupport.readWallpaperFromStream(context, inStream);
		}
		catch (VerifyError e)
		{
		    // ok, this one has no wallpaper manager
		    context.setWallpaper(inStream);
		}
	}
}
