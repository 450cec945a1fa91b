package com.obtazo.android.common.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.Preference;

/**
 * Listens the preference item clicks of the updater.<br>
 * Preference should be declared with:
 * 
 * <pre>
 * &lt;Preference android:key=&quot;@string/pref_update_now_key&quot;
 *     android:persistent=&quot;true&quot; android:title=&quot;@string/pref_update_now_title&quot; &gt;
 *     &lt;intent android:action=&quot;com.obtazo.android.common.update.action.CHECK_UPDATES&quot;
 *         android:targetClass=&quot;com.obtazo.android.common.update.UpdaterService&quot;
 *         android:targetPackage=&quot;com.obtazo.xyz&quot; /&gt;
 * &lt;/Preference&gt;
 * </pre>
 *
 */
public class UpdatePrefClickListener implements Preference.OnPreferenceClickListener {

	public boolean onPreferenceClick(Preference preference) {
		Context context = preference.getContext();
		preference.setEnabled(false); // prevent double-checking until the result is received
		// The Handler binds to the thread handling the click, so the preference is re-enabled on
		// that thread once the service sends its result.
		ResultReceiver receiver = new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				preference.setEnabled(true);
			}
		};
		Intent intentUpdate = new Intent(UpdaterService.ACTION_CHECK_UPDATES, null, context, UpdaterService.class);
		// False skips the auto-update setting, the weekly interval and the network checks, so the
		// service always reaches the point where it sends the result.
		intentUpdate.putExtra(UpdaterService.EXTRA_AUTO_UPDATE, false);
		intentUpdate.putExtra(UpdaterService.EXTRA_RESULT_RECEIVER, receiver);
		context.startService(intentUpdate);
		return true;
	}

}
