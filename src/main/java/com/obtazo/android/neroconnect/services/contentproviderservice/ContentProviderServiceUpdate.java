/*
 * Writes rows from a Database request back into a content provider, as inserts, updates or
 * deletes. The three public entry points route to updateDatabase, which resolves the target to a
 * URI and column definition and stores any ServiceException message in UpdateResult.mError.
 * updateDatabaseByUri turns each row's entries into ContentValues under native column names and
 * derives the row ID from the index columns. For update and remove it appends those IDs to the URI
 * and checks that the row exists before acting. The static provider helpers turn failures into
 * IllegalArgumentException, which is then rethrown as UpdateException and stops processing, while
 * rows handled earlier stay written.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;
import com.obtazo.android.neroconnect.services.contentproviderservice.exceptions.ContentProviderServiceException;
import com.obtazo.android.neroconnect.services.contentproviderservice.exceptions.ContentProviderServiceQueryException;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.util.Map;

public class ContentProviderServiceUpdate {

    enum Function {
        UPDATE, REMOVE, INSERT
    }

    static class UpdateException extends ContentProviderServiceException {
        public static UpdateException createException(final String message, final Exception e) {
            // Appends a newline to the message before wrapping the cause.
            String msg = new String(message);
            msg = msg + "\n";

            return new UpdateException(msg, e);
        }

        private UpdateException(final String msg, final Exception e) {
            super(msg, e);

        }
    }

    static class UpdateNotWritableException extends ContentProviderServiceException {
        public static UpdateNotWritableException createException(final String message, final String target, final Exception e) {
            String msg = new String(message);
            msg = msg + "\n";
            // Adds a line naming the target to the message.
            msg = msg + String.format("Target=\"%s\"\n", target);
            return new UpdateNotWritableException(msg, e);
        }

        private UpdateNotWritableException(final String msg, final Exception e) {
            super(msg, e);
        }

    }

    private final Context mContext;
    private final Definitions mDefinitions;

    public ContentProviderServiceUpdate(final Context context, final Definitions definitions) {
        mContext = context;
        mDefinitions = definitions;
    }

    public UpdateResult addRows(final Database request) throws ServiceException {
        return updateDatabase(Function.INSERT, request);
    }

    public UpdateResult removeRows(final Database request) throws ServiceException {
        return updateDatabase(Function.REMOVE, request);
    }

    public UpdateResult updateRows(final Database request) throws ServiceException {
        return updateDatabase(Function.UPDATE, request);
    }

    /**
     * Any ServiceException leaves mRowIDs unset and puts its message in mError instead.
     */
    public UpdateResult updateDatabase(final Function function, final Database dbView) throws ServiceException {
        final UpdateResult result = new UpdateResult();
        try {
            final ServiceRequestParameterHelper serviceRequestParameterHelper = new ServiceRequestParameterHelper(mDefinitions, dbView.mTarget);
            final Uri uri = serviceRequestParameterHelper.mUri;
            final DatabaseDefinitionColumns columns = serviceRequestParameterHelper.mColumnDefinition; // throws ServiceException

            result.mRowIDs = updateDatabaseByUri(function, dbView, uri, columns);
        } catch (final ServiceException e) {
            result.mError = e.getLocalizedMessage();
        }

        return result;
    }

    /**
     * Returns one ID per row, in request order. Insert uses the ID the provider assigns; update
     * and remove use the index values joined by createRowID.
     */
    public String[] updateDatabaseByUri(final Function function, final Database dbView, final Uri argUri, final DatabaseDefinitionColumns columns)
            throws ServiceException {
        final ContentResolver contentResolver = mContext.getContentResolver();
        final Map<String, String> nameMapping = columns.getColumnsMap();
        final Map<String, Integer> forcedDataModes = columns.getForcedDataModes();
        final String[] indexColumns = columns.getIndexColumns();

        final String[] results = new String[dbView.mRows.length];
        int nextResult = 0;

        for (final Row row : dbView.mRows) {
            ContentValues contentValues = new ContentValues();
            if (row.mColumnValues != null) {
                final Entry[] values = row.mColumnValues;
                for (final Entry entry : values) {
                    final String name = entry.mName;
                    // nameMapping maps exposed names to native names. An unmapped name is taken as
                    // native, and the data mode is resolved from both names before that fallback.
                    String nativeName = nameMapping.get(name);
                    final int mode = ServiceRequestParameterHelper.getColumnDataMode(forcedDataModes, nativeName, name);
                    if (nativeName == null) {
                        nativeName = name;
                    }

                    try {
                        // The data mode decides whether the entry is stored as bytes or as a
                        // string.
                        if (Definitions.isBase64Blob(mode)) {
                            contentValues.put(nativeName, entry.getBlob());
                        } else {
                            contentValues.put(nativeName, entry.getString());
                        }
                    } catch (final Exception e) {
                        throw new ContentProviderServiceQueryException("Could not access value for column " + nativeName + " in " + argUri.toString(), e);
                    }
                }
            }

            // The IDs are read back from the ContentValues under the native index column names.
            // Update and remove therefore need every index column to be present in the row; a
            // missing one gives null and fails with "Missing rowID". Insert does not use these
            // IDs.
            final String[] rowIDs = new String[indexColumns.length];
            int index = 0;
            for (final String indexColumn : indexColumns) {
                rowIDs[index++] = contentValues.getAsString(indexColumn);
            }

            // row URI is built per row from the base URI
            Uri uri = argUri;
            try {
                switch (function) {
                case INSERT:
                    // The provider's new URI supplies the ID. For example, .../items/42 yields
                    // "42".
                    results[nextResult++] = InsertRow(contentResolver, uri, contentValues);
                    break;
                case UPDATE:
                    if ((rowIDs == null) || (rowIDs.length == 0)) {
                        throw UpdateException.createException("Missing rowIDs.", null);
                    }
                    // Each ID becomes one path segment. Index values "3" and "9" give base/3/9,
                    // and the result recorded is "3:9".
                    for (final String rowID : rowIDs) {
                        if (rowID == null) {
                            throw UpdateException.createException("Missing rowID.", null);
                        }
                        uri = Uri.withAppendedPath(uri, rowID);
                    }
                    // Querying the row URI first means an unknown row is reported as an error
                    // instead of as an update that changes nothing.
                    if (!findRow(contentResolver, uri)) {
                        throw UpdateException.createException("Can't update unknown database row.", null);
                    }
                    // result ignored if update did not find rows to match
                    UpdateRow(contentResolver, uri, contentValues);
                    results[nextResult++] = ContentProviderServiceQuery.createRowID(rowIDs);
                    break;
                case REMOVE:
                    if ((rowIDs == null) || (rowIDs.length == 0)) {
                        throw UpdateException.createException("Missing rowIDs.", null);
                    }
                    for (final String rowID : rowIDs) {
                        if (rowID == null) {
                            throw UpdateException.createException("Missing rowID.", null);
                        }
                        uri = Uri.withAppendedPath(uri, rowID);
                    }
                    if (!findRow(contentResolver, uri)) {
                        throw UpdateException.createException("Can't remove unknown database row.", null);
                    }
                    // result ignored if delete did not find rows to match
                    DeleteRow(contentResolver, uri);
                    results[nextResult++] = ContentProviderServiceQuery.createRowID(rowIDs);
                    break;
                default:
                    throw UpdateException.createException("Unknown update function called: " + function.toString(), null);
                }
            } catch (final IllegalArgumentException e) {
                throw UpdateException.createException("Update database failed: " + e.getLocalizedMessage(), e);
            }
        }
        return results;
    }

    /**
     * Returns true when a query on the row URI yields at least one row. Query exceptions and a
     * null cursor become IllegalArgumentException, and the cursor is closed after counting.
     */
    private static boolean findRow(final ContentResolver resolver, final Uri uri) throws IllegalArgumentException {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
        } catch (final SQLiteException e) {
            ContentProviderService.log.warning(String.format("SQL Exception during database update: %s", e.getMessage()));
            e.printStackTrace();
            throw new IllegalArgumentException("SQL Query failed:" + e.getMessage());
        } catch (final Exception e) {
            ContentProviderService.log.warning(String.format("Exception during database update: %s", e.getMessage()));
            e.printStackTrace();
            throw new IllegalArgumentException("SQL Query failed:" + e.getMessage());
        }
        if (cursor == null) {
            throw new IllegalArgumentException();
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns whether any row changed. Provider exceptions become IllegalArgumentException with
     * the provider's message.
     */
    private static boolean UpdateRow(final ContentResolver contentResolver, final Uri uri, final ContentValues contentValues) throws IllegalArgumentException {
        int updateRows;
        try {
            updateRows = contentResolver.update(uri, contentValues, null, null);
        } catch (final SQLiteException e) {
            ContentProviderService.log.warning(String.format("Exception during database update: %s", e.getMessage()));
            e.printStackTrace();
            throw new IllegalArgumentException("SQL Query failed:" + e.getMessage());
        } catch (final Exception e) {
            ContentProviderService.log.warning(String.format("Exception during database update: %s", e.getMessage()));
            e.printStackTrace();
            throw new IllegalArgumentException("SQL Query failed:" + e.getMessage());
        }
        return updateRows > 0;
    }

    /**
     * A null result or base/-1 counts as no row created. That IllegalArgumentException is itself
     * caught by the general catch below and rethrown with the "SQL Query failed:" prefix.
     */
    private static String InsertRow(final ContentResolver contentResolver, final Uri uri, final ContentValues initialValues) throws IllegalArgumentException {
        try {
            final Uri newUri = contentResolver.insert(uri, initialValues);
            if ((newUri == null) || newUri.equals(Uri.withAppendedPath(uri, "-1"))) {
                throw new IllegalArgumentException("No database row created for " + uri.toString() + " : " + initialValues.toString());
            }
            return newUri.getLastPathSegment();
        } catch (final SQLiteException e) {
            ContentProviderService.log.warning(String.format("Exception during database insert: %s", e.getMessage()));
            e.printStackTrace();
            throw new IllegalArgumentException("SQL Query failed:" + e.getMessage());
        } catch (final Exception e) {
            ContentProviderService.log.warning(String.format("Exception during database insert: %s", e.getMessage()));
            e.printStackTrace();
            throw new IllegalArgumentException("SQL Query failed:" + e.getMessage());
        }
    }

    /**
     * Returns whether any row was deleted. Provider exceptions become IllegalArgumentException.
     */
    private static boolean DeleteRow(final ContentResolver contentResolver, final Uri uri) throws IllegalArgumentException {
        int deleteRows;
        try {
            deleteRows = contentResolver.delete(uri, null, null);
        } catch (final SQLiteException e) {
            ContentProviderService.log.warning(String.format("Exception during database insert: %s", e.getMessage()));
            e.printStackTrace();
            throw new IllegalArgumentException("SQL Query failed:" + e.getMessage());
        } catch (final Exception e) {
            ContentProviderService.log.warning(String.format("Exception during database insert: %s", e.getMessage()));
            e.printStackTrace();
            throw new IllegalArgumentException("SQL Query failed:" + e.getMessage());
        }
        return deleteRows > 0;
    }

}
