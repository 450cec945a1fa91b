package com.obtazo.android.common.update;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obtazo.android.common.NeroLinkGenerator;
import com.obtazo.android.common.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Service for checking application updates on Nero XML service.
 * 
 *
 */
public class UpdaterService extends IntentService {

	/** Interval of milliseconds between standard auto-update check */
	private static final long CHECK_THRESHOLD_IN_MS = 7L * 24 * 3600 * 1000;

	/** Timeout in milliseconds of connection and socket */
	private static final int TIMEOUT_IN_MS = 90 * 1000;

	/** Notification ID */
	private static final int NOTIFICATION_ID = 82195276;

	private static final String PACKAGE_NAME_MARKET = "com.android.vending";

	// common strings for intent names
	private static final String _PACKAGE = UpdaterService.class.getPackage().getName();
	/**
	 * Names derive from this package, e.g. ACTION_CHECK_UPDATES is
	 * "com.obtazo.android.common.update.action.CHECK_UPDATES", which preference intents must match
	 * exactly.
	 */
	private static final String _ACTION = UpdaterService._PACKAGE + ".action";
	private static final String _EXTRA = UpdaterService._PACKAGE + ".extra";

	// update related actions
	public static final String ACTION_CHECK_UPDATES = UpdaterService._ACTION + ".CHECK_UPDATES";

	// update related extras
	/** Extra flag to enable automatic update check (flag is by default on) */
	public static final String EXTRA_AUTO_UPDATE = UpdaterService._EXTRA + ".AUTO_UPDATE";
	/** Optional extra for receiving asynchronous feedback */
	public static final String EXTRA_RESULT_RECEIVER = UpdaterService._EXTRA + ".RESULT_RECEIVER";

	private static final String LOG_TAG = UpdaterService.class.getSimpleName();

	/** Handler for posting output messages defined within UI thread */
	private Handler mHandlerUi = null;

	public UpdaterService() {
		super(UpdaterService.LOG_TAG);
	}

	@Override
	public void onCreate() {
		Log.v(UpdaterService.LOG_TAG, "onCreate() called");
		super.onCreate();
		// onCreate runs on the main thread, so this Handler posts there; onHandleIntent runs on a
		// worker thread and must not show toasts directly.
		mHandlerUi = new Handler();
	}

	@Override
	public void onDestroy() {
		Log.v(UpdaterService.LOG_TAG, "onDestroy() called");
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.v(UpdaterService.LOG_TAG, "Received " + intent);
		if (UpdaterService.ACTION_CHECK_UPDATES.equals(intent.getAction())) {
			// Null when the starter supplied no receiver; then no result is sent.
			ResultReceiver receiver = intent.getParcelableExtra(UpdaterService.EXTRA_RESULT_RECEIVER);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

			// default is auto update
			// auto update check allows check in intervals
			// auto update check is disabled depending on network and settings
			boolean isAutoUpdate = intent.getBooleanExtra(UpdaterService.EXTRA_AUTO_UPDATE, true);
			if (isAutoUpdate) {
				String defaultValueText = getString(R.string.pref_update_auto_default);
				boolean defaultValue = Boolean.parseBoolean(defaultValueText);
				boolean autoUpdateEnabled = prefs.getBoolean(getString(R.string.pref_update_auto_key), defaultValue);
				// global pref auto update on/off check
				if (!autoUpdateEnabled) {
					Log.i(UpdaterService.LOG_TAG, "Auto update not enabled");
					return;
				}
				// time check - break if last check is less than 7 days
				long lastDate = prefs.getLong(getString(R.string.pref_update_lastdate_key), 0);
				// The threshold is 7 × 24 × 3600 × 1000 = 604,800,000 ms; a check exactly one week
				// old proceeds.
				if (((System.currentTimeMillis() - lastDate) < UpdaterService.CHECK_THRESHOLD_IN_MS)) {
					Log.i(UpdaterService.LOG_TAG, "Last update check was less a week");
					return;
				}
				// network connection properties
				ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
				// Network and roaming are checked for automatic runs only; manual checks ignore
				// them.
				if ((netInfo == null) || netInfo.isRoaming()) {
					Log.i(UpdaterService.LOG_TAG, "No network or roaming");
					return;
				}
			}
			// update check now!
			XmlApplication xmlApp = null;
			// Failure messages are shown only for manual checks, keeping automatic runs silent.
			Map<String, XmlApplication> xmlApps = downloadApplicationInfo(!isAutoUpdate);
			if (xmlApps != null) {
				xmlApp = xmlApps.get(getPackageName());
				// The timestamp advances whenever a feed was parsed, even one without this
				// package; a failed download leaves it unchanged, so the next automatic run
				// retries.
				prefs.edit().putLong(getString(R.string.pref_update_lastdate_key), System.currentTimeMillis()).commit();
			}
			// proceed update if running version is older
			if (xmlApp != null) {
				proceedApplication(xmlApp, !isAutoUpdate);
			}
			// publish result and done
			if (receiver != null) {
				// A manual run always gets here, whatever the outcome, so the caller can re-enable
				// its UI.
				receiver.send(0, null);
			}
		}
	}

