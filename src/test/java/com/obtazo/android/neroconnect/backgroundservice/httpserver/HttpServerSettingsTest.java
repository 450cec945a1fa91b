package com.obtazo.android.neroconnect.backgroundservice.httpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obtazo.android.host.RunningSyncApp;
import com.obtazo.android.sync.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.time.Duration;

/**
 * The user has set: local clients only, a server timeout of 1 s, no USB autostart; the server is
 * started through the app's binder (as the screen's toggle does).
 */
public class HttpServerSettingsTest extends RunningSyncApp {

    @Override
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setting(R.string.libneroconnect_pref_autoconnectUsb_key, false);
        setting(R.string.libneroconnect_pref_enableInterfaceUSBAccessory_key, false);
        setting(R.string.libneroconnect_pref_allowLocalIpAddressesOnly_key, true);
        setting(R.string.libneroconnect_pref_servertimeout_key, "1");
        super.startApp();
        server().startRestServer(1);
        assertTrue(host.pumpUntil(() -> status() == 5, 20000));
    }

    @Override
    protected int expectedStatusAfterStart() {
        return 0;
    }

    @Test
    public void onlyLocalClientsAreServed() throws Exception {
        assertEquals(200, get("/info.svc/Ping").code);
        assertEquals(0, http(InetAddress.getByName("127.0.0.2"), "GET", "/info.svc/Ping", null).code);
    }

    @Test
    public void theServerStopsAfterItsInactivityTimeout() throws Exception {
        assertEquals(200, get("/info.svc/Ping").code);
        host.pumpUntil(() -> false, 2100);
        assertEquals(5, status());
        // the inactivity check runs 10 s after the last activity
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(host.pumpUntil(() -> status() == 0, 10000));
    }
}
