/*
 * Turns server-state broadcasts into a single status bar notification. onReceive drops intents
 * without an action, and for the package named in the check it ignores them unless the app is
 * debuggable; otherwise handleServerIntents maps each known action to showing or cancelling a
 * notification through the inner Helper. Helper holds the notification manager, one fixed id and
 * the tap target, so each new state replaces the previous notification under that id. Exceptions
 * are printed and swallowed at both levels, so a bad intent never crashes the receiver.
 */
package com.obtazo.android.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.util.logging.Logger;

/**
 * <h2>Server status notification display</h2>
 * 
 * <pre>
 * Receiver for intents about the Server state. The handled intents are:
 * - com.obtazo.android.neroconnect.ACTION_INITIALZE_FAILED
 * - com.obtazo.android.neroconnect.ACTION_SERVICE_STOPPED
 * - com.obtazo.android.neroconnect.ACTION_SERVER_STARTED
 * - com.obtazo.android.neroconnect.ACTION_SERVER_STOPPED
 * - com.obtazo.android.neroconnect.ACTION_CLIENT_CONNECTED
 * 
 * Those intents represent the state of the Server for this device.
 * 
 * The related notification is shown through the inner <code>Helper</code> class.
 * </pre>
 * 
 * @see com.obtazo.android.sync.BackgroundService
 */
public class NotificationStatusReceiver extends BroadcastReceiver {
	/**
	 * Action of the activity intent that a tap on the server notification opens; handed to Helper
	 * as its activity action.
	 */
	public static final String INTENT_CONNECT_SERVER = "com.obtazo.android.sync.intent.CONNECT_SERVER";

	/**
	 * All server states share this id, so showing one state replaces the last and clearing removes
	 * whichever is shown.
	 */
	private static final int SERVER_NOTFICATION_ID = 143006467;

	private static Logger log = Logger.getLogger(NotificationStatusReceiver.class.getSimpleName());

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (action != null) {
			log.info(action + " received.");

			// this package only reacts when the build is debuggable
			if (TextUtils.equals(context.getPackageName(), "com.obtazo.android.motosync")) {
				ApplicationInfo appInfo = context.getApplicationInfo();
				if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
					return;
				}
			}

