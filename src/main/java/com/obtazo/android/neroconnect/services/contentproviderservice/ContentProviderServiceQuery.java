/*
 * Reads rows from Android content providers into a Database object that can be serialized. query
 * resolves a target name with ServiceRequestParameterHelper into a content URI and a column
 * definition, builds a projection, and passes them to the static doQueryUri. doQueryUri opens a
 * cursor through queryCursor, copies a window of rows with readRow, and reports failures in mError
 * instead of throwing them. createDatabaseInfos then attaches name/value entries that describe the
 * source: its URI, views, twigs, media flag and column mappings. getDatabaseList matches the names
 * known to Definitions against simple comma and trailing-wildcard patterns.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTwig;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;
import com.obtazo.android.neroconnect.services.contentproviderservice.exceptions.ContentProviderServiceQueryException;
import com.obtazo.android.neroconnect.services.contentproviderservice.exceptions.ContentProviderServiceQueryInvalidUriException;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

public class ContentProviderServiceQuery {

    /**
     * Info entry keys. The view and column keys are prefixes that get a view or column name
     * appended; the other keys are used as they stand.
     */
    private static final String INFO_NAME_TWIG = "twig";
    private static final String INFO_NAME_URI = "uri";
    private static final String INFO_NAME_VIEW = "view:";
    private static final String INFO_NAME_COLUMN = "column:";
    private static final String INFO_NAME_ID = "ID:";
    private static final String INFO_NAME_MEDIA = "MediaStore";

    /**
     * Static because the static doQueryUri also logs through it.
     */
    public static Logger log = Logger.getLogger(ContentProviderServiceQuery.class.getSimpleName());

    private final Context mContext;
    private final Definitions mDefinitions;

    public ContentProviderServiceQuery(Context context, Definitions definitions) {
        mContext = context;
        mDefinitions = definitions;
    }

    /**
     * Resolves target to a URI and column definition, reads the window [start, start+count),
     * stamps level on each row and attaches the info entries. Query failures are reported
     * through mError, not thrown.
     */
    public Database query(final String target, final String columnSelection, final int start, final int count, final int level) throws ServiceException {

        final ServiceRequestParameterHelper serviceRequestParameterHelper = new ServiceRequestParameterHelper(mDefinitions, target);
        final Uri uri = serviceRequestParameterHelper.mUri;
        final DatabaseDefinitionColumns columns = serviceRequestParameterHelper.mColumnDefinition; // throws ServiceException

        // The column selection holds simple or native names, read with the index columns.
        String[] projection = null;
        // When no selection is given, the projection stays null, which ContentResolver.query
        // treats as all columns. The index columns go first so that readRow can always build the
        // row ID. For example, with index {"_id"}, the mapping title->song_title and the selection
        // "title,_id", the projection is {"_id","song_title"}, and the duplicate _id is dropped by
        // the contains check.
        if (!TextUtils.isEmpty(columnSelection)) {
            final Vector<String> selected = new Vector<String>();
            for (final String name : columns.getIndexColumns()) {
                selected.add(name);
            }
            for (final String name : StringUtils.splitString(columnSelection, ",")) {
                // A name with no mapping is taken as a native column name and passed through
                // unchanged.
                final String nativeName = columns.getColumnsMap().containsKey(name) ? columns.getColumnsMap().get(name) : name;
                if (!selected.contains(nativeName)) {
                    selected.add(nativeName);
                }
            }
            projection = selected.toArray(new String[selected.size()]);
        }

        // Null maps are passed because doQueryUri takes the native-name map and the forced data
        // modes from columns whenever columns is non-null.
        final Database dbView = doQueryUri(mContext, mDefinitions, columns, null, null, uri, projection, level, start, count);

        dbView.mTarget = target;

        // mRows can still hold trailing null slots when doQueryUri did not compact the array,
        // which is why each slot is checked.
        final Row[] rows = dbView.mRows;
        if (rows != null) {
            final int length = rows.length;
            for (int pos = 0; pos < length; pos++) {
                if(rows[pos] != null) {
                    rows[pos].mLevel = level;
                 }
            }
        }

        dbView.mInfos = createDatabaseInfos(uri, columns);

        return dbView;
    }

    /**
     * Returns matching names, or null when a single plain name is unknown. An empty pattern or "*"
     * lists every name, "a,b" concatenates the results of each part and keeps duplicates, and
     * "audio*" keeps the names that start with "audio". Any "*" that is not the last character
     * throws.
     */
    public String[] getDatabaseList(String patternDatabase) throws ServiceException {
        final Vector<String> names = mDefinitions.getNames();

        String[] list = null;
        if (TextUtils.isEmpty(patternDatabase) || patternDatabase.equals("*")) {
            list = new String[names.size()];
            int pos = 0;
            for (final String name : names) {
                list[pos++] = name;
            }

        } else if (patternDatabase.contains(",")) {
            // Each part recurses, so a part may itself be "*" or a prefix pattern. A part that
            // yields null contributes nothing.
            final String[] array = StringUtils.splitString(patternDatabase, ",");
            final ArrayList<String> nameList = new ArrayList<String>();
            for (final String oneDatabase : array) {
                final String [] oneDatabaseList = getDatabaseList(oneDatabase );
                if (oneDatabaseList == null) {
                    continue;
                }
                for (String oneName : oneDatabaseList) {
                    nameList.add(oneName);
                }
            }
            list = new String[nameList.size()];
            list = nameList.toArray(list );

        } else if (patternDatabase.contains("*")) {
            // Only a single trailing wildcard is accepted. "a*b" fails here, and "a**" fails below
            // because its prefix "a*" still contains "*".
            if (!patternDatabase.endsWith("*")) {
                throw new ContentProviderServiceQueryException("Invalid database pattern for " + patternDatabase, null);
            }
            final String namePrefix = patternDatabase.substring(0, patternDatabase.lastIndexOf("*"));
            if (namePrefix.contains("*")) {
                throw new ContentProviderServiceQueryException("Invalid database pattern for " + patternDatabase, null);
            }
            // Lists every name first and then filters by prefix, which keeps the Definitions
            // order.
            final String[] allDatabases = getDatabaseList(null );
            final ArrayList<String> nameList = new ArrayList<String>();
            for (final String name : allDatabases) {
                if (name.startsWith( namePrefix )) {
                    nameList.add(name);
                }
            }
            list = new String[nameList.size()];
            list = nameList.toArray(list );

        } else if (names.contains(patternDatabase)) {
            list = new String[] { patternDatabase };
        }
        return list;
    }

    /**
     * Reads up to count rows starting at position start. A negative count reads to the end of the
     * cursor, and a negative start is treated as 0. Column maps and index columns come from
     * columns when it is non-null; otherwise the passed maps or empty maps are used, with no index
     * columns. All failures end up in mError, and the cursor is closed in every case.
     */
    public static Database doQueryUri(
            final Context context,
            final Definitions definitions,
            final DatabaseDefinitionColumns columns,
            final Map<String, String> nativeColumns,
            final Map<String, Integer> forcedDataModes,
            final Uri uri,
            final String[] projection,
            final int level,
            final int start,
            int count) {

        final Database dbView = new Database();
        if (uri == null) {
            log.warning("Can't open database with null URI: " + dbView.mTarget);
            dbView.mError = "Failed.";
        }
        Cursor cursor = null;
        try {
            if (dbView == null) {
                throw new ContentProviderServiceQueryException("Excpected root element while preparing response " + uri.toString(), null);
            }
            String whereClause = null;
            // Extra selection clauses are stored per column definition object and looked up by it.
            if ((definitions != null) && (columns != null)) {
                whereClause = definitions.getTableWhereClauses().get(columns);
            }
            // An empty clause becomes null so that the provider receives no selection at all.
            if (TextUtils.isEmpty(whereClause)) {
                whereClause = null;
            }
            cursor = queryCursor(context, uri, projection, whereClause);

            Map<String, String> colsNative = nativeColumns;
            Map<String, Integer> colsForcedDataModes = forcedDataModes;
            final String[] indexColumns;
            // A non-null column definition overrides the nativeColumns and forcedDataModes
            // arguments.
            if (columns != null) {
                colsNative = columns.getNativeColumnsMap();
                colsForcedDataModes = columns.getForcedDataModes();
                indexColumns = columns.getIndexColumns();
            } else {
                if (colsNative == null) {
                    colsNative = new HashMap<String, String>();
                }
                if (colsForcedDataModes == null) {
                    colsForcedDataModes = new HashMap<String, Integer>(); // empty list
                }
                // With no index columns, createRowID yields "" for every row.
                indexColumns = new String[0]; // empty list
            }

            if ((colsNative == null) || (colsForcedDataModes == null)) {
                throw new ServiceException("Missing column definition.");
            }

            // Example: with rowCount 10, start 3 and count 4, the cursor moves to position 3 and
            // reads rows 3 to 6 into slots 0 to 3, so realCount is 4. When start is at or beyond
            // rowCount, mRows stays null.
            final int rowCount = cursor.getCount();
            int realCount = 0;
            if ((rowCount > 0) && (start < rowCount)) {
                dbView.mRows = new Row[rowCount];
                int pos = 0;
                if (start <= 0) {
                    cursor.moveToFirst();
                } else {
                    cursor.moveToPosition(start);
                }
                while (true) {
                    // A negative count never reaches zero, so only the end of the cursor stops the
                    // loop. A count of 0 reads nothing, and compaction below then leaves an empty
                    // array.
                    if (count >= 0) {
                        if (count == 0) {
                            break;
                        }
                        count--;
                    }
                    realCount++;
                    final Row row = readRow(uri, cursor, level, colsNative, colsForcedDataModes, indexColumns);
                    dbView.mRows[pos++] = row;
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            // mRowCount is the total number of rows in the cursor, not the number of rows
            // returned.
            dbView.mRowCount = rowCount;
            // The array is compacted only when more than half of its slots are empty. In the
            // example above, 10 > 8 leaves 4 slots. With count -1 from start 3, 10 > 14 is false,
            // so 10 slots remain and the last 3 are null.
            if ((dbView.mRows != null) && (rowCount > realCount * 2)) {
                final Row[] rows = dbView.mRows;
                dbView.mRows = new Row[realCount];
                int pos = 0;
                for (int i = 0; i < rowCount; i++) {
                    if (rows[i] != null) {
                        dbView.mRows[pos++] = rows[i];
                    }
                }
            }
        } catch (final ServiceException e) {
            log.warning("Error reading database " + uri + " : " + e.getLocalizedMessage());
            e.getStackTrace();
            dbView.mError = e.getMessage();
        } catch (final Exception e) {
            log.warning("Error reading database " + uri + " : " + e.getLocalizedMessage());
            e.getStackTrace();
            dbView.mError = e.getMessage();
            if (dbView.mError == null) {
                e.getStackTrace();
                dbView.mError = e.toString();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dbView;
    }

    /**
     * Joins the values with ":" and removes the leading separator. For example, {"12","3"} gives
     * "12:3", an empty array gives "", a single "" gives ":" because stripping needs at least two
     * characters, and a null value appears as "null". ContentProviderServiceUpdate uses the same
     * format for the IDs it returns.
     */
    public static String createRowID(final String[] args) {
        String rowID = "";
        for (final String arg : args) {
            rowID += ":" + arg;
        }
        if (rowID.length() >= 2) {
            rowID = rowID.substring(1);
        }
        return rowID;
    }

    /**
     * Builds one Row whose ID comes from the index columns. If reading an index column throws
     * IllegalStateException, the ID stays "". Each value lands in the slot matching its cursor
     * column position, and its entry name and encoding depend on level and on the column's data
     * mode.
     */
    private static Row readRow(
            final Uri uri,
            final Cursor cursor,
            final int level,
            final Map<String, String> nativeColumns,
            final Map<String, Integer> forcedDataModes,
            final String[] indexColumns) throws ServiceException {

        // RowID
        String rowID = "";
        try {
            final int length = indexColumns.length;
            final String args[] = new String[length];
            for (int i = 0; i < length; i++) {
                args[i] = cursor.getString(cursor.getColumnIndex(indexColumns[i]));
            }
            rowID = createRowID(args);
        } catch (final IllegalStateException e) {
            // ignore index columns if they don't exist
        }
        if (rowID == null) {
            throw new ContentProviderServiceQueryException(String.format("Missing column \"%s\" for \"%s\".", indexColumns, uri), null);
        }

        final Row row = new Row();
        row.mRowID = rowID;
        // Values are stored at the cursor's column position. With level 1, skipped columns
        // leave null slots, and with level 0 every slot stays null.
        final int count = cursor.getColumnCount();
        row.mColumnValues = new Entry[count];

        for (int i = 0; i < count; i++) {
            String column = null;
            final String originalName = cursor.getColumnName(i);
            if (level != Definitions.LEVEL_ROW_ID) {
                byte[] value = null;
                // nativeColumns maps a cursor column name to its exposed name. A column with no
                // mapping is dropped at the defined-columns level and keeps its native name at
                // other levels.
                column = nativeColumns.get(originalName);
                // The data mode is resolved from the forced modes using both the native name and
                // the mapped name, before the mapped name can fall back to the native one.
                int mode = ServiceRequestParameterHelper.getColumnDataMode(forcedDataModes, originalName, column);
                if (column == null) {
                    column = originalName;
                    if (level == Definitions.LEVEL_DEFINED_COLUMNS) { // only listed columns requested?
                        continue; // skip this column because it is not listed.
                    }
                }
                if (level == Definitions.LEVEL_RAW_COLUMNS) { // native column names?
                    column = originalName;
                }
                String valueString = null;
                // When the preferred accessor throws, the other one is tried and mode is switched,
                // so the entry is created as the type actually read. Only when both fail does an
                // exception propagate, with the first failure as its cause.
                if (Definitions.isBase64Blob(mode)) {
                    try {
                        value = cursor.getBlob(i);
                    } catch (final Exception e) {
                        try {
                            valueString = cursor.getString(i);
                            mode = Definitions.DATA_MODE_STRING;
                        } catch (final Exception e2) {
                            throw new ContentProviderServiceQueryException("Could not access value for column " + originalName + " in " + uri.toString(), e);
                        }
                    }
                } else {
                    try {
                        valueString = cursor.getString(i);
                    } catch (final Exception e) {
                        try {
                            value = cursor.getBlob(i);
                            mode = Definitions.DATA_MODE_BASE64BLOB;
                        } catch (final Exception e2) {
                            throw new ContentProviderServiceQueryException("Could not access value for column " + originalName + " in " + uri.toString(), e);
                        }
                    }
                }
                // Null string values are stored as "" in string entries.
                if (valueString == null) {
                    valueString = "";
                }
                final Entry entry = Definitions.isBase64Blob(mode) ? Entry.createBlob(column, value) : Entry.createString(column, valueString);
                if (row.mColumnValues != null) {
                    row.mColumnValues[i] = entry;
                }
            }
        }
        return row;
    }

    /**
     * Builds the info entries in a fixed order: the URI; the views, starting with an empty-named
     * view that points at the URI itself; the twigs; the MediaStore flag; one column entry per
     * exposed name; and one ID entry per index column. Views and twigs are looked up by the URI,
     * so a URI with neither contributes no such entries.
     */
    public Entry[] createDatabaseInfos(final Uri uri, final DatabaseDefinitionColumns columns) {
        final Vector<Entry> vector = new Vector<Entry>();
        final Map<String, Uri> mappingView = mDefinitions.getViews().get(uri);

        final Map<String, DatabaseDefinitionTwig> mappingTwig = mDefinitions.getTwigs().get(uri);

        final boolean isMediaTable = ServiceRequestParameterHelper.isMediaTable(mDefinitions, uri);

        final Map<String, String> nameMapping = columns.getColumnsMap();

        addUriEntry(vector, uri);

        if (mappingView != null) {
            addViewEntry(vector, "", uri);
            for (final String name : mappingView.keySet()) {
                addViewEntry(vector, name, mappingView.get(name));
            }
        }
        if (mappingTwig != null) {
            for (final String twig : mappingTwig.keySet()) {
                addTwigEntry(vector, twig);
            }
        }
        if (isMediaTable) {
            addMediaStoreEntry(vector);
        }
        if (nameMapping != null) {
            // Each key is "column:" plus the exposed name, and the value is its native name. For
            // example, title->song_title gives "column:title" = "song_title".
            for (final String columnName : nameMapping.keySet()) {
                final String mappedName = nameMapping.get(columnName);
                addColumnEntry(vector, columnName, mappedName);
            }
        }
        final String[] indexColumns = columns.getIndexColumns();
        for (final String columnName : indexColumns) {
            // The index column's native name is looked up in the native-to-exposed map, so each ID
            // entry carries the exposed name.
            final String mappedName = columns.getNativeColumnsMap().get(columnName);
            addIndexColumnEntry(vector, mappedName);
        }

        final Entry[] array = new Entry[vector.size()];
        return vector.toArray(array);
    }

    private void addIndexColumnEntry(final Vector<Entry> vector, final String mappedName) {
        final Entry entry = Entry.createString(INFO_NAME_ID, mappedName);
        vector.add(entry);
    }

    private void addColumnEntry(final Vector<Entry> vector, final String columnName, final String mappedName) {
        final Entry entry = Entry.createString(INFO_NAME_COLUMN + columnName, mappedName);
        vector.add(entry);
    }

    private void addUriEntry(final Vector<Entry> vector, final Uri uri) {
        final Entry entry = Entry.createString(INFO_NAME_URI, uri.toString());
        vector.add(entry);
    }

    private void addViewEntry(final Vector<Entry> vector, final String viewName, final Uri uri) {
        final Entry entry = Entry.createString(INFO_NAME_VIEW + viewName, uri.toString());
        vector.add(entry);
    }

    private void addTwigEntry(final Vector<Entry> vector, final String twig) {
        final Entry entry = Entry.createString(INFO_NAME_TWIG, twig);
        vector.add(entry);
    }

    private void addMediaStoreEntry(final Vector<Entry> vector) {
        // The value is the string "true". The entry is added only for media tables.
        final Entry entry = Entry.createString(INFO_NAME_MEDIA, Boolean.valueOf(true).toString());
        vector.add(entry);
    }

    /**
     * Passes no selection arguments and no sort order. Both a thrown exception and a null cursor
     * become ContentProviderServiceQueryInvalidUriException, so callers receive either a cursor or
     * an exception.
     */
    private static Cursor queryCursor(final Context context, final Uri uri, final String[] projection, final String selection) throws ContentProviderServiceQueryException {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, null, null);
        } catch (final Exception e) {
            throw new ContentProviderServiceQueryInvalidUriException(String.format("Failed to access content URI (%s,%s,%s)", uri, projection, selection), e);

        }
        if (cursor == null) {
             throw new ContentProviderServiceQueryInvalidUriException("Content URI not available in " + uri.toString(), null);
         }
        return cursor;
    }
}
