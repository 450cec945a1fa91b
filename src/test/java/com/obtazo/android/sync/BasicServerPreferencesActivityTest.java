package com.obtazo.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import com.obtazo.android.neroconnect.activity.BasicServerPreferencesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasicServerPreferencesActivityTest {

    private Application app;
    private BasicServerPreferencesActivity screen;
    private EditTextPreference port;

    @Before
    public void openTheDeclaredScreen() {
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, BasicServerPreferencesActivity.class.getName());
        assertNotNull("declared", app.getPackageManager().resolveActivity(intent, 0));
        screen = Robolectric.buildActivity(BasicServerPreferencesActivity.class, intent).setup().get();
        port = (EditTextPreference) screen.findPreference(app.getString(R.string.libneroconnect_pref_httpPort_key));
    }

    private String storedPort() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(port.getKey(), null);
    }

    @Test
    public void showsTheServerSettingsAndKeepsAPortInRange() {
        assertNotNull(screen.findPreference(app.getString(R.string.libneroconnect_pref_deviceName_key)));
        port.setText("8099"); // what the entry's dialog does on OK
        assertEquals("8099", storedPort());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPortOutOfRangeGivesTheDefaultAndTheScreenShowsIt() {
        port.setText("1024");
        assertEquals(app.getString(R.string.libneroconnect_pref_httpport_default), storedPort());
        assertTrue(screen.isFinishing());
        assertEquals(BasicServerPreferencesActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
