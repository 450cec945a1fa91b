package com.obtazo.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncApplicationTest {

    @Test
    public void applicationWritesItsServerSettings() {
        SyncApplication app = (SyncApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        assertEquals("8044", prefs.getString(app.getString(R.string.libneroconnect_pref_httpPort_key), null));
        assertTrue(prefs.getBoolean(app.getString(R.string.libneroconnect_pref_enableInterfaceUSBAccessory_key), false));
        assertEquals("Phone " + android.os.Build.MODEL, prefs.getString(SyncApplication.PREF_DEVICENAME, null));
        // a default from preferences_server_advanced that the application does not override
        assertEquals("300", prefs.getString(app.getString(R.string.libneroconnect_pref_scantimeout_key), null));
    }
}