	/**
	 * Proceed information of one application. Here the information is read and decided what
	 * to do next.
	 * 
	 * @param xmlApp Parsed XML information about the updating application.
	 * @param showMessages Shows messages in case of failures.
	 */
	private void proceedApplication(XmlApplication xmlApp, boolean showMessages) {
		PackageInfo pkgInfo = getCurrentPackageInfo();
		// Only a strictly newer version code leads to a notification; an equal code counts as up
		// to date.
		if (pkgInfo.versionCode < xmlApp.getVersionCode()) {
			// Link to given update website
			Uri uriInstall = xmlApp.getLinkAlternate(); // website address
			// Link if market provider is available is higher priority
			if (hasMarket() && (xmlApp.getLinkMarket() != null)) {
				uriInstall = xmlApp.getLinkMarket(); // android market install link
			}
			// set or update notification information
			if (uriInstall != null) {
				String strTitle = getString(R.string.notification_update_title, getString(R.string.app_name));
				String strText = getString(R.string.notification_update_text, getString(R.string.app_name));
				Notification notify = new Notification(R.drawable.app_icon, strTitle, System.currentTimeMillis());
				Intent intentUpdate = new Intent(Intent.ACTION_VIEW, uriInstall);
				// Needed to start an activity from a service context when the notification is
				// tapped.
				intentUpdate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intentUpdate, 0);
				notify.setLatestEventInfo(this, strTitle, strText, contentIntent);
				notify.flags |= Notification.FLAG_AUTO_CANCEL;
				NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// A fixed ID keeps at most one update notification; cancelling first replaces any
				// older one.
				notifyMgr.cancel(UpdaterService.NOTIFICATION_ID);
				notifyMgr.notify(UpdaterService.NOTIFICATION_ID, notify);
			}
		} else if (showMessages) {
			showToast(R.string.msg_update_uptodate);
		}
	}

	/**
	 * Download application information from XML service.
	 * 
	 * @param showMessages Shows messages in case of failures.
	 * @return Map with package name and its application object. May return null values in case of failures (network, parser, etc.).
	 */
	private Map<String, XmlApplication> downloadApplicationInfo(boolean showMessages) {
		Map<String, XmlApplication> xmlApps = null;
		Uri uriWeb = NeroLinkGenerator.createLinkForResId(this, R.integer.nerolink_topicid_update_info);
		URLConnection urlConnection = null;
		URL urlWeb = null;
		if (uriWeb != null) {
			try {
				urlWeb = new URL(uriWeb.toString());
				urlConnection = urlWeb.openConnection();
			} catch (MalformedURLException e) {
				Log.e(UpdaterService.LOG_TAG, "Invalid URI " + uriWeb, e);
			} catch (IOException e) {
				Log.e(UpdaterService.LOG_TAG, "Could not download URI " + uriWeb, e);
			}
		}
		InputStream inputResponse = null;
		try {
			if (urlConnection != null) {
				Log.d(UpdaterService.LOG_TAG, "Download feed " + uriWeb);
				// activate connection
				urlConnection.setConnectTimeout(UpdaterService.TIMEOUT_IN_MS);
				urlConnection.setReadTimeout(UpdaterService.TIMEOUT_IN_MS);
				// Reading the headers forces the request and any redirects before getURL() is
				// inspected.
				urlConnection.getHeaderFields(); // activates the connection
				// HTTP redirects may change the protocol (e.g. from HTTP to HTTPS)
				URL urlCurrent = urlConnection.getURL();
				if ((urlCurrent != null) && !TextUtils.equals(urlWeb.getProtocol(), urlCurrent.getProtocol())) {
					// create new connection based on the URL after the connection attempt
					// the URL was changed by the redirection process
					urlConnection = urlConnection.getURL().openConnection();
				}
				inputResponse = new BufferedInputStream(urlConnection.getInputStream());
			}
			if (inputResponse != null) {
				try {
					xmlApps = XmlParser.parseVersionInfo(inputResponse);
				} finally {
					inputResponse.close();
				}
			}
		} catch (SocketException e) {
			Log.i(UpdaterService.LOG_TAG, "Could not process feed response from " + uriWeb + " Cause: " + e.getMessage());
			if (showMessages) {
				showToast(R.string.msg_update_error);
			}
		} catch (IOException e) {
			Log.e(UpdaterService.LOG_TAG, "Could not process feed response from " + uriWeb, e);
			if (showMessages) {
				showToast(R.string.msg_update_error);
			}
		} finally {
			// release the connection
			if ((urlConnection != null) && (urlConnection instanceof HttpURLConnection)) {
				HttpURLConnection httpUrlConn = (HttpURLConnection) urlConnection;
				httpUrlConn.disconnect();
			}
		}
		return xmlApps;
	}

	/** Returns the package information about this application. */
	private PackageInfo getCurrentPackageInfo() {
		PackageInfo result = null;
		try {
			result = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(UpdaterService.LOG_TAG, "Did not found package info for myself", e);
		}
		return result;
	}

	/** Returns whereas the Android Market is available or not. */
	private boolean hasMarket() {
		boolean result = false;
		try {
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(UpdaterService.PACKAGE_NAME_MARKET, 0);
			if (pkgInfo != null) {
				result = true;
			} else {
				result = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.v(UpdaterService.LOG_TAG, "Market not found on system");
		}
		return result;
	}

	/**
	 * Helper method for displaying a toast message.<br> This method posts its
	 * action to the message queue of the main thread.<br> <b>Do not use this
	 * for debug messages!</b>
	 *
	 * @param idResString Id of string-resource to show to the user.
	 */
	private void showToast(int idResString) {
		// Toasts need a thread with a looper, so they are posted to the main thread instead of the
		// worker.
		mHandlerUi.post(new Runnable() {
			public void run() {
				Toast.makeText(UpdaterService.this, idResString, Toast.LENGTH_LONG).show();
			}
		});
	}

}
