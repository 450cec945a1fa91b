/*
 * Exposes the SQLite tables built by DevicesDbHelper (users, devices, services, connections) as a
 * content provider, mapping each URI to a table and, for URIs ending in a numeric id, to a single
 * row. attachInfo copies the manifest authority into MediaLibraryContract.AUTHORITY and builds the
 * UriMatcher, and every operation resolves its URI through that matcher, so attachInfo must run
 * before any query or change. Service reads go through the services_devices view so each row
 * carries its device's columns, while writes target the plain services table. Each change calls
 * notifyChange so the cursors registered in query refresh, with extra notifications for rows that
 * triggers or the view affect.
 */
package com.obtazo.android.common;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class DevicesContentProvider extends ContentProvider {

    private final static String LOG_TAG = DevicesContentProvider.class.getSimpleName();

    /**
     * Match codes: each table has a collection code and an item code one higher, used for paths
     * such as devices and devices/5.
     */
    private final static int USER = 1;
    private final static int USER_ID = 2;
    private final static int DEVICE = 11;
    private final static int DEVICE_ID = 12;
    private final static int SERVICE = 21;
    private final static int SERVICE_ID = 22;
    private final static int CONNECTION = 31;
    private final static int CONNECTION_ID = 32;

    /**
     * Built in attachInfo and stays null when the provider info carries no authority; every URI
     * method dereferences it.
     */
    private UriMatcher uriMatcher = null;
    /**
     * Created in onCreate; the database itself is opened lazily by each getReadableDatabase or
     * getWritableDatabase call.
     */
    private DevicesDbHelper dbHelper = null;

    /**
     * The framework calls this before onCreate, so the authority from the manifest is stored in
     * the shared static MediaLibraryContract.AUTHORITY first and the matcher is then registered
     * against that value.
     */
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        if (info.authority != null) {
            MediaLibraryContract.AUTHORITY = info.authority;
            initializeUriMatcher();
        }
    }

    /**
     * Only constructs the helper; the database file is created or upgraded on the first database
     * open, not here.
     */
    @Override
    public boolean onCreate() {
        Log.d(LOG_TAG, "onCreate() called");
        dbHelper = new DevicesDbHelper(getContext());
        return true;
    }

    /**
     * Sets the table (the services_devices view for service URIs) and, for item URIs, an _id
     * restriction on the builder, which the builder ANDs with the caller's selection. The cursor
     * is registered on the requested URI so the notifyChange calls in insert, update and delete
     * refresh it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        SQLiteQueryBuilder builderQuery = new SQLiteQueryBuilder();
        int uriCode = uriMatcher.match(uri);
        getQueryTableForUri(uriCode, builderQuery);
        getQuerySelectionForUri(uriCode, uri, builderQuery);

        try {
            // map the _count pseudo-column to an aggregate expression
            for (int i = 0; projection != null && i < projection.length; i++) {
                if ("_count".equals(projection[i])) {
                    // The caller's projection array is rewritten in place; for example a
                    // projection of just _count yields one row holding the number of matching rows
                    // under the column name _count.
                    projection[i] = "count(_id) as _count";
                }
            }
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = builderQuery.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);

        } catch (SQLException ex) {
            Log.e(LOG_TAG, "Could not query DB: " + ex.getMessage());
            // The failure is logged and then rethrown unchanged, so the caller still sees it.
            throw ex;
        }

        return cursor;
    }

    /**
     * Returns a dir MIME type for collection URIs and an item type for URIs that end in an id; an
     * unmatched URI throws instead of returning null.
     */
    @Override
    public String getType(Uri uri) {
        String strMimeType = null;

        switch (uriMatcher.match(uri)) {
            case USER:
                strMimeType = "vnd.android.cursor.dir/vnd.nero.users";
                break;

            case USER_ID:
                strMimeType = "vnd.android.cursor.item/vnd.nero.users";
                break;

            case DEVICE:
                strMimeType = "vnd.android.cursor.dir/vnd.nero.devices";
                break;

            case DEVICE_ID:
                strMimeType = "vnd.android.cursor.item/vnd.nero.devices";
                break;

            case SERVICE:
                strMimeType = "vnd.android.cursor.dir/vnd.nero.services";
                break;

            case SERVICE_ID:
                strMimeType = "vnd.android.cursor.item/vnd.nero.services";
                break;

            case CONNECTION:
                strMimeType = "vnd.android.cursor.dir/vnd.nero.connections";
                break;

            case CONNECTION_ID:
                strMimeType = "vnd.android.cursor.item/vnd.nero.connections";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return strMimeType;
    }

    /**
     * Inserts the entries one at a time with insertOrThrow, so a constraint failure on any entry,
     * for example a duplicate user_key in users, stops the loop while earlier rows stay stored. An
     * empty array, or a batch where nothing was inserted, throws IllegalArgumentException; one
     * notification on the collection URI follows the whole batch.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int iCountAdded = 0;
        String strTable = getTableForUri(uri);

        for (ContentValues valuesCurrent : values) {
            long lIdInserted = -1;
            try {
                lIdInserted = dbHelper.getWritableDatabase().insertOrThrow(strTable, null, valuesCurrent);
            } catch (SQLException ex) {
                Log.e(LOG_TAG, "Could not insert values: " + ex.getMessage());
                throw ex;
            }

            if (lIdInserted != -1) {
                iCountAdded++;
            }
        }

        if (iCountAdded <= 0) {
            throw new IllegalArgumentException("Invalid values for URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return iCountAdded;
    }

    /**
     * insertOrThrow returns the new row id, which is appended to the given URI; for example
     * inserting into the devices URI and getting id 5 returns devices/5, and that item URI is what
     * gets notified.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String strTable = getTableForUri(uri);

        long lId = 0;
        try {
            lId = dbHelper.getWritableDatabase().insertOrThrow(strTable, null, values);
        } catch (SQLException ex) {
            Log.e(LOG_TAG, "Could not insert values: " + ex.getMessage());
            throw ex;
        }

        // A row id of zero or less is treated as a failed insert.
        if (lId <= 0) {
            throw new IllegalArgumentException();
        }
        Uri uriNew = ContentUris.withAppendedId(uri, lId);
        getContext().getContentResolver().notifyChange(uriNew, null);

        return uriNew;
    }

    /**
     * Deletes from the mapped table with an _id condition added for item URIs. The notification on
     * the given URI is sent even when no row matched, unlike update. Deleting users or devices
     * also notifies the dependent collections, since the delete triggers in DevicesDbHelper remove
     * rows behind those URIs.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String strTable = getTableForUri(uri);
        selection = getSelectionForUri(uri, selection);

        if (TextUtils.isEmpty(strTable)) {
            throw new IllegalArgumentException("URI is not valid: " + uri.toString());
        }

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int iCount = db.delete(strTable, selection, selectionArgs);

            getContext().getContentResolver().notifyChange(uri, null);

            switch (uriMatcher.match(uri)) {
                case USER:
                case USER_ID:
                    // the user trigger removes the user's devices, and the device trigger their services
                    getContext().getContentResolver().notifyChange(MediaLibraryContract.Devices.getContentUri(), null);
                    getContext().getContentResolver().notifyChange(MediaLibraryContract.Services.getContentUri(), null);
                    break;

                case DEVICE:
                case DEVICE_ID:
                    // the device trigger removes the device's services
                    getContext().getContentResolver().notifyChange(MediaLibraryContract.Services.getContentUri(), null);
                    break;
            }

            return iCount;
        } catch (SQLException ex) {
            Log.e(LOG_TAG, "Could not delete values: " + ex.getMessage());
            throw ex;
        }
    }

    /**
     * Notifies only when at least one row changed; for example renaming devices/3 also refreshes
     * service cursors, because the services_devices view includes device_name.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String strTable = getTableForUri(uri);
        selection = getSelectionForUri(uri, selection);

        if (TextUtils.isEmpty(strTable)) {
            throw new IllegalArgumentException("URI is not valid: " + uri.toString());
        }

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int iCount = db.update(strTable, values, selection, selectionArgs);

            if (iCount > 0) {
                getContext().getContentResolver().notifyChange(uri, null);

                int codeUri = uriMatcher.match(uri);
                switch (codeUri) {
                    case DEVICE:
                    case DEVICE_ID:
                        // services are queried through a view that joins device columns
                        getContext().getContentResolver().notifyChange(MediaLibraryContract.Services.getContentUri(), null);
                        break;

                }
            }
            return iCount;
        } catch (SQLException ex) {
            Log.e(LOG_TAG, "Could not update values: " + ex.getMessage());
            throw ex;
        }
    }

    /**
     * Puts the id condition first and parenthesises the caller's selection so its OR terms stay
     * inside: with selection status=1, key _id and id 7 the result is _id=7 AND (status=1), and
     * with a null or empty selection just _id=7.
     */
    private String appendSelect(String strSelection, String strKey, long lId) {
        StringBuffer sbSelect = new StringBuffer();
        sbSelect.append(strKey).append("=").append(lId);

        if (!TextUtils.isEmpty(strSelection)) {
            sbSelect.append(" AND (").append(strSelection).append(")");
        }

        return sbSelect.toString();
    }

    /**
     * Maps both codes of a table to one writable table name; services maps to the base table, not
     * the view used for reads. Unmatched URIs throw, so callers never receive null.
     */
    private String getTableForUri(Uri uri) {
        String strTable = null;
        int codeUri = uriMatcher.match(uri);

        switch (codeUri) {
            case (USER):
            case (USER_ID):
                strTable = "users";
                break;

            case (DEVICE):
            case (DEVICE_ID):
                strTable = "devices";
                break;

            case (SERVICE):
            case (SERVICE_ID):
                strTable = "services";
                break;

            case (CONNECTION):
            case (CONNECTION_ID):
                strTable = "connections";
                break;

            default:
                throw new IllegalArgumentException("Not supported URI " + uri);
        }
        return strTable;
    }

    /**
     * Chooses the source for reads; service URIs read from the services_devices view so results
     * include the owning device's columns, and an unmatched code such as UriMatcher.NO_MATCH
     * throws.
     */
    private void getQueryTableForUri(int codeUri, SQLiteQueryBuilder builderQuery) {
        switch (codeUri) {
            case (USER):
            case (USER_ID):
                builderQuery.setTables("users");
                break;

            case (DEVICE):
            case (DEVICE_ID):
                builderQuery.setTables("devices");
                break;

            case (SERVICE):
            case (SERVICE_ID):
                builderQuery.setTables("services_devices");
                break;

            case (CONNECTION):
            case (CONNECTION_ID):
                builderQuery.setTables("connections");
                break;

            default:
                throw new IllegalArgumentException("Not supported URI code " + codeUri);
        }
    }

    /**
     * Only item URIs change the selection, using the numeric id that ContentUris.parseId takes
     * from the last path segment; collection URIs return the caller's selection unchanged.
     */
    private String getSelectionForUri(Uri uri, String strSelection) {
        switch (uriMatcher.match(uri)) {
            case (SERVICE_ID):
                long lId = ContentUris.parseId(uri);
                strSelection = appendSelect(strSelection, "_id", lId);
                break;

            case (USER_ID):
                lId = ContentUris.parseId(uri);
                strSelection = appendSelect(strSelection, "_id", lId);
                break;

            case (DEVICE_ID):
                lId = ContentUris.parseId(uri);
                strSelection = appendSelect(strSelection, "_id", lId);
                break;

            case (CONNECTION_ID):
                lId = ContentUris.parseId(uri);
                strSelection = appendSelect(strSelection, "_id", lId);
                break;

        }
        return strSelection;
    }

    /**
     * The matcher's # pattern ensures the last segment is numeric before it is appended. In the
     * services_devices view, _id is the service's id, since the view selects services.* and not
     * devices._id.
     */
    private void getQuerySelectionForUri(int codeUri, Uri uri, SQLiteQueryBuilder builderQuery) {
        switch (codeUri) {
            case (USER_ID):
            case (DEVICE_ID):
            case (SERVICE_ID):
            case (CONNECTION_ID):
                builderQuery.appendWhere("_id=" + uri.getLastPathSegment());
                break;
        }
    }

    /**
     * Registers a collection and an item pattern per table under the current authority; # matches
     * only numeric segments, so devices/abc gives NO_MATCH.
     */
    private void initializeUriMatcher() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        String authority = MediaLibraryContract.AUTHORITY;

        if (authority != null) {
            uriMatcher.addURI(authority, "users", USER);
            uriMatcher.addURI(authority, "users/#", USER_ID);
            uriMatcher.addURI(authority, "devices", DEVICE);
            uriMatcher.addURI(authority, "devices/#", DEVICE_ID);
            uriMatcher.addURI(authority, "services", SERVICE);
            uriMatcher.addURI(authority, "services/#", SERVICE_ID);
            uriMatcher.addURI(authority, "connections", CONNECTION);
            uriMatcher.addURI(authority, "connections/#", CONNECTION_ID);
        }
    }

}
