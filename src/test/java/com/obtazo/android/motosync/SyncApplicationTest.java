package com.obtazo.android.motosync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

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

        assertEquals("com.obtazo.android.motosync", app.getPackageName());
        assertEquals("8088", prefs.getString(app.getString(R.string.libneroconnect_pref_httpPort_key), null));
        assertFalse(prefs.getBoolean(app.getString(R.string.libneroconnect_pref_enableInterfaceWiFi_key), true));
        assertNull(prefs.getString(app.getString(R.string.libneroconnect_pref_registrarHost_key), null));
    }
}
