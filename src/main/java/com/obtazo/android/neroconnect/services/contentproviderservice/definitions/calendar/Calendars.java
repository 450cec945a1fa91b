/*
 * Describes the calendars table. The constructor registers it as "Calendars" with the calendar
 * columns and the shared base columns. getBaseUri points at the calendars content URI, "_id" is
 * the index column, and getViews adds a "LIVE" view whose URI carries the update=1 query.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calendar;

import android.net.Uri;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;

public class Calendars extends DatabaseDefinitionTable {

    public Calendars() throws ServiceException {
        super("Calendars", (DefinitionsHelper.append(null, new Columns[]{new CalendarsColumns(), new BaseColumns()})));
    }

    @Override
    public Uri getBaseUri() {
        return CalendarDefinitions.URI_CALENDAR_CALENDARS;
    }

    @Override
    public String[] getIndexColumns() {
        return new String[]{"_id"};
    }

    @Override
    public Map<String, Uri> getViews() {
        // Built anew on each call, so a caller that changes the returned map does not affect later
        // calls.
        final Map<String, Uri> views = new HashMap<>();
        views.put("LIVE", CalendarDefinitions.URI_CALENDAR_LIVE_CALENDARS);
        return views;
    }

}
