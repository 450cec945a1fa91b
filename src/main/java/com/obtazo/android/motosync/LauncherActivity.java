/*
 * Entry screen that shows one dialog when created. Pressing the dialog's OK button starts the
 * app's background service by component name and closes the activity. The static startService can
 * also be called from elsewhere with any Context.
 */
package com.obtazo.android.motosync;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

/**
 * Launcher Activity.
 *
 */
public class LauncherActivity extends AccountAuthenticatorActivity
{
	private static final String LOG_TAG = LauncherActivity.class.getSimpleName();
	private static final int DIALOG_ID = 1;
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		/* Show dialog */
		showDialog(DIALOG_ID);
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// The id is not checked, so every request builds the same dialog.
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.launcher_dialog);
		dialog.setTitle(R.string.app_name);
		
		Button btn = (Button)dialog.findViewById(R.id.OKButton);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				LauncherActivity.startService( LauncherActivity.this );
				LauncherActivity.this.finish();
			}
			
		});
		
		return dialog;
	}

	/**
	 * Start the background service
	 * 
	 * @param context
	 *            Application Context
	 */
	public static void startService( Context context )
	{

		try
		{
			final String pkg = context.getPackageName();
			String className = context.getPackageName() + ".BackgroundService";
			Log.i(LOG_TAG, "Starting background service now... ");
			ComponentName comp = new ComponentName(pkg, className);
			Log.i(LOG_TAG, "component name: " + (comp == null ? null : comp.toString()));
			ComponentName service = context.startService(new Intent().setComponent(comp));
			if (service != null)
			{
				Log.i(LOG_TAG, "Service started.");
			}
			else
				Log.w(LOG_TAG, "Service not found.");
		}
		catch (SecurityException e)
		{
			Log.w(LOG_TAG, "Security exception while starting service: " + e.getMessage());
		}

	}

}
