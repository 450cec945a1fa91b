/*
 * Describes the calendar attendees table. The constructor registers it as "Attendees" with the
 * attendee columns followed by the shared base columns, and the overrides give the attendees
 * content URI and "_id" as the index column. Unlike Alerts, it does not override getViews.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calendar;

import android.net.Uri;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class Attendees extends DatabaseDefinitionTable {

    public Attendees() throws ServiceException {
        super("Attendees", (DefinitionsHelper.append(null, new Columns[]{new AttendeesColumns(), new BaseColumns()})));
    }

    @Override
    public Uri getBaseUri() {
        return CalendarDefinitions.URI_CALENDAR_ATTENDEES;
    }

    @Override
    public String[] getIndexColumns() {
        return new String[]{"_id"};
    }

}
