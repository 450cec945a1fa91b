package com.obtazo.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obtazo.android.common.MultiSelectListPreference;
import com.obtazo.android.host.RunningSyncApp;
import com.obtazo.android.sync.activity.PreferencesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PreferencesActivityTest extends RunningSyncApp {

    private static final String PC = "00:11:22:33:44:55";
    private static final String OTHER_PC = "66:77:88:99:aa:bb";

    private PreferencesActivity openFromMenu() {
        shadowOf(screen.get()).clickMenuItem(1);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PreferencesActivity.class, started).setup().get();
    }

    private Preference entry(PreferencesActivity settings, int keyResId) {
        return settings.findPreference(app.getString(keyResId));
    }

    /** The user taps the entry: its dialog opens. */
    private AlertDialog tap(PreferencesActivity settings, Preference entry) {
        ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) == entry) {
                settings.getPreferenceScreen().onItemClick(settings.getListView(), null, i, i);
            }
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A PC connects: the server records it, allowed, as it does for every new MAC address. */
    private boolean serverAllows(String mac, boolean record) {
        return MultiSelectListPreference.getValue(app, R.string.libneroconnect_pref_mac_filter_key, mac,
                "192.168.1.2\n" + mac, true, record);
    }

    @Test
    public void menuOpensTheSettingsWhoseChangeTheServerReadsNext() throws Exception {
        PreferencesActivity settings = openFromMenu();
        assertTrue(entry(settings, R.string.pref_update_now_key).isEnabled());
        assertTrue("MTP on this SDK", entry(settings, R.string.libneroconnect_pref_mtp_forces_usb_mode_key).isEnabled());
        assertFalse("no PC has connected", entry(settings, R.string.libneroconnect_pref_mac_filter_key).isEnabled());
        assertNull("release build", entry(settings, R.string.syncapplib_pref_category_debugging));
        assertNull(entry(settings, R.string.libneroconnect_pref_httpPort_key));

        EditTextPreference name = (EditTextPreference) entry(settings, R.string.libneroconnect_pref_deviceName_key);
        AlertDialog dialog = tap(settings, name);
        name.getEditText().setText("Desk phone");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        Response info = get("/PlatformService/getDeviceInfo");
        assertEquals(200, info.code);
        assertTrue(info.body, info.body.contains("Desk phone"));
    }

    @Test
    public void macFilterListsThePcsThatConnectedAndRefusesOne() {
        serverAllows(PC, true);
        serverAllows(OTHER_PC, true);
        PreferencesActivity settings = openFromMenu();
        Preference filter = entry(settings, R.string.libneroconnect_pref_mac_filter_key);
        assertTrue(filter.isEnabled());

        AlertDialog dialog = tap(settings, filter);
        ListView pcs = dialog.getListView();
        int size = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        pcs.measure(size, size); // the list shows its rows
        pcs.layout(0, 0, 800, 800);
        assertEquals(2, pcs.getCount());
        assertEquals("192.168.1.2\n" + PC, pcs.getItemAtPosition(0));
        assertTrue(pcs.isItemChecked(0));
        shadowOf(pcs).performItemClick(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();

        assertFalse("refused", serverAllows(PC, false));
        assertTrue(serverAllows(OTHER_PC, false));
    }
}
