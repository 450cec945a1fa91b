/*
 * Lists seven instance columns by upper-case and native name in matching order, and forces no data
 * mode.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calendar;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class InstancesColumns implements Columns {

    @Override
    public String[] getColumnNames() {
        return new String[]{"BEGIN", "END", "EVENT_ID", "START_DAY", "END_DAY", "START_MINUTE", "END_MINUTE"};
    }

    @Override
    public String[] getNativeColumns() {
        // The timestamps "begin" and "end" sit beside the day and minute columns. Keep this order
        // aligned with getColumnNames.
        return new String[]{"begin", "end", "event_id", "startDay", "endDay", "startMinute", "endMinute"};
    }

    @Override
    public Map<String, Integer> getForcedDataModes() {
        final Map<String, Integer> hashMap = new HashMap<>();
        return hashMap;
    }

}
