// Stands for the phone's calendar provider (authority com.android.calendar): its calendars[/#]
// table with the columns of the older calendar API, kept in an in-memory SQLite database.
package com.obtazo.android.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.calendar";

    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URIS.addURI(AUTHORITY, "calendars", 0);
        URIS.addURI(AUTHORITY, "calendars/#", 1);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, selected INTEGER DEFAULT 1, "
                        + "timezone TEXT, url TEXT, name TEXT, displayName TEXT, location TEXT, "
                        + "hidden INTEGER DEFAULT 0, ownerAccount TEXT, organizerCanRespond INTEGER DEFAULT 1, "
                        + "sync_events INTEGER DEFAULT 0, color INTEGER, access_level INTEGER, _sync_account TEXT, "
                        + "_sync_account_type TEXT, _sync_id TEXT, _sync_time TEXT, _sync_version TEXT, "
                        + "_sync_local_id INTEGER, _sync_mark INTEGER, _sync_dirty INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static String where(Uri uri, String selection) {
        int match = URIS.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (match == 0) {
            return selection;
        }
        String own = "_id = " + ContentUris.parseId(uri);
        return selection == null ? own : own + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("calendars", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        where(uri, null);
        long id = db.insertOrThrow("calendars", null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("calendars", values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("calendars", where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
