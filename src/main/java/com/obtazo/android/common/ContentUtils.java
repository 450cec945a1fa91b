/*
 * Static helpers that read one column from the first row a content provider returns, and that turn
 * nullable or text numbers into primitives. Each single-column reader opens a cursor, takes the
 * first row, and closes the cursor in finally. It returns 0, false or null when the query throws
 * IllegalArgumentException, returns no cursor, has no rows, or lacks the column. getContent copies
 * a whole first row into ContentValues and returns empty values on the same failures.
 */
package com.obtazo.android.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.text.NumberFormat;
import java.text.ParseException;

public class ContentUtils {

    private static final String LOG_TAG = ContentUtils.class.getSimpleName();

    /**
     * Returns the _id of the first matching row, or 0 when none is found, which cannot be told
     * apart from a stored 0.
     */
    public static long getId(ContentResolver contentResolver, Uri uri, String selection, String[] selectionArgs) {
        return getContentLong(contentResolver, uri, "_id", selection, selectionArgs);
    }

    /**
     * Projects only columnName, so getColumnIndex returns -1 only if the provider's cursor names
     * the column differently.
     */
    public static long getContentLong(ContentResolver contentResolver, Uri uri, String columnName, String selection, String[] selectionArgs) {
        long result = 0;
        int         columnIndex = 0;
        Cursor      cursor      = null;
        String[]    fieldNames  = {
                columnName
        };

        try {
            cursor = contentResolver.query(uri, fieldNames, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    columnIndex = cursor.getColumnIndex(columnName);
                    if (columnIndex >= 0) {
                        result = cursor.getLong(columnIndex);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            Log.w(LOG_TAG, "Could not get content", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static int getContentInt(ContentResolver contentResolver, Uri uri, String columnName, String selection, String[] selectionArgs) {
        int         result              = 0;
        int         columnIndex         = 0;
        Cursor      cursor              = null;
        String[]    fieldNames          = {
                columnName
        };

        try {
            cursor = contentResolver.query(uri, fieldNames, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    columnIndex = cursor.getColumnIndex(columnName);
                    if (columnIndex >= 0) {
                        result  = cursor.getInt(columnIndex);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            Log.w(LOG_TAG, "Could not get content", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Any nonzero value is true. A missing row, a missing column or a failed query reads as false.
     */
    public static boolean getContentBoolean(ContentResolver contentResolver, Uri uri, String columnName, String selection, String[] selectionArgs) {
        int value  = getContentInt(contentResolver, uri, columnName, selection, selectionArgs);
        return (value != 0);
    }

    public static String getContentString(ContentResolver contentResolver, Uri uri, String columnName, String selection, String[] selectionArgs) {
        String      result              = null;
        int         columnIndex         = 0;
        Cursor      cursor              = null;
        String[]    fieldNames          = {
                columnName
        };

        try {
            cursor = contentResolver.query(uri, fieldNames, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    columnIndex = cursor.getColumnIndex(columnName);
                    if (columnIndex >= 0) {
                        // Returns null both for a stored null and for every failure case.
                        result  = cursor.getString(columnIndex);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            Log.w(LOG_TAG, "Could not get content", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static String getResourceUri(Context ctx, int idRes) {
        String uriRes  = null;

        if (idRes != 0) {
            StringBuilder sb = new StringBuilder();
                sb.append(ContentResolver.SCHEME_ANDROID_RESOURCE).append("://");
                sb.append(ctx.getPackageName()).append("/").append(idRes);
            uriRes = sb.toString();
        }
        return uriRes;
    }

    /**
     * Parses with the default locale's integer format, so grouping separators are accepted and any
     * fraction is dropped. With a US locale, "1,234.9" gives 1234 and "12abc" gives 12, because
     * parsing stops at the first character it cannot use. Empty, null or unparsable text gives 0.
     */
    public static int getIntValue(String text) {
        int result = 0;

        if (!TextUtils.isEmpty(text)) {
            try {
                NumberFormat    numberFormat    = NumberFormat.getIntegerInstance();
                Number          number          = numberFormat.parse(text);
                result = number.intValue();
            } catch (ParseException e) {
                Log.w(LOG_TAG, "Could not parse number ", e);
            }
        }
        return result;
    }


    /**
     * A null value maps to 0.
     */
    public static long getLongValue(Long lValue) {
        long result = 0;

        if (lValue != null) {
            result = lValue;
        }
        return result;
    }

    /**
     * A null value maps to 0.
     */
    public static int getIntValue(Integer iValue) {
        int result = 0;

        if (iValue != null) {
            result = iValue;
        }
        return result;
    }

    /**
     * A failed query leaves the cursor null, which getContentForCursor turns into empty
     * ContentValues.
     */
    public static ContentValues getContent(Context ctx, Uri uriContent, String[] projection) {
        Cursor          cursor  = null;

        try {
            cursor  = ctx.getContentResolver().query(uriContent, projection, null, null, null);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Could not receive content of provider of " + uriContent.toString());
        }

        return getContentForCursor(cursor);
    }

    /**
     * Copies only the first row. An empty or null cursor yields empty values, and a non-null
     * cursor is closed in every case.
     */
    private static ContentValues getContentForCursor(Cursor cursor) {
        ContentValues result = new ContentValues();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    android.database.DatabaseUtils.cursorRowToContentValues(cursor, result);
                }
            }
            catch(IllegalArgumentException e) {
                Log.w(LOG_TAG, "Failed to retrieve content for Cursor: " + cursor.toString());
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

}
