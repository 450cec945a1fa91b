/*
 * Describes the calendar busy-bits table, which the constructor registers as "BusyBits" with the
 * busy-bits and base columns. Its index column is the day column rather than "_id". Its base URI
 * ends in "/when", and it supplies default URI parameters computed from the current time as a
 * "start/end" pair of Julian days.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calendar;

import android.net.Uri;
import android.text.format.Time;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.util.Date;

public class BusyBits extends DatabaseDefinitionTable {

    public BusyBits() throws ServiceException {
        super("BusyBits", (DefinitionsHelper.append(null, new Columns[]{new BusyBitsColumns(), new BaseColumns()})));
    }

    @Override
    public Uri getBaseUri() {
        return CalendarDefinitions.URI_CALENDAR_BUSYBITS;
    }

    @Override
    public String[] getIndexColumns() {
        // Uses the shared constant, so the index stays in step with the native name listed in
        // BusyBitsColumns.
        return new String[]{BusyBitsColumns.DAY};
    }

    // Julian day range starting today and spanning 3650 days
    @Override
    public String getDefaultUriParams() {
        // Takes the Julian day of the current instant with a zero GMT offset, so the day is
        // counted in UTC. For example, if this gives 2460000, the method returns
        // "2460000/2463650".
        final int day = Time.getJulianDay(new Date().getTime(), 0L);
        return day + "/" + (day + 3650);
    }

}
