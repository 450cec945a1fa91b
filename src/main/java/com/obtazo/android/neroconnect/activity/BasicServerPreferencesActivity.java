/*
 * Preference screen for basic server settings that checks the HTTP port each time it changes.
 * onCreate loads the preference key from resources into a static field before inflating the XML.
 * The change listener is registered only between onResume and onPause. The static validator can be
 * called from another PreferenceActivity, but it depends on KEY_HTTP_PORT having been set by this
 * activity's onCreate.
 */
package com.obtazo.android.neroconnect.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.obtazo.android.neroconnect.R;

public class BasicServerPreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static and filled from a string resource in onCreate; it stays null before any instance has
     * been created.
     */
    public static String KEY_HTTP_PORT;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        KEY_HTTP_PORT = getString(R.string.libneroconnect_pref_httpPort_key);
        addPreferencesFromResource(R.xml.preferences_server_basic);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(KEY_HTTP_PORT)) {
            onHttpPortPreferenceChanged(sharedPreferences, this);
        }
    }
    
    public static void onHttpPortPreferenceChanged(SharedPreferences sharedPreferences, PreferenceActivity preferenceActivity) {
        String defaultHttpPort = preferenceActivity.getResources().getString(R.string.libneroconnect_pref_httpport_default);

        int httpPort;
        boolean validHttpPort = false;
        try {
            // A missing value falls back to the resource default. "8080" parses and passes. "80"
            // parses but fails the range check. "abc" throws NumberFormatException, which leaves
            // validHttpPort false.
            httpPort = Integer.parseInt(sharedPreferences.getString(KEY_HTTP_PORT, defaultHttpPort));
            // Accepted range is 1025 to 65535 inclusive.
            if ((httpPort >= 1025) && (httpPort <= 65535)) {
                validHttpPort = true;
            }
            else {
                validHttpPort = false;
            }
        } catch (NumberFormatException nfe) {
        }

        if (!validHttpPort) {
            // Writes the default through the preference's editor and commits it synchronously.
            // While the listener is registered, this fires onSharedPreferenceChanged again with
            // the default value.
            preferenceActivity.findPreference(KEY_HTTP_PORT).getEditor().putString(KEY_HTTP_PORT, defaultHttpPort).commit();
            // Restart the activity so the reset value is shown
            preferenceActivity.startActivity(preferenceActivity.getIntent());
            // Finishing after relaunching replaces the screen that still shows the rejected text
            // with one that shows the stored default.
            preferenceActivity.finish();
        }
    }
}
