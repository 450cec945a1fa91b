/*
 * Builds the settings screen from two preference resources and then adjusts single entries. The
 * MAC filter entry is enabled only when its stored selection is non-empty, and the MTP-forces-USB
 * entry only above API level GINGERBREAD_MR1. The update-now entry gets a click listener, and the
 * debugging category is removed from non-debuggable builds. The activity listens for
 * shared-preference changes between onResume and onPause.
 */
package com.obtazo.android.sync.activity;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;

import com.obtazo.android.common.MultiSelectListPreference;
import com.obtazo.android.common.ui.BasePreferenceActivity;
import com.obtazo.android.common.update.UpdatePrefClickListener;
import com.obtazo.android.sync.R;

public class PreferencesActivity extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{

   @Override
   public void onCreate( Bundle savedInstanceState )
   {
      super.onCreate( savedInstanceState );

      addPreferencesFromResource( R.xml.preferences_syncapp );
      addPreferencesFromResource(R.xml.preferences_update);

      int filterKeyResId = R.string.libneroconnect_pref_mac_filter_key;

      Preference filterPref = findPreference( this.getString( filterKeyResId ) );
      if( filterPref != null )
      {
         // Computed once at creation, so a later change to the filter selection does not update it
         // while the screen stays open.
         filterPref.setEnabled( !MultiSelectListPreference.isEmpty( this, filterKeyResId ) );
      }

      int mtpForcesUsbModeKeyResId = R.string.libneroconnect_pref_mtp_forces_usb_mode_key;

      Preference mtpForcesUsbModePref = findPreference( this.getString( mtpForcesUsbModeKeyResId ) );

      if( mtpForcesUsbModePref != null )
      {
         // Greater than GINGERBREAD_MR1 means API level 11 or later.
         mtpForcesUsbModePref.setEnabled( Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 );
      }


      Preference updateNowButton = findPreference(this.getString(R.string.pref_update_now_key));
      if(updateNowButton != null){
         updateNowButton.setOnPreferenceClickListener(new UpdatePrefClickListener());
      }

      ApplicationInfo ai = this.getApplicationInfo();
      // Zero here means the application's debuggable flag is not set.
      if( 0 == (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) )
      {
         getPreferenceScreen().removePreference( findPreference( this.getString( R.string.syncapplib_pref_category_debugging ) ) );
      }
   }

   public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
   {
   }

   @Override
   protected void onPause()
   {
      super.onPause();
      // Stop listening for preference changes while paused
      getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener( this );
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      // Listen for preference changes while resumed
      getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener( this );
   }

}
