/*
 * Gives the three extended-property columns, with the same upper-case and native names as the
 * alert columns, and forces no data mode on them.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calendar;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class ExtendedPropertiesColumns implements Columns {

    @Override
    public Map<String, Integer> getForcedDataModes() {
        // Unlike AlertsColumns, "value" is not listed here, so it gets no Base64 blob mode.
        final Map<String, Integer> hashMap = new HashMap<>();
        return hashMap;
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{"EVENT_ID", "NAME", "VALUE"};
    }

    @Override
    public String[] getNativeColumns() {
        return new String[]{"event_id",
                "name",
                "value"};
    }
}
