/*
 * Groups the calendar tables into one database definition. It holds the calendar provider content
 * URIs read by the table classes in this package, lists the eight table classes, and gives
 * "Calendar" as the prefix. Each table returns one of these URIs from getBaseUri. Alerts,
 * Calendars and Events also expose extra URIs as named views.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calendar;

import android.net.Uri;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinition;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class CalendarDefinitions extends DatabaseDefinition {

    protected final static Uri URI_CALENDAR_CALENDARS = Uri.parse("content://calendar/calendars");
    /**
     * Same path as the calendars URI plus the query "update=1"; Calendars exposes it as the "LIVE"
     * view.
     */
    protected final static Uri URI_CALENDAR_LIVE_CALENDARS = Uri.parse("content://calendar/calendars?update=1");
    protected final static Uri URI_CALENDAR_EVENTS = Uri.parse("content://calendar/events");
    protected final static Uri URI_CALENDAR_DELETED_EVENTS = Uri.parse("content://calendar/deleted_events");
    protected final static Uri URI_CALENDAR_ATTENDEES = Uri.parse("content://calendar/attendees");
    /**
     * This URI and the busybits URI both end in "/when". Their tables, Instances and BusyBits, are
     * the two that override getDefaultUriParams with a "start/end" pair.
     */
    protected final static Uri URI_CALENDAR_INSTANCES = Uri.parse("content://calendar/instances/when");
    protected final static Uri URI_CALENDAR_BUSYBITS = Uri.parse("content://calendar/busybits/when");
    protected final static Uri URI_CALENDAR_REMINDERS = Uri.parse("content://calendar/reminders");
    protected final static Uri URI_CALENDAR_ALERTS = Uri.parse("content://calendar/calendar_alerts");
    protected final static Uri URI_CALENDAR_ALERTS_BY_INSTANCE = Uri.parse("content://calendar/calendar_alerts/by_instance");
    protected final static Uri URI_CALENDAR_EXTENDED_PROPERTIES = Uri.parse("content://calendar/extendedproperties");

    public CalendarDefinitions() throws ServiceException {
    }

    @Override
    protected Class<?>[] getTableDefinitionClasses() {
        // Each listed class has a public no-argument constructor that declares ServiceException.
        return new Class<?>[]{Calendars.class,
                Events.class, Attendees.class, Instances.class, BusyBits.class, Reminders.class, Alerts.class, ExtendedProperties.class};
    }

    @Override
    public String getPrefix() {
        return "Calendar";
    }

}
