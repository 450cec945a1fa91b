/*
 * At process start, loads the default values from two preference screens, then overwrites a fixed
 * set of connection preferences in one commit and logs whether it succeeded.
 */
package com.obtazo.android.motosync;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.logging.Logger;

public class SyncApplication extends Application
{
	private final Logger log = Logger.getLogger(getClass().getSimpleName());

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		/*
		 * Load the default preferences
		 */
		log.info("Loading default preferences");
		// With readAgain true, the XML defaults are read again on each start, but setDefaultValues
		// still only fills in keys that have no value yet.
		PreferenceManager.setDefaultValues(this, R.xml.preferences_server_basic, true);
		PreferenceManager.setDefaultValues(this, R.xml.preferences_server_advanced, true);
		
		/*
		 * Overwrite network preferences
		 */
		log.info("Overriding preferences with custom values");
		// These puts run on every application start, so any value a user saves for these keys is
		// replaced on the next launch.
		final SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences( this ).edit();
		// In SharedPreferences, putString with null removes the key, so the registrar host and
		// proxy address end up absent rather than empty.
		final boolean updatedPefs = 
			pref
			/*
			 * Server and network timeouts
			 */
			.putString( getString(R.string.libneroconnect_pref_servertimeout_key), "-1" )
			.putString( getString(R.string.libneroconnect_pref_networktimeout_key), "-1" )
			/*
			 * Disable the scan timeout
			 */
			.putBoolean( getString(R.string.libneroconnect_pref_scantimeoutdisabled_key), true )
			/*
			 * Auto-accept USB connections
			 */
			.putBoolean( getString(R.string.libneroconnect_pref_autoconnectUsb_key), true )
			/*
			 * Disable Registrar
			 */
			.putString( getString(R.string.libneroconnect_pref_registrarHost_key), null )
			.putString( getString(R.string.libneroconnect_pref_registrarPort_key), "0" )
			/*
			 * Offer only the USB interface
			 */
			.putBoolean( getString(R.string.libneroconnect_pref_enableInterfaceBT_key), false )
			.putBoolean( getString(R.string.libneroconnect_pref_enableInterfaceNConnect_key), false )
			.putBoolean( getString(R.string.libneroconnect_pref_enableInterfaceUSB_key), true )
			.putBoolean( getString(R.string.libneroconnect_pref_enableInterfaceWiFi_key), false )
			/*
			 * HTTP port and proxy
			 */
			.putString( getString(R.string.libneroconnect_pref_httpPort_key), "8088" )
			.putString( getString(R.string.libneroconnect_pref_httpProxyAddr_key), null )
			.putString( getString(R.string.libneroconnect_pref_httpProxyPort_key), "0" )
			.commit();
		// The commit result is only logged; a failed write is not retried.
		log.info( "Updating preferences " + (updatedPefs ? "succeeded" : "failed" ) );
	}
}
