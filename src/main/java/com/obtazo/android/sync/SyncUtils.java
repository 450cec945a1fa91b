/*
 * Starts the BackgroundService by explicit component name and logs whether the system found it; a
 * missing service or a SecurityException only produces a warning.
 */
package com.obtazo.android.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class SyncUtils
{
	private static final String LOG_TAG = "com.obtazo.SyncUtils";

	/**
	 * Starts the application's BackgroundService explicitly by its component name.
	 * 
	 * @param context
	 *            Context used to start the service.
	 */
	public static void startService(Context context)
	{
		try
		{
			String packageName = context.getPackageName();
			// The class name is built from the runtime package, e.g. package a.b gives
			// a.b.BackgroundService, so it resolves only if a service of that name exists there.
			String serviceName = context.getPackageName() + ".BackgroundService";

			Log.i(LOG_TAG, "Starting background service now... ");

			ComponentName comp = new ComponentName(packageName, serviceName);

			Log.i(LOG_TAG, "component name: " + (comp==null ? null : comp.toString()));

			// startService returns null when no matching service exists; that case is logged as
			// not found rather than thrown.
			ComponentName serviceStarted = context.startService( new Intent().setComponent(comp) );

			if (serviceStarted != null)
			{
				Log.i(LOG_TAG, "Service started.");
			}
			else
			{
				Log.w(LOG_TAG, "Service not found.");
			}
		}
		catch (SecurityException e)
		{
			Log.w(LOG_TAG, "Security exception while starting service: " + e.getMessage());
		}
	}

}
