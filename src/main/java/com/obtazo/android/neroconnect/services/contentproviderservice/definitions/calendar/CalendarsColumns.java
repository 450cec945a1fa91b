/*
 * Lists six calendar columns by upper-case name and, at the same positions, by native provider
 * name, and forces no data mode.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calendar;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class CalendarsColumns implements Columns {

    @Override
    public String[] getColumnNames() {
        return new String[]{"NAME", "DISPLAY_NAME", "HIDDEN", "ACCESS_LEVEL", "LOCATION", "OWNER_ACCOUNT"};
    }

    @Override
    public String[] getNativeColumns() {
        // The native names mix camelCase and snake_case, e.g. "displayName" next to
        // "access_level", and must be kept exactly as written.
        return new String[]{"name", "displayName", "hidden", "access_level", "location", "ownerAccount"};
    }

    @Override
    public Map<String, Integer> getForcedDataModes() {
        final Map<String, Integer> hashMap = new HashMap<>();
        return hashMap;
    }

}
