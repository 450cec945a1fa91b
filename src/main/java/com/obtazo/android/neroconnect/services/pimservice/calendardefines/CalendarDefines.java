package com.obtazo.android.neroconnect.services.pimservice.calendardefines;

import android.net.Uri;

import com.obtazo.android.neroconnect.Globals;

import java.util.HashMap;
import java.util.Map;

/**
 * Authority and URIs of the calendar provider. Up to Android 2.1 the provider is registered as
 * "calendar", from Android 2.2 (SDK 8) on as "com.android.calendar".
 */
public class CalendarDefines
{
	private final static String AUTHORITY_ECLAIR = "calendar";
	private final static String AUTHORITY_FROYO = "com.android.calendar";

	public static String getCalendarAuthority()
	{
		return (Globals.SDK_VERSION >= 8) ? AUTHORITY_FROYO : AUTHORITY_ECLAIR;
	}

	/**
	 * All known calendar authorities, each mapped to its content URI. A new map is returned on
	 * every call, so the caller may change it.
	 */
	public static Map<String, String> getCalendarServicesSettings()
	{
		final Map<String, String> settings = new HashMap<String, String>();
		settings.put(AUTHORITY_ECLAIR, "content://" + AUTHORITY_ECLAIR);
		settings.put(AUTHORITY_FROYO, "content://" + AUTHORITY_FROYO);
		return settings;
	}

	public static class Calendars
	{
		public final static Uri CONTENT_URI = Uri.parse("content://" + getCalendarAuthority() + "/calendars");
	}
}
