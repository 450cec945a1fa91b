/*
 * Lists the nineteen event columns twice, as upper-case names and as native provider names in the
 * same order, and forces no data mode on any of them. Reminders includes this same column set
 * alongside its own.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calendar;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class EventsColumns implements Columns {

    @Override
    public String[] getColumnNames() {
        // Position i here pairs with position i in getNativeColumns; for example, index 3
        // "EVENT_LOCATION" pairs with "eventLocation". Any insert or removal must be made in both
        // arrays at the same place.
        return new String[]{"CALENDAR_ID", "TITLE", "DESCRIPTION", "EVENT_LOCATION", "DTSTART", "DTEND",
                "ALLDAY", "EVENTSTATUS", "VISIBILITY", "TRANSPARENCY", "HAS_ALARM", "DURATION",
                "RRULE", "RDATE", "EXRULE", "EXDATE", "ORIGINAL_EVENT", "ORIGINAL_INSTANCE_TIME", "LAST_DATE"};
    }

    @Override
    public String[] getNativeColumns() {
        return new String[]{"calendar_id",
                "title",
                "description",
                "eventLocation",
                "dtstart",
                "dtend",
                "allDay",
                "eventStatus",
                "visibility",
                "transparency",
                "hasAlarm",
                "duration",
                "rrule",
                "rdate",
                "exrule",
                "exdate",
                "originalEvent",
                "originalInstanceTime",
                "lastDate"};
    }

    @Override
    public Map<String, Integer> getForcedDataModes() {
        // The map is empty, so no event column, the recurrence fields included, has a forced data
        // mode.
        final Map<String, Integer> hashMap = new HashMap<>();
        return hashMap;
    }

}
