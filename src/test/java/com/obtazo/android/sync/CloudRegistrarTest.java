package com.obtazo.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ToggleButton;

import com.obtazo.android.host.RunningSyncApp;
import com.obtazo.android.nccore.INCDeviceManager;
import com.obtazo.android.nccore.INCDeviceManagerListener;
import com.obtazo.android.nccore.NCUtils;
import com.obtazo.android.nccore.NeroConnPoint;
import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;
import com.obtazo.android.neroconnect.backgroundservice.interfacecontroller.NeroConnPointController;
import com.obtazo.android.stubs.CloudRegistrar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The cloud interface alone switched on in the settings (USB and its autostart off), pointed at
 * the registrar stand-in on 127.0.0.1 that asks for a heartbeat every second; the toggle starts it.
 */
public class CloudRegistrarTest extends RunningSyncApp {

    private CloudRegistrar registrar;
    private String deviceId;

    @Override
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setting(R.string.libneroconnect_pref_autoconnectUsb_key, false);
        setting(R.string.libneroconnect_pref_enableInterfaceUSBAccessory_key, false);
        super.startApp();
        registrar = new CloudRegistrar(0, 1);
        registrar.addUser("anna", "secret");
        setting(R.string.libneroconnect_pref_enableInterfaceUSB_key, false);
        setting(R.string.libneroconnect_pref_enableInterfaceNConnect_key, true);
        setting(R.string.libneroconnect_pref_registrarHost_key, "127.0.0.1");
        setting(R.string.libneroconnect_pref_registrarPort_key, String.valueOf(registrar.port()));
        setting(R.string.libneroconnect_pref_registrarUsername_key, "anna");
        setting(R.string.libneroconnect_pref_registrarPassword_key, "secret");
        // The phone's Wi-Fi address, which the cloud interface publishes and dials, is 127.0.0.1.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        shadowOf(wifiManager).setDhcpInfo(new DhcpInfo());
        deviceId = NCUtils.getDeviceId(app);
    }

    @Override
    protected int expectedStatusAfterStart() {
        return 0;
    }

    @Override
    public void stopApp() throws Exception {
        super.stopApp();
        registrar.stop();
    }

    @Test
    public void registersWithItsRouteKeepsItUpAndLeavesOnStop() throws Exception {
        assertTrue("connected once the cloud interface is available", toggleServerUntil(5));
        assertTrue(registrar.loggedIn("anna"));
        assertEquals("a PC takes the listed route to the phone",
                "200", pcGet(registrar.device(deviceId).routes.get(0)[0] + "/")[0]);
        assertTrue("re-registered before each expiry",
                host.pumpUntil(() -> registrar.device(deviceId).registrations >= 3, 10000));
        assertTrue(registrar.device(deviceId).online());

        assertTrue(toggleServerUntil(0));
        assertTrue("unregistered and logged out", host.pumpUntil(
                () -> !registrar.device(deviceId).online() && !registrar.loggedIn("anna"), 10000));

        // enabled right after it is made, before its thread has run
        NeroConnPointController fresh = new NeroConnPointController((AbstractBackgroundService) host.service(), null, null, null);
        assertTrue(fresh.enableInterface());
        fresh.disableInterface();
        fresh.onCleanup();
    }

    @Test
    public void refusedLoginAndAbsentRegistrarFailTheInterfaceAndAnAddedDeviceGetsItsTokens() throws Exception {
        setting(R.string.libneroconnect_pref_registrarPassword_key, "wrong");
        assertTrue(toggleServerUntil(3));
        assertTrue(host.pumpUntil(() -> failure(-7), 10000));
        assertEquals("still waiting for a network", 3, status());
        assertNull(registrar.device(deviceId));
        assertTrue(toggleServerUntil(0));

        setting(R.string.libneroconnect_pref_registrarPassword_key, "secret");
        try (ServerSocket free = new ServerSocket(0)) {
            setting(R.string.libneroconnect_pref_registrarPort_key, String.valueOf(free.getLocalPort()));
        }
        assertTrue(toggleServerUntil(3));
        assertTrue("nothing answers there", host.pumpUntil(() -> failure(-1), 10000));
        assertTrue(toggleServerUntil(0));

        // added before, e.g. by an earlier install: the add is refused and the tokens fetched
        registrar.addDevice("anna", deviceId, "androidphone", "old", null);
        setting(R.string.libneroconnect_pref_registrarPort_key, String.valueOf(registrar.port()));
        assertTrue(toggleServerUntil(5));
        assertTrue(host.pumpUntil(() -> registrar.device(deviceId).registrations >= 1, 10000));
    }

    @Test
    public void remoteDevicesReachTheDeviceManager() throws Exception {
        assertTrue(toggleServerUntil(5));
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        deviceManager().addListener(new INCDeviceManagerListener() {
            public void onDeviceAdded(String id) {
                events.add("added " + id);
            }

            public void onDeviceChanged(String id) {
                events.add("changed " + id);
            }

            public void onDeviceRemoved(String id) {
                events.add("removed " + id);
            }
        });
        registrar.addDevice("anna", "pc-1", "pc", "Desk", "http://127.0.0.1:1/");
        registrar.register("pc-1");
        assertTrue(host.pumpUntil(() -> events.contains("added pc-1"), 10000));
        assertEquals("online", deviceManager().getDevice("pc-1").status);
        // the PC does not re-register, its registration lapses
        assertTrue(host.pumpUntil(() -> events.contains("changed pc-1"), 10000));
        assertEquals("offline", deviceManager().getDevice("pc-1").status);
        registrar.remove("pc-1");
        assertTrue(host.pumpUntil(() -> events.contains("removed pc-1"), 10000));
        assertFalse("the phone itself is no remote device", events.toString().contains(deviceId));
    }

    @Test
    public void aPcReachesTheServerThroughTheTunnel() throws Exception {
        assertTrue(toggleServerUntil(5));
        String device = "http://127.0.0.1:" + registrar.port() + "/proxy.svc/request/343321sc/" + deviceId;
        String[] list = pcGet(device + "/");
        assertEquals("200", list[0]);
        assertTrue(list[1], list[1].contains("DiverseService/service.wadl"));
        String[] types = pcGet(device + "/types.xsd");
        assertEquals("200", types[0]);
        assertTrue(types[1].contains("urn:android.obtazo.com:xsd"));
    }

    private boolean toggleServerUntil(int status) {
        ((ToggleButton) screen.get().findViewById(R.id.btn_toggle)).performClick();
        return host.pumpUntil(() -> status() == status, 20000);
    }

    private static boolean failure(int reason) {
        return ShadowLog.getLogsForTag("OnStateChangeListener").stream()
                .anyMatch(log -> log.msg.equals("Failed(" + reason + ")."));
    }

    /** The running cloud interface's device manager (nothing in the app reads it). */
    private INCDeviceManager deviceManager() throws Exception {
        Object controller = ((Map<?, ?>) ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(host.service(), "mServerController"),
                "mInterfaceMaster"), "mController")).get(8);
        return ((NeroConnPoint) ReflectionHelpers.getField(controller, "mNeroConnPoint")).getDeviceManager();
    }


    /** A PC's GET, answered while the main looper turns: {code, body}. */
    private String[] pcGet(String url) throws Exception {
        String[] answer = new String[2];
        Thread pc = new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setReadTimeout(60000);
                answer[0] = String.valueOf(connection.getResponseCode());
                answer[1] = new String(connection.getInputStream().readAllBytes());
            } catch (Exception e) {
                answer[1] = e.toString();
            }
        });
        pc.start();
        host.pumpUntil(() -> !pc.isAlive(), 60000);
        return answer;
    }
}
