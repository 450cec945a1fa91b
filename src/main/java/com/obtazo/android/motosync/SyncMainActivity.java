/*
 * Shows whether the background server is running by binding to BackgroundService while this screen
 * is in the foreground. onResume registers a broadcast receiver, binds with no auto-create flag
 * and then starts the service, and onPause undoes both, so the binding exists only between those
 * two calls. The connection callback stores the service interface in mService, and every status
 * refresh goes through updateStatus, which asks the bound service for its server status on the UI
 * thread. Tapping the content text opens a URL from resources in a viewer activity.
 */
package com.obtazo.android.motosync;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obtazo.android.neroconnect.backgroundservice.IBackgroundService;
import com.obtazo.android.neroconnect.backgroundservice.ServerController;

public class SyncMainActivity extends Activity {
	private static final String LOG_TAG = "SyncMainActivity";
	private static final Class<?> sServiceClass = BackgroundService.class;

	private TextView mContentTextView;
	private TextView mStatusTextView;

	private IBackgroundService mService;
	private boolean mIsServiceBound;

	private ComponentName mServiceComponent;

	/**
	 * Because binding uses flag 0, this callback only fires once the service has been created by
	 * the start request in bindAndStartService.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			Log.i(LOG_TAG, "Background service connected");

			try {
				boundService(binder);
			} catch (RemoteException e) {
				Log.w(LOG_TAG, e.getMessage());
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			Log.i(LOG_TAG, "Background service disconnected");

			// mIsServiceBound stays true here, so the status check takes its service-unavailable
			// branch and shows disconnected until the service reconnects.
			mService = null;

			updateStatus();
		}
	};

	private Runnable mUpdateStatusRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(LOG_TAG, "Updating status message");

			if (isServerRunningAndActive()) {
				mStatusTextView.setText(R.string.status_connected);
			} else {
				mStatusTextView.setText(R.string.status_disconnected);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be requested before setContentView, while the title layout can only be installed
		// afterwards and only when the feature was granted.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_syncmain);

		if (customTitleSupported)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);

		mContentTextView = (TextView) findViewById(R.id.text_content);
		mContentTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A missing viewer is only logged, so on a device with nothing to open this
					// URL the tap does nothing.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_url_motorola)));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.w(LOG_TAG, e.getMessage());
				}
			}
		});

		mStatusTextView = (TextView) findViewById(R.id.text_status);

		mServiceComponent = new ComponentName(this, sServiceClass);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Make sure we're connected.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obtazo.android.neroconnect.ACTION_INITIALZE_FAILED");
		filter.addAction("com.obtazo.android.neroconnect.ACTION_SERVER_STATE_CHANGED");
		filter.addAction("com.obtazo.android.neroconnect.ACTION_SERVER_INACTIVE");

		filter.addAction("com.obtazo.android.neroconnect.ACTION_SERVICE_STARTED");
		filter.addAction("com.obtazo.android.neroconnect.ACTION_SERVICE_STOPPED");

		filter.addAction("com.obtazo.android.neroconnect.ACTION_SERVER_RESTART");
		filter.addAction("com.obtazo.android.neroconnect.ACTION_SERVER_FAILED");
		filter.addAction("com.obtazo.android.neroconnect.ACTION_SERVER_TIMEOUT");

		filter.addCategory(getApplicationContext().getPackageName());
		registerReceiver(mConnectServiceBroadcastReceiver, filter);

		// Binding comes before starting: with flag 0 the bind request waits until the service
		// exists, and the start then creates it so the pending connection is delivered.
		bindAndStartService();

		// The binder has not arrived yet at this point, so this first shows disconnected;
		// boundService refreshes again once the connection is made.
		updateStatus();
	}

	@Override
	protected void onPause() {
		// Undoes what onResume set up, so each resume begins from an unregistered, unbound state.
		unregisterReceiver(mConnectServiceBroadcastReceiver);

		try {
			unbindService();
		} catch (RemoteException e) {
			// Ignore.
		}

		super.onPause();
	}

	private BroadcastReceiver mConnectServiceBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every matched action is logged, but only initialization failure, service start,
			// service stop and server state change trigger a status refresh.
			if (intent.getAction() != null) {
				Log.i(LOG_TAG, intent.getAction() + " received.");
				if (intent.getAction().equals("com.obtazo.android.neroconnect.ACTION_INITIALZE_FAILED")) {
					// Restore UI state.
					updateStatus();
				} else if (intent.getAction().equals("com.obtazo.android.neroconnect.ACTION_SERVICE_STARTED")) {
					// Restore UI state.
					updateStatus();
				} else if (intent.getAction().equals("com.obtazo.android.neroconnect.ACTION_SERVICE_STOPPED")) {
					// Restore UI state.
					updateStatus();
				} else if (intent.getAction().equals("com.obtazo.android.neroconnect.ACTION_SERVER_STATE_CHANGED")) {
					// Restore UI state.
					updateStatus();
				}
			}
		}
	};

	private void updateStatus() {
		// Routed through runOnUiThread so the status view is only touched on the UI thread,
		// whichever callback asks for the refresh.
		runOnUiThread(mUpdateStatusRunnable);
	}

	private boolean isServerRunningAndActive() {
		boolean isRunningAndActive = false;

		if (!mIsServiceBound) {
			Log.i(LOG_TAG, "Service not bound.");
		} else if (mService == null) {
			Log.w(LOG_TAG, "Service unavailable.");
		} else {
			try {
				int status = mService.getRestServerStatus();
				// Connected means any status that ServerController does not classify as stopped; a
				// failed remote call leaves the result false.
				boolean isStopped = ServerController.isStopped(status);

				isRunningAndActive = !isStopped;
			} catch (RemoteException e) {
				Log.w(LOG_TAG, String.valueOf(e.getMessage()));
			}
		}

		return isRunningAndActive;
	}

	private void bindAndStartService() {
		// The bind check and the start run under the activity lock so stopService cannot
		// interleave between them.
		synchronized (this) {
			if (bindService()) {
				Log.i(LOG_TAG, "Starting background service...");

				startService(new Intent().setComponent(mServiceComponent));
			}
		}
	}

	@SuppressWarnings("unused")
	private void stopService() {
		synchronized (this) {
			Log.i(LOG_TAG, "Stopping background service...");

			stopService(new Intent().setComponent(mServiceComponent));
		}
	}

	public boolean bindService() {
		if (!mIsServiceBound) {
			Log.i(LOG_TAG, "Binding background service to activity...");

			// True means the system accepted the bind request, not that the connection exists;
			// mService stays null until onServiceConnected, and later calls skip rebinding while
			// this is true.
			mIsServiceBound = bindService(new Intent(SyncMainActivity.this, sServiceClass), mConnection, 0);
		}

		return mIsServiceBound;
	}

	public void boundService(IBinder binder) throws RemoteException {
		mService = IBackgroundService.Stub.asInterface(binder);

		Log.i(LOG_TAG, "Background service bound to activity");

		updateStatus();
	}

	public void unbindService() throws RemoteException {
		if (mIsServiceBound) {
			Log.i(LOG_TAG, "Unbinding background service...");

			unbindService(mConnection);

			// Both fields are cleared so the status check reports not bound and bindService binds
			// afresh on the next resume.
			mIsServiceBound = false;

			mService = null;

			Log.i(LOG_TAG, "Background service unbound from activity");
		}
	}
}
