/*
 * Lists the three reminder columns, pairing each upper-case name with its native provider name by
 * position, and forces no data mode.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calendar;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class RemindersColumns implements Columns {

    @Override
    public String[] getColumnNames() {
        return new String[]{"EVENT_ID", "MINUTES", "METHOD"};
    }

    @Override
    public String[] getNativeColumns() {
        return new String[]{"event_id", "minutes", "method"};
    }

    @Override
    public Map<String, Integer> getForcedDataModes() {
        // The map is empty, so neither "minutes" nor "method" has a forced mode.
        final Map<String, Integer> hashMap = new HashMap<>();
        return hashMap;
    }


}
