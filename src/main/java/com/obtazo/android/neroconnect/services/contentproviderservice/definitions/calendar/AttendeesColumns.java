/*
 * Maps six attendee columns from upper-case names to native provider names, pairing them by index,
 * and forces no data mode on any of them.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calendar;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class AttendeesColumns implements Columns {

    @Override
    public String[] getColumnNames() {
        return new String[]{"EVENT_ID", "ATTENDEE_NAME", "ATTENDEE_MAIL", "ATTENDEE_RELATIONSHIP", "ATTENDEE_TYPE", "ATTENDEE_STATUS"};
    }

    @Override
    public String[] getNativeColumns() {
        return new String[]{"event_id", "attendeeName", "attendeeEmail", "attendeeRelationship", "attendeeType", "attendeeStatus"};
    }

    @Override
    public Map<String, Integer> getForcedDataModes() {
        // Returns a fresh empty map, so no attendee column has a forced data mode.
        final Map<String, Integer> hashMap = new HashMap<>();
        return hashMap;
    }

}
