package com.obtazo.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.ToggleButton;

import com.obtazo.android.host.RunningSyncApp;
import com.obtazo.android.neroconnect.backgroundservice.interfacecontroller.InterfaceController;
import com.obtazo.android.neroconnect.backgroundservice.ssdpserver.SsdpServer;
import com.obtazo.android.neroconnect.backgroundservice.ssdpserver.SsdpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * The user serves PCs over WiFi only; the host's WiFi network gives the phone the address
 * 127.0.0.1 and the SSDP group setting points at 127.0.0.1 and a free port.
 */
public class WifiInterfaceTest extends RunningSyncApp {

    private WifiManager wifi;
    private int ssdpPort;
    private InetAddress loopback;

    @Override
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        loopback = InetAddress.getByName("127.0.0.1");
        try (DatagramSocket free = new DatagramSocket(0, loopback)) {
            ssdpPort = free.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(SsdpServer.PREF_SSDP_GROUP_KEY, "127.0.0.1:" + ssdpPort).commit();
        setting(R.string.libneroconnect_pref_autoconnectUsb_key, false);
        setting(R.string.libneroconnect_pref_enableInterfaceUSB_key, false);
        setting(R.string.libneroconnect_pref_enableInterfaceUSBAccessory_key, false);
        setting(R.string.libneroconnect_pref_enableInterfaceWiFi_key, true);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(loopback);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        super.startApp();
    }

    @Override
    protected int expectedStatusAfterStart() {
        return 0;
    }

    /** The host's WiFi network connects or drops (a sticky broadcast, as a phone sends it). */
    private void network(boolean connected) {
        NetworkInfo info = connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    private void startFromTheToggle() {
        ((ToggleButton) screen.get().findViewById(R.id.btn_toggle)).performClick();
    }

    @Test
    public void wifiWaitsForTheNetworkThenForAClientThatConnects() throws Exception {
        setting(R.string.libneroconnect_pref_enableWiFiOnDemand_key, true);
        setting(R.string.libneroconnect_pref_scantimeout_key, "120");
        wifi.setWifiEnabled(false);

        startFromTheToggle();
        assertTrue(host.pumpUntil(() -> status() == 3, 20000));
        assertTrue("WiFi turned on on demand", wifi.isWifiEnabled());
        assertFalse(listening());

        network(true);
        assertTrue(host.pumpUntil(() -> status() == 4, 20000));
        assertTrue(listening());
        assertTrue(server().isScanningSsdp());
        assertEquals(120, server().getSsdpScanTimeout());
        assertEquals("WiFi lock and the scan's multicast lock", 2, shadowOf(wifi).getActiveLockCount());

        assertEquals("done.", http("POST", "/DiverseService/connect", new byte[0]).body);
        assertTrue(host.pumpUntil(() -> status() == 5, 20000));
        assertFalse(server().isScanningSsdp());
        assertEquals("WiFi lock", 1, shadowOf(wifi).getActiveLockCount());

        server().enableHardware(InterfaceController.INTERFACE_WIFI, false);
        assertFalse("WiFi turned off on request", wifi.isWifiEnabled());
    }

    @Test
    public void losingTheNetworkMovesToNetworkLostAndBack() throws Exception {
        network(true);
        startFromTheToggle();
        assertTrue(host.pumpUntil(() -> status() == 4, 20000));
        http("POST", "/DiverseService/connect", new byte[0]);
        assertTrue(host.pumpUntil(() -> status() == 5, 20000));

        network(false);
        assertTrue(host.pumpUntil(() -> status() == 6, 20000));
        assertEquals("WiFi lock released", 0, shadowOf(wifi).getActiveLockCount());

        network(true);
        assertTrue(host.pumpUntil(() -> status() == 5, 20000));
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        assertEquals(200, get("/").code);
    }

    @Test
    public void ssdpAnnouncesTheServerAndAnswersAnMSearch() throws Exception {
        String location = "LOCATION: http://127.0.0.1:" + port + "/SsdpService/description.xml\r\n";
        String usn = "USN: uuid:" + SsdpUtils.getUPnPDeviceUuid(app);
        boolean alive = false;
        boolean byebye = false;
        try (DatagramSocket group = new DatagramSocket(null)) {
            group.setReuseAddress(true);
            group.bind(new InetSocketAddress(loopback, ssdpPort));
            network(true);
            startFromTheToggle();
            String message;
            while (!(alive && byebye) && (message = receive(group)) != null) {
                assertTrue(message, message.startsWith("NOTIFY * HTTP/1.1\r\n") && message.contains(location));
                alive |= message.contains("NTS: ssdp:alive\r\n");
                byebye |= message.contains("NTS: ssdp:byebye\r\n");
            }
        }
        assertTrue("alive", alive);
        assertTrue("byebye", byebye);

        try (DatagramSocket pc = new DatagramSocket(0, loopback)) {
            byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\n"
                    + "MX: 1\r\nST: ssdp:all\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
            pc.send(new DatagramPacket(search, search.length, loopback, ssdpPort));
            String answer = receive(pc);
            assertTrue(answer, answer.startsWith("NOTIFY * HTTP/1.1\r\n") && answer.contains("NTS: ssdp:alive\r\n")
                    && answer.contains(location) && answer.contains(usn));
        }
        try (DatagramSocket pc = new DatagramSocket(0, loopback)) {
            // headers longer than any earlier datagram, with no blank line after them
            byte[] bare = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\n"
                    + "ST: ssdp:all\r\nUSER-AGENT: " + "x".repeat(1200) + "\r\n").getBytes(StandardCharsets.US_ASCII);
            pc.send(new DatagramPacket(bare, bare.length, loopback, ssdpPort));
            assertNotNull("answer to a search without the closing blank line", receive(pc));
        }

        Response description = get("/SsdpService/description.xml");
        assertEquals(200, description.code);
        assertTrue(description.body, description.body.contains("<UDN>" + usn.substring(5) + "</UDN>"));
    }

    /** The next datagram that arrives within 10 s, while the main looper keeps turning. */
    private String receive(DatagramSocket socket) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        socket.setSoTimeout(20);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            host.pump();
            try {
                socket.receive(packet);
                return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
            } catch (SocketTimeoutException e) {
                // keep turning
            }
        }
        return null;
    }
}