			// A failure while building or posting the notification is only printed, so the
			// broadcast still completes normally.
			try {
				handleServerIntents(context, intent, action);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void handleServerIntents(Context context, Intent intent, final String action) {
		// The broadcast action is null, so getPendingIntent always takes the activity branch with
		// INTENT_CONNECT_SERVER.
		Helper serverHelper = new Helper(context, SERVER_NOTFICATION_ID, INTENT_CONNECT_SERVER, null, R.drawable.stat_notify_sync);

		try {
			// Initialization failure gets a dismissible notification; server started and client
			// connected get ongoing ones the user can't clear; both stop actions cancel it.
			// Unknown actions fall through with no effect.
			if (action.equals("com.obtazo.android.neroconnect.ACTION_INITIALZE_FAILED")) {
				serverHelper.showFinalNotification(context, R.string.connect_status_initialization_failed,
						R.string.connect_app_name,
						R.string.connect_status_initialization_failed);
			} else if (action.equals("com.obtazo.android.neroconnect.ACTION_SERVICE_STOPPED")) {
				serverHelper.clearNotification();
			} else if (action.equals("com.obtazo.android.neroconnect.ACTION_SERVER_STARTED")) {
				serverHelper.showOngoingNotification(context, R.string.connect_status_wait_for_connection,
						R.string.connect_app_name,
						R.string.connect_status_wait_for_connection);
			} else if (action.equals("com.obtazo.android.neroconnect.ACTION_SERVER_STOPPED")) {
				serverHelper.clearNotification();
			} else if (action.equals("com.obtazo.android.neroconnect.ACTION_CLIENT_CONNECTED")) {
				serverHelper.showOngoingNotification(context, R.string.connect_status_connected,
						R.string.connect_app_name,
						R.string.connect_status_connected);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This class is used to send notifications to the native notification manager
	 */
	class Helper {
		private final NotificationManager mNotificationManager;
		private final int mId;
		private final int mIcon;
		private final String mActionActivity;
		private final String mBcastAction;
		private final Context mContext;

		/**
		 * Keeps the given context for resource lookups; id and icon apply to every notification
		 * this instance posts. When actionActivity is non-null it takes priority over bcastAction.
		 */
		Helper(Context context, int id, String actionActivity, String bcastAction, int icon) {
			mContext = context;
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mId = id;
			mActionActivity = actionActivity;
			mIcon = icon;
			mBcastAction = bcastAction;
		}

		void showOngoingNotification(Context context, String tickerText, String title, String text) {
			showNotification(context, true, tickerText, title, text);
		}

		void showFinalNotification(Context context, String tickerText, String title, String text) {
			showNotification(context, false, tickerText, title, text);
		}

		void showOngoingNotification(Context context, int tickerTextResId, int titleResId, int textResId) {
			showNotification(context, true, tickerTextResId, titleResId, textResId);
		}

		void showFinalNotification(Context context, int tickerTextResId, int titleResId, int textResId) {
			showNotification(context, false, tickerTextResId, titleResId, textResId);
		}

		/**
		 * Resolves the three resource ids through the stored context, then delegates to the string
		 * overload; the context argument is only passed on to build the pending intent.
		 */
		void showNotification(Context context, boolean isOngoing, int tickerTextResId, int titleResId, int textResId) {
			final String tickerText = mContext.getResources().getString(tickerTextResId);
			final String title = mContext.getResources().getString(titleResId);
			final String text = mContext.getResources().getString(textResId);
			showNotification(context, isOngoing, tickerText, title, text);
		}

		void showNotification(Context context, boolean isOngoing, String tickerText, String title, String text) {
			PendingIntent contentIntent = getPendingIntent(context);

			// update the notification data.
			Notification notification = new Notification(mIcon, tickerText, System.currentTimeMillis());

			// contentIntent is null when neither action is set, leaving a notification with no tap
			// target.
			notification.setLatestEventInfo(mContext, title, text, contentIntent);
			// Ongoing notifications get both ongoing and no-clear flags so clear-all leaves them;
			// final ones cancel themselves when tapped.
			if (isOngoing) {
				notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			} else {
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}
			mNotificationManager.notify(mId, notification);
		}

		/**
		 * Draws a progress bar in the custom layout instead of the standard text; it uses the same
		 * id, so it replaces the current status notification and is always ongoing.
		 */
		void showProgressNotification(Context context, String tickerText, String title, String subtitle, int progress, int maxProgress) {
			Context appContext = context.getApplicationContext();
			String pkgName = appContext.getPackageName();
			RemoteViews contentView = new RemoteViews(pkgName, R.layout.progress_notification);
			contentView.setProgressBar(R.id.progress_bar, maxProgress, progress, false);
			contentView.setImageViewResource(R.id.image, mIcon);
			contentView.setTextViewText(R.id.title, title);
			contentView.setTextViewText(R.id.subtitle, subtitle);

			PendingIntent contentIntent = getPendingIntent(context);

			Notification notification = new Notification(mIcon, tickerText, System.currentTimeMillis());

			notification.contentView = contentView;
			notification.contentIntent = contentIntent;
			notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

			mNotificationManager.notify(mId, notification);
		}

		private void clearNotification() {
			mNotificationManager.cancel(mId);
		}

		/**
		 * The activity action has priority over the broadcast action; with neither, a warning is
		 * logged and null returned. Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls
		 * for an equal intent reuse one PendingIntent and update it.
		 */
		private PendingIntent getPendingIntent(Context context) {
			Context appContext = context.getApplicationContext();
			String pkgName = appContext.getPackageName();
			PendingIntent contentIntent = null;
			if (mActionActivity != null) {
				Intent notificationIntent = new Intent(mActionActivity);
				notificationIntent.addCategory(context.getString(R.string.intentfilter_package_category));
				contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			else if (mBcastAction != null) {
				Intent notificationIntent = new Intent(mBcastAction);
				notificationIntent.addCategory(pkgName);
				contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			}
			else {
				log.warning("Can't setup notification intent.");
			}
			return contentIntent;
		}
	}
}
