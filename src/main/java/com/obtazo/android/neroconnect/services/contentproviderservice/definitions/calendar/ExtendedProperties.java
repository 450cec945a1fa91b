/*
 * Describes the extended-properties table, registered as "ExtendedProperties" with its own columns
 * plus the base columns. It uses the extended-properties content URI and "_id" as the index
 * column. It also offers a static list of columns that need Base64, which is empty.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calendar;

import android.net.Uri;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class ExtendedProperties extends DatabaseDefinitionTable {

    public ExtendedProperties() throws ServiceException {
        super("ExtendedProperties", DefinitionsHelper.append(null, new Columns[]{new ExtendedPropertiesColumns(), new BaseColumns()}));
    }

    /**
     * Returns an empty array, so no column is named. By contrast, AlertsColumns forces its own
     * "value" column into a Base64 blob mode.
     */
    public static String[] getRequireBase64Columns() {
        return new String[]{};
    }

    @Override
    public Uri getBaseUri() {
        return CalendarDefinitions.URI_CALENDAR_EXTENDED_PROPERTIES;
    }

    @Override
    public String[] getIndexColumns() {
        return new String[]{"_id"};
    }

}
