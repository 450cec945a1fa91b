package com.obtazo.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obtazo.android.host.RunningSyncApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The user has turned USB autostart and the accessory off: the toggle starts and stops the server. */
public class ServerToggleTest extends RunningSyncApp {

    @Override
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setting(R.string.libneroconnect_pref_autoconnectUsb_key, false);
        setting(R.string.libneroconnect_pref_enableInterfaceUSBAccessory_key, false);
        super.startApp();
    }

    @Override
    protected int expectedStatusAfterStart() {
        return 0;
    }

    private ToggleButton toggle() {
        return (ToggleButton) screen.get().findViewById(R.id.btn_toggle);
    }

    @Test
    public void toggleStopsAndStartsTheServer() throws Exception {
        assertFalse(listening());

        toggle().performClick();
        assertTrue(host.pumpUntil(() -> status() == 5, 20000));
        assertEquals(200, get("/").code);
        assertTrue("not locked outside autostart mode", toggle().isEnabled());

        toggle().performClick();
        assertTrue(host.pumpUntil(() -> status() == 0, 20000));
        assertFalse(listening());
        assertEquals(app.getString(R.string.connect_status_stop),
                ((TextView) screen.get().findViewById(R.id.status)).getText().toString());

        toggle().performClick();
        assertTrue(host.pumpUntil(() -> status() == 5, 20000));
        assertTrue(listening());
    }

    @Test
    public void stoppedAndUnboundServiceStopsItself() {
        assertNotNull(host.service());
        screen.pause();
        host.pump();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        host.pump();
        assertNull(host.service());
    }

    @Test
    public void withoutAUsableInterfaceTheToggleShowsTheDialog() throws Exception {
        host.plugUsb(false);
        host.pump();
        toggle().performClick();
        host.pump();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, status());
        assertFalse(toggle().isChecked());
    }
}
