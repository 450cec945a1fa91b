package com.obtazo.android.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;

/**
 * Displays a EULA ("End User License Agreement") that the user has to accept
 * before using the application. Your application should call
 * {@link Eula#show(android.app.Activity)} in the onCreate() method of the first
 * activity. If the user accepts the EULA, it will never be shown again. If the
 * user refuses, {@link android.app.Activity#finish()} is invoked on your
 * activity.
 */
public class Eula {
	
	private static final String LOG_TAG = Eula.class.getSimpleName();
	
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";
	
	private static final String PREFERENCES_EULA = "eula";
	
	public interface OnEulaResultListener {
		void onEulaAgreed();
		
		void onEulaDeclined();
	}
	
	/**
	 * Displays the EULA if necessary. This method should be called from the
	 * onCreate() method of your main Activity.
	 * 
	 * @param activity
	 *            The Activity to finish if the user declines the EULA.
	 * @return Whether the user has agreed already.
	 */
	public static boolean show(final Activity activity) {
		
		final SharedPreferences eula = activity.getSharedPreferences(
			PREFERENCES_EULA,
			Context.MODE_PRIVATE);
		
		// The cast requires the Application to implement DeviceSupport. The device check runs
		// before the stored flag, so an unsupported device is blocked even after an earlier
		// acceptance.
		DeviceSupport appDevice = (DeviceSupport) activity.getApplication();
		if (!appDevice.isSupportedAndroidDevice()) {
			Log.e(LOG_TAG, "Your device is not supported by this software.");
			
			new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(R.string.txt_device_not_supported)
				.setCancelable(true)
				.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						activity.finish();
					}
				})
				.setNegativeButton(android.R.string.cancel, new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.show();
			
			// Returns false so the caller does not proceed. The activity finishes only when the
			// dialog is cancelled or dismissed with Cancel.
			return false;
		}
		
		// The flag defaults to false when it was never stored.
		if (eula.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
			return true;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.app_eula_title);
		
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.btn_accept, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				accept(eula);
				if (activity instanceof OnEulaResultListener) {
					((OnEulaResultListener) activity).onEulaAgreed();
				}
			}
		});
		builder.setNegativeButton(R.string.btn_decline, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				decline(activity);
				
				if (activity instanceof OnEulaResultListener) {
					((OnEulaResultListener) activity).onEulaDeclined();
				}
			}
		});
		// Cancelling with Back finishes the activity like Decline, but it does not notify
		// OnEulaResultListener.
		builder.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				decline(activity);
			}
		});
		
		// Optional manifest meta-data. When it is missing, empty or unreadable, the full text is
		// shown; otherwise a checkbox with the link is shown.
		String webUri = null;
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(
				activity.getPackageName(),
				PackageManager.GET_META_DATA);
			if ((appInfo != null) && (appInfo.metaData != null)) {
				webUri = appInfo.metaData.getString("com.obtazo.android.sync.eula_link");
			}
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		// The dialog is created before the checkbox listener is attached, so the listener can
		// reach the dialog's positive button.
		final AlertDialog alertDialog = builder.create();
		LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.web_eula_dialog, null);
		
		final CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				b.setEnabled(isChecked);
			}
		});
		
		if (TextUtils.isEmpty(webUri)) {
			// Display the full eula
			alertDialog.setMessage(readEula(activity));
		} else {
			// Display a checkbox with an EULA link
			alertDialog.setMessage(null);
			// {0} is used both as the link target and as the visible link text.
			String link = MessageFormat.format("<br><a href=\"{0}\">{0}</a>", webUri);
			String inString = activity.getString(R.string.accept_eula_with_link);
			
			cb.setText(Html.fromHtml(new StringBuffer(inString).append("<br>").append(
				link).toString()));
			
			final String WebUri = webUri;
			// A long press on the checkbox opens the link with ACTION_VIEW. Returning false leaves
			// the long click unconsumed.
			cb.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WebUri));
					activity.startActivity(intent);
					return false;
				}
			});
			alertDialog.setView(view);
		}
		
		alertDialog.show();
		
		// getButton() only returns the button once the dialog is shown. Since unchecking an
		// already unchecked box fires no listener, the Accept button is disabled explicitly here.
		if (!TextUtils.isEmpty(webUri)) {
			cb.setChecked(false);
			Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			b.setEnabled(false);
		}
		
		// The EULA is still pending here. The result arrives later through the buttons or
		// OnEulaResultListener.
		return false;
	}
	
	/**
	 * Returns true if the user accepted the EULA in the past.
	 * 
	 * @param context
	 */
	public static boolean isAccepted(Context context) {
		SharedPreferences eula = context.getSharedPreferences(PREFERENCES_EULA,
			Context.MODE_PRIVATE);
		
		return eula.getBoolean(PREFERENCE_EULA_ACCEPTED, false);
	}
	
	/**
	 * Stores the EULA as being accepted in the shared preferences.
	 * 
	 * @param eula
	 *            The shared preferences.
	 */
	private static void accept(SharedPreferences eula) {
		// commit() writes synchronously, so the flag is stored before onEulaAgreed() runs.
		eula.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
	}
	
	/** Finishes the given activity. */
	private static void decline(Activity activity) {
		activity.finish();
	}
	
	/** Reads the EULA from an application resource. */
	private static CharSequence readEula(Activity activity) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(activity.getResources().openRawResource(
				R.raw.eula)));
			String line;
			StringBuilder buffer = new StringBuilder();
			// readLine() strips line endings, so each line gets '\n' back. Any IOException
			// discards partial text and returns "".
			while ((line = in.readLine()) != null)
				buffer.append(line).append('\n');
			return buffer;
		} catch (IOException e) {
			return "";
		} finally {
			closeStream(in);
		}
	}
	
	/**
	 * Close failures are swallowed so they cannot replace the value already being returned.
	 */
	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// Ignore
			}
		}
	}
	
}
