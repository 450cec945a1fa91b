/*
 * Opens a URI string through the ContentResolver, decodes the stream into a Drawable and closes
 * the stream afterwards.
 */
package com.obtazo.android.common;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DrawableUtils {

    /**
     * Returns null when the URI cannot be opened (the FileNotFoundException is printed, not
     * thrown) or when the stream does not decode; the URI string also serves as the Drawable's
     * source name.
     */
    public static Drawable createDrawable(Context context, String uriStr) {
        Drawable result = null;

        ContentResolver cr = context.getContentResolver();

        try {
            Uri uri = Uri.parse(uriStr);
            InputStream is = cr.openInputStream(uri);

            try {
                result = Drawable.createFromStream(is, uriStr);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

}// class
