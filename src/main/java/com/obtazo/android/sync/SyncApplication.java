/*
 * Sets up the app's shared preferences every time the process starts. onCreate stores a
 * model-based device name if none exists, fills defaults from three preference XML files without
 * touching stored values, then overwrites timeouts, interface switches and the HTTP port on each
 * start; non-debuggable builds also get registrar and proxy settings reset. One final commit
 * writes these overrides. Every device is reported as supported.
 */
package com.obtazo.android.sync;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.obtazo.android.common.ui.DeviceSupport;

public class SyncApplication extends Application implements DeviceSupport
{
    /**
     * Key of the device name preference, read from resources in onCreate; it stays null until
     * onCreate has run.
     */
    public static String PREF_DEVICENAME;

    private final static String LOG_TAG = SyncApplication.class.getSimpleName();

    @Override
    public void onCreate()
    {
        super.onCreate();

        PREF_DEVICENAME = getString(R.string.libneroconnect_pref_deviceName_key);

        Log.d( LOG_TAG, "Loading default preferences" );
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = preferences.edit();

        // set a default device name, built from the device model, if none is stored yet
        if ( TextUtils.isEmpty( preferences.getString(PREF_DEVICENAME, null)) ) {
            final String defaultMobileDeviceName =  getString( R.string.connect_default_device_name );
            // The resource string is a format pattern filled with Build.MODEL; this commit writes
            // the name at once, before the overrides below are added to the same editor.
            editor.putString( PREF_DEVICENAME, String.format( defaultMobileDeviceName, Build.MODEL ) ).commit();
        }

        // initialize the default preference values
        PreferenceManager.setDefaultValues( this, R.xml.preferences_syncapp, true );
        // With readAgain true the XML defaults are applied on every start, but only keys without a
        // stored value receive them.
        PreferenceManager.setDefaultValues( this, R.xml.preferences_server_basic, true );
        PreferenceManager.setDefaultValues( this, R.xml.preferences_server_advanced, true );

        // Every value put from here on replaces any user-changed value on each launch, and only
        // takes effect after the commit at the end.
        Log.d( LOG_TAG, "Overriding preferences with custom values" );

        // set the server timeout
        editor.putString( getString(R.string.libneroconnect_pref_servertimeout_key), "600" );
        // set the network timeout
        editor.putString( getString(R.string.libneroconnect_pref_networktimeout_key), "60" );
        // set connection timeout to enabled
        editor.putBoolean( getString(R.string.libneroconnect_pref_scantimeoutdisabled_key), false );
        // set USB autoconnect
        editor.putBoolean( getString(R.string.libneroconnect_pref_autoconnectUsb_key), true );
        // set USB requiresConnect
        editor.putBoolean( getString(R.string.libneroconnect_pref_requiresConnectUsb_key), true );
        // set enableWiFiOnDemand
        editor.putBoolean( getString(R.string.libneroconnect_pref_enableWiFiOnDemand_key), false);
        // set enableInterfaceBT
        editor.putBoolean( getString(R.string.libneroconnect_pref_enableInterfaceBT_key), false);
        // set enableInterfaceNConnect
        editor.putBoolean( getString(R.string.libneroconnect_pref_enableInterfaceNConnect_key), false);
        // set enableInterfaceUSB
        editor.putBoolean( getString(R.string.libneroconnect_pref_enableInterfaceUSB_key), true);
        // set enableInterfaceUSBAccessory
        editor.putBoolean( getString(R.string.libneroconnect_pref_enableInterfaceUSBAccessory_key), true);
        // set service port to 8044 by default
        editor.putString( getString(R.string.libneroconnect_pref_httpPort_key), "8044");

        final ApplicationInfo mobileAppInfo = getApplicationInfo();
        final boolean isDebugMode = (mobileAppInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Release builds reset registrar host and port to the resource defaults and remove the
        // proxy; debuggable builds keep whatever is stored, so test settings survive restarts.
        if ( !isDebugMode ) {
            // set the release registrar values
            editor.putString( getString(R.string.libneroconnect_pref_registrarHost_key), getString(R.string.libneroconnect_pref_registrarHost_default));
            editor.putString( getString(R.string.libneroconnect_pref_registrarPort_key), getString(R.string.libneroconnect_pref_registrarPort_default));

            // do not use a proxy by default
            editor.putString( getString(R.string.libneroconnect_pref_httpProxyAddr_key), null);
            editor.putString( getString(R.string.libneroconnect_pref_httpProxyPort_key), "0");
        }

        // A failed commit is only logged; the app keeps running with the earlier stored values.
        final boolean isCommitSuccess = editor.commit();

        if ( isCommitSuccess ) {
            Log.d( LOG_TAG, "Updating preferences succeeded" );
        }
        else {
            Log.w( LOG_TAG, "Updating preferences FAILED!" );
        }

    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }

    /**
     * Every device counts as supported; no check is made.
     */
    @Override
    public boolean isSupportedAndroidDevice() {
        return true;
    }

}
