/*
 * Names the three alert columns, pairing each upper-case name with the provider's native column
 * name at the same index, and forces one of them into a Base64 blob data mode.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calendar;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;

import java.util.HashMap;
import java.util.Map;

public class AlertsColumns implements Columns {

    @Override
    public String[] getColumnNames() {
        return new String[]{"EVENT_ID", "NAME", "VALUE"};
    }

    @Override
    public String[] getNativeColumns() {
        return new String[]{"event_id", "name", "value"};
    }

    @Override
    public Map<String, Integer> getForcedDataModes() {
        final Map<String, Integer> hashMap = new HashMap<>();
        // The key is the native name "value", not the upper-case "VALUE"; no other alert column is
        // listed.
        hashMap.put("value", Definitions.DATA_MODE_BASE64BLOB);
        return hashMap;
    }

}
