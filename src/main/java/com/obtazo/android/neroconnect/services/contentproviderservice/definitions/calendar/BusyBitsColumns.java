/*
 * Defines the busy-bits columns and forces Base64 blob mode on two of them. The three native names
 * are public constants, so other classes, such as BusyBits for its index, can refer to them.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calendar;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;

import java.util.HashMap;
import java.util.Map;

public class BusyBitsColumns implements Columns {

    /**
     * These are the native names. getNativeColumns returns them in the same order as the
     * upper-case names in getColumnNames, so both arrays must change together.
     */
    public static final String DAY = "day";
    public static final String BUSYBITS = "busyBits";
    public static final String ALL_DAY_COUNT = "allDayCount";

    @Override
    public String[] getColumnNames() {
        return new String[]{"DAY", "BUSYBITS", "ALL_DAY_COUNT"};
    }

    @Override
    public String[] getNativeColumns() {
        return new String[]{DAY, BUSYBITS, ALL_DAY_COUNT};
    }

    @Override
    public Map<String, Integer> getForcedDataModes() {
        final Map<String, Integer> hashMap = new HashMap<>();
        // The keys are the native constants. ALL_DAY_COUNT is left out, so it has no forced mode.
        hashMap.put(DAY, Definitions.DATA_MODE_BASE64BLOB);
        hashMap.put(BUSYBITS, Definitions.DATA_MODE_BASE64BLOB);
        return hashMap;
    }

}
