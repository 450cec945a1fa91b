/*
 * Describes the event instances table. It is registered as "Instances" with the instance columns
 * and base columns, points at the instances "/when" URI and indexes on "_id". It also supplies
 * default URI parameters that run from the current time upward.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calendar;

import android.net.Uri;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.util.Date;

public class Instances extends DatabaseDefinitionTable {

    public Instances() throws ServiceException {
        super("Instances", (DefinitionsHelper.append(null, new Columns[]{new InstancesColumns(), new BaseColumns()})));
    }

    @Override
    public Uri getBaseUri() {
        return CalendarDefinitions.URI_CALENDAR_INSTANCES;
    }

    // Time range from now without an upper bound
    @Override
    public String getDefaultUriParams() {
        // Uses epoch milliseconds, unlike BusyBits, which uses Julian days. For example, now =
        // 1000 yields "1000/9223372036854775807", the upper value being Long.MAX_VALUE.
        final long now = new Date().getTime();
        return now + "/" + Long.MAX_VALUE;
    }

    @Override
    public String[] getIndexColumns() {
        return new String[]{"_id"};
    }

}
