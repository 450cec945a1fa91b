/*
 * Describes the calendar alerts table for the content-provider service. The constructor registers
 * it under the name "Alerts" with the alert columns plus the shared base columns. The overrides
 * supply its content URI, "_id" as its index column and one extra view.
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

public class Alerts extends DatabaseDefinitionTable {

    public Alerts() throws ServiceException {
        // DefinitionsHelper.append is given null and an array of the two column sets, with the
        // alert columns listed before the base columns, and its result is passed up as this
        // table's columns.
        super("Alerts", (DefinitionsHelper.append(null, new Columns[]{new AlertsColumns(), new BaseColumns()})));
    }

    /**
     * Static, so callers can read the URI without building the table, whose constructor declares
     * ServiceException. getBaseUri delegates here, so both always give the same value.
     */
    public static Uri getUri() {
        return CalendarDefinitions.URI_CALENDAR_ALERTS;
    }

    @Override
    public Uri getBaseUri() {
        return getUri();
    }

    @Override
    public String[] getIndexColumns() {
        return new String[]{"_id"};
    }

    @Override
    public Map<String, Uri> getViews() {
        // Each call builds a new map keyed by view name, in which "BY_INSTANCE" maps to the
        // by_instance alerts URI.
        final Map<String, Uri> views = new HashMap<>();
        views.put("BY_INSTANCE", CalendarDefinitions.URI_CALENDAR_ALERTS_BY_INSTANCE);
        return views;
    }

}
