// Stands for the phone's contacts provider (authority com.android.contacts, ContactsContract):
// raw_contacts[/#[/data|/entity]], data[/#], raw_contact_entities, groups[/#] and settings, kept in an
// in-memory SQLite database. Versions go up on every change of a row or of a raw contact's data;
// a delete by a caller that is not the sync adapter only marks the row deleted, as on a phone.
package com.obtazo.android.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider {

    private static final String SYNC_COLUMNS = "sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT, "
            + "account_name TEXT, account_type TEXT, sourceid TEXT, version INTEGER DEFAULT 1, "
            + "dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0";

    private static final String[] TABLES = {"raw_contacts", "raw_contacts", "data", "data", "data",
            "raw_contact_entities", "groups", "groups", "settings", "raw_contact_entities"};
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String[] paths = {"raw_contacts", "raw_contacts/#", "raw_contacts/#/data", "data", "data/#",
                "raw_contact_entities", "groups", "groups/#", "settings", "raw_contacts/#/entity"};
        for (int i = 0; i < paths.length; i++) {
            URIS.addURI(ContactsContract.AUTHORITY, paths[i], i);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                StringBuilder data = new StringBuilder();
                StringBuilder dataColumns = new StringBuilder();
                for (int i = 1; i <= 15; i++) {
                    data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
                    dataColumns.append(", d.data").append(i);
                }
                d.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, "
                        + "aggregation_mode INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0, "
                        + "last_time_contacted INTEGER, starred INTEGER DEFAULT 0, custom_ringtone TEXT, "
                        + "send_to_voicemail INTEGER DEFAULT 0, " + SYNC_COLUMNS + ")");
                d.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, is_primary INTEGER DEFAULT 0, "
                        + "is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0" + data
                        + ", data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT)");
                d.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, notes TEXT, "
                        + "system_id TEXT, group_visible INTEGER DEFAULT 0, should_sync INTEGER DEFAULT 1, "
                        + SYNC_COLUMNS + ")");
                d.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, "
                        + "ungrouped_visible INTEGER DEFAULT 0, should_sync INTEGER DEFAULT 1)");
                d.execSQL("CREATE VIEW data AS SELECT d.*, r.contact_id AS contact_id FROM data_rows d "
                        + "JOIN raw_contacts r ON r._id = d.raw_contact_id");
                d.execSQL("CREATE VIEW raw_contact_entities AS SELECT r._id AS _id, r.contact_id, r.deleted, "
                        + "r.account_name, r.account_type, r.sourceid, r.version, r.dirty, d._id AS data_id, "
                        + "d.mimetype, d.is_primary, d.is_super_primary, d.data_version" + dataColumns
                        + " FROM raw_contacts r LEFT JOIN data_rows d ON d.raw_contact_id = r._id");
                // each raw contact is its own contact; a change of its row or of its data is a new version
                d.execSQL("CREATE TRIGGER raw_contact_added AFTER INSERT ON raw_contacts BEGIN "
                        + "UPDATE raw_contacts SET contact_id = NEW._id WHERE _id = NEW._id; END");
                d.execSQL("CREATE TRIGGER raw_contact_changed AFTER UPDATE ON raw_contacts WHEN NEW.version = "
                        + "OLD.version AND OLD.contact_id IS NOT NULL BEGIN "
                        + "UPDATE raw_contacts SET version = OLD.version + 1 WHERE _id = NEW._id; END");
                d.execSQL("CREATE TRIGGER group_changed AFTER UPDATE ON groups WHEN NEW.version = OLD.version BEGIN "
                        + "UPDATE groups SET version = OLD.version + 1 WHERE _id = NEW._id; END");
                for (String event : new String[] {"INSERT", "UPDATE", "DELETE"}) {
                    String row = event.equals("DELETE") ? "OLD" : "NEW";
                    d.execSQL("CREATE TRIGGER data_" + event + " AFTER " + event + " ON data_rows BEGIN "
                            + "UPDATE raw_contacts SET version = version + 1 WHERE _id = " + row
                            + ".raw_contact_id; END");
                }
                d.execSQL("CREATE TRIGGER raw_contact_removed AFTER DELETE ON raw_contacts BEGIN "
                        + "DELETE FROM data_rows WHERE raw_contact_id = OLD._id; END");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The table a URI writes to; reads of data go through the view with contact_id. */
    private static String table(int match, boolean write) {
        String table = TABLES[match];
        return write && table.equals("data") ? "data_rows" : table;
    }

    /** Selection of the URI (its id) joined with the caller's. */
    private static String where(Uri uri, int match, String selection) {
        String own = match == 1 || match == 4 || match == 7 ? "_id = " + ContentUris.parseId(uri)
                : match == 2 ? "raw_contact_id = " + uri.getPathSegments().get(1)
                : match == 9 ? "_id = " + uri.getPathSegments().get(1) : null;
        if (own == null) {
            return selection;
        }
        return selection == null ? own : own + " AND (" + selection + ")";
    }

    private static int match(Uri uri) {
        int match = URIS.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        return db.query(table(match, false), projection, where(uri, match, selection), selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        long id = db.insertOrThrow(table(match, true), null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        return db.update(table(match, true), values, where(uri, match, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        String table = table(match, true);
        if (!uri.getBooleanQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, false)
                && (table.equals("raw_contacts") || table.equals("groups"))) {
            ContentValues deleted = new ContentValues();
            deleted.put("deleted", 1);
            deleted.put("dirty", 1);
            return db.update(table, deleted, where(uri, match, selection), selectionArgs);
        }
        return db.delete(table, where(uri, match, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
