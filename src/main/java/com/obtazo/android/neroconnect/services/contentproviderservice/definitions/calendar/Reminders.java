/*
 * Describes the reminders table, registered as "Reminders" with the reminders content URI and
 * "_id" as its index column. Its column set is built from three sources in this order: the event
 * columns, the reminder columns and the base columns.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calendar;

import android.net.Uri;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class Reminders extends DatabaseDefinitionTable {

    public Reminders() throws ServiceException {
        // Three column sets go to DefinitionsHelper.append here, against two for the other
        // calendar tables.
        super("Reminders", (DefinitionsHelper.append(null, new Columns[]{new EventsColumns(), new RemindersColumns(), new BaseColumns()})));
    }

    @Override
    public Uri getBaseUri() {
        return CalendarDefinitions.URI_CALENDAR_REMINDERS;
    }

    @Override
    public String[] getIndexColumns() {
        return new String[]{"_id"};
    }

}
