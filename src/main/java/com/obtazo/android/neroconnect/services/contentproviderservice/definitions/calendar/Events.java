/*
 * Describes the events table. It is registered as "Events" with the event columns plus the base
 * columns, points at the events content URI, indexes on "_id" and exposes deleted events as a
 * "DELETED" view. Reminders reuses the same EventsColumns in its own column set.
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

public class Events extends DatabaseDefinitionTable {

    public Events() throws ServiceException {
        super("Events", (DefinitionsHelper.append(null, new Columns[]{new EventsColumns(), new BaseColumns()})));
    }

    @Override
    public Uri getBaseUri() {
        return CalendarDefinitions.URI_CALENDAR_EVENTS;
    }

    @Override
    public String[] getIndexColumns() {
        return new String[]{"_id"};
    }

    @Override
    public Map<String, Uri> getViews() {
        // Each call builds a new single-entry map from "DELETED" to the deleted_events URI.
        final Map<String, Uri> views = new HashMap<>();
        views.put("DELETED", CalendarDefinitions.URI_CALENDAR_DELETED_EVENTS);
        return views;
    }

}
