/*
 * Starts the background service whenever this receiver gets a broadcast, and logs the action and
 * whether the service was found.
 */
package com.obtazo.android.motosync;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnBootReceiver extends BroadcastReceiver
{
	private static String LOG_TAG = OnBootReceiver.class.getSimpleName();

  @Override
	public void onReceive(Context context, Intent intent)
	{
		// The action is only logged; any intent delivered here triggers the start.
		final String action = intent.getAction();

		Log.i(LOG_TAG, "Received event:" + action );

		try
		{
			final String pkg = context.getPackageName();
			// Uses BackgroundService's real class name rather than a name built from the package,
			// unlike LauncherActivity.startService.
			String className = BackgroundService.class.getName();
			Log.i(LOG_TAG, "Starting background service now... ");
			ComponentName comp = new ComponentName(pkg, className);
			Log.i(LOG_TAG, "component name: " + (comp == null ? null : comp.toString()));
			ComponentName service = context.startService(new Intent().setComponent(comp));
			if (service != null)
				Log.i(LOG_TAG, "Service started.");
			else
				Log.w(LOG_TAG, "Service not found.");
		}
		catch (SecurityException e)
		{
			Log.w(LOG_TAG, "Security exception while starting service: " + e.getMessage());
		}
	}
}
