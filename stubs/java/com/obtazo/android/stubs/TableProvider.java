/*
 * Stands for the phone's system content providers that keep plain tables: user_dictionary,
 * sms, mms, call_log, com.android.alarmclock, settings (the content URIs, which Robolectric does
 * not serve), browser and the calendar provider (com.android.calendar, its calendars table).
 * Registered once per authority by Stubs.registerProviders().
 */

package com.obtazo.android.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A content provider backed by an in-memory SQLite database. Each content path is a table, made
 * on the first use: the authority and the path's words form the table name, a number at the end is
 * the row's _id, a number inside links to a parent row ({@code content://media/external/audio/
 * playlists/3/members} is table media_external_audio_playlists_members, rows with playlist_id 3).
 * Columns are added when values, projections or selections name them.
 */
public class TableProvider extends ContentProvider {

    private static final Pattern NO_SUCH_COLUMN = Pattern.compile("no such column: \"?(\\w+)");

    protected SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        return true;
    }

    /** The table and the column conditions that a content URI stands for. */
    protected static final class Target {
        public final String table;
        public final ContentValues keys = new ContentValues();

        Target(Uri uri) {
            List<String> words = new ArrayList<>();
            words.add(uri.getAuthority());
            List<String> segments = uri.getPathSegments();
            for (int i = 0; i < segments.size(); i++) {
                String segment = segments.get(i);
                if (!TextUtils.isDigitsOnly(segment) || segment.isEmpty()) {
                    words.add(segment);
                } else if (i == segments.size() - 1) {
                    keys.put("_id", segment);
                } else {
                    String parent = (i == 0 ? uri.getAuthority() : segments.get(i - 1)).replaceAll("s$", "");
                    keys.put(parent.replaceAll("\\W", "_") + "_id", segment);
                }
            }
            table = TextUtils.join("_", words).replaceAll("\\W", "_");
        }

        String where(String selection) {
            List<String> parts = new ArrayList<>();
            for (String key : keys.keySet()) {
                parts.add(key + " = ?");
            }
            if (!TextUtils.isEmpty(selection)) {
                parts.add("(" + selection + ")");
            }
            return parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
        }

        String[] args(String[] selectionArgs) {
            List<String> args = new ArrayList<>();
            for (String key : keys.keySet()) {
                args.add(keys.getAsString(key));
            }
            if (selectionArgs != null) {
                args.addAll(List.of(selectionArgs));
            }
            return args.toArray(new String[0]);
        }
    }

    /** Runs a statement on the target's table, adding the table and any column it lacks. */
    protected synchronized <T> T run(Target target, Iterable<String> columns, Supplier<T> statement) {
        mDb.execSQL("CREATE TABLE IF NOT EXISTS " + target.table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        for (String key : target.keys.keySet()) {
            addColumn(target.table, key + " INTEGER");
        }
        if (columns != null) {
            for (String column : columns) {
                if (column.matches("\\w+")) {
                    addColumn(target.table, column);
                }
            }
        }
        while (true) {
            try {
                return statement.get();
            } catch (SQLiteException e) {
                Matcher missing = NO_SUCH_COLUMN.matcher(String.valueOf(e.getMessage()));
                if (!missing.find() || !addColumn(target.table, missing.group(1))) {
                    throw e;
                }
            }
        }
    }

    /** Adds a column ("name" or "name TYPE") unless the table has it. */
    private boolean addColumn(String table, String column) {
        for (String known : columns(table)) {
            if (known.equalsIgnoreCase(column.split(" ")[0])) {
                return false;
            }
        }
        mDb.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
        return true;
    }

    private List<String> columns(String table) {
        List<String> columns = new ArrayList<>();
        try (Cursor info = mDb.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (info.moveToNext()) {
                columns.add(info.getString(1));
            }
        }
        return columns;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = new Target(uri);
        return run(target, projection == null ? null : List.of(projection), () -> {
            // All columns by name: a cached "SELECT *" would miss columns added since.
            String[] names = projection != null ? projection : columns(target.table).toArray(new String[0]);
            Cursor cursor = mDb.query(target.table, names, target.where(selection), target.args(selectionArgs),
                    null, null, sortOrder);
            cursor.getCount();
            return cursor;
        });
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target target = new Target(uri);
        ContentValues row = new ContentValues(values);
        row.putAll(target.keys);
        long id = run(target, row.keySet(), () -> mDb.insertOrThrow(target.table, null, row));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = new Target(uri);
        return run(target, values.keySet(),
                () -> mDb.update(target.table, values, target.where(selection), target.args(selectionArgs)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = new Target(uri);
        return run(target, null, () -> mDb.delete(target.table, target.where(selection), target.args(selectionArgs)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
