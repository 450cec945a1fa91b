package com.obtazo.android.neroconnect.backgroundservice.httpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import com.obtazo.android.host.RunningSyncApp;
import com.obtazo.android.sync.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** What PC software asks the phone's HTTP server, with the sync app started as its start does. */
public class HttpServerTest extends RunningSyncApp {

    private static final String ALICE = "<PSTSAlice xmlns=\"urn:android.obtazo.com:xsd\" className=\"A\"><bob>x</bob><david>y</david></PSTSAlice>";

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void describesTheRegisteredServices() throws Exception {
        Response index = get("/");
        assertEquals(200, index.code);
        assertTrue(index.body, index.body.contains("<a href=\"DiverseService/service.wadl\">DiverseService</a>"));
        assertTrue(index.body.contains("href=\"types.xsd\"") && index.body.contains("href=\"services_xsd.xml\""));

        Response all = get("/services_xsd.xml");
        assertEquals(200, all.code);
        assertTrue(all.body, all.body.contains("<application href=\"http://127.0.0.1:" + port + "/PlatformService/service.wadl\""));

        Response types = get("/types.xsd");
        assertEquals(200, types.code);
        assertTrue(types.body.contains("targetNamespace=\"urn:android.obtazo.com:xsd\"") && types.body.contains("RootDeviceInfo"));

        Response wadl = get("/DiverseService/service.wadl");
        assertEquals(200, wadl.code);
        assertTrue(wadl.body, wadl.body.contains("http://research.sun.com/wadl/2006/10") && wadl.body.contains("keepAlive"));
    }

    @Test
    public void callsMethodsWithTheirParameters() throws Exception {
        Response query = get("/SerializerTestService/testInputParams?int1=1&int2=2&string1=a%20b");
        assertEquals("int1 = 1, int2 = 2, string1 = a b", query.body);
        assertEquals("42", get("/SerializerTestService/testParamInPath/41").body);

        Response stream = http("POST", "/SerializerTestService/acceptBin", bytes("raw bytes"), "content-Type: image/png");
        assertEquals("raw bytes", stream.body);
        assertEquals("application/octet-stream", stream.header("Content-Type"));

        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        Response byteArray = http("POST", "/SerializerTestService/testSetBytes", bytes("<byteArray xmlns=\"urn:android.obtazo.com:xsd\">"
                + Base64.getEncoder().encodeToString(all) + "</byteArray>"));
        assertTrue(byteArray.body, byteArray.body.contains(">true</testSetBytesRetVal>"));

        String form = "--b\r\nContent-Disposition: form-data; name=\"alice\"\r\n\r\n" + ALICE
                + "\r\n--b\r\nContent-Disposition: form-data; name=\"complexType\"\r\n\r\n"
                + "<complex-type xmlns=\"urn:android.obtazo.com:xsd\" requiredAttrib=\"true\"><requiredString>r</requiredString></complex-type>"
                + "\r\n--b--\r\n";
        assertEquals("OK", http("POST", "/SerializerTestService/testComplexInputParams", bytes(form),
                "Content-Type: multipart/form-data; boundary=b").body);

        assertEquals("Hello World!", http("POST", "/SerializerTestService/testString", null, "X-HTTP-Method-Override: GET").body);

        Response preflight = http("OPTIONS", "/SerializerTestService/testComplexInputParam", null, "Access-Control-Request-Method: POST");
        assertEquals(200, preflight.code);
        assertEquals("POST", preflight.header("Access-Control-Allow-Methods"));
        assertEquals("*", preflight.header("Access-Control-Allow-Origin"));
    }

    @Test
    public void aStructuredResultComesAsXmlOrJson() throws Exception {
        String path = "/SerializerTestService/testComplexInputParam";
        Response xml = http("POST", path, bytes(ALICE), "Content-Type: text/xml");
        assertEquals("text/xml; charset=UTF-8", xml.header("Content-Type"));
        assertTrue(xml.body, xml.body.contains("<PSTSAlice xmlns=\"urn:android.obtazo.com:xsd\"") && xml.body.contains("className=\"A\">")
                && xml.body.contains("<bob>x</bob>") && xml.body.contains("<david>y</david>"));

        String json = "{\"PSTSAlice\":{\"className\":\"A\",\"bob\":\"x\",\"david\":\"y\"}}";
        Response byQuery = http("POST", path + "?json=true", bytes(ALICE));
        assertEquals("application/json", byQuery.header("Content-Type"));
        assertEquals(json, byQuery.body);
        assertEquals(json, http("POST", path, bytes(ALICE), "Accept: application/json").body);
        String smile = new String(Character.toChars(0x1F600));
        assertTrue(http("POST", path, bytes(ALICE.replace(">x<", ">" + smile + "<")), "Content-Type: text/xml").body
                .contains("<bob>&#128512;</bob>"));
    }

    @Test
    public void errorsArriveWithTheirCodes() throws Exception {
        assertEquals(404, get("/NoSuchService/x").code);
        assertEquals(404, get("/DiverseService/noSuchMethod").code);
        assertEquals(405, http("POST", "/DiverseService/keepAlive", null).code);

        Response missing = get("/SerializerTestService/testInputParams?int1=1");
        assertEquals(406, missing.code);
        assertEquals("Missing input parameter \"int2\"!", missing.body);
        assertEquals(406, get("/SerializerTestService/testInputParams?int1=x&int2=2&string1=s").code);
        assertEquals(400, http("POST", "/SerializerTestService/testComplexInputParams", bytes("x"), "Content-Type: text/plain").code);

        Response failed = get("/FileService/delete?path=/nonexistent/x");
        assertEquals(500, failed.code);
        assertEquals("Could not delete \"/nonexistent/x\". File does not exist.", failed.body);
    }

    @Test
    public void pingWebAssetsAndFilesAreServed() throws Exception {
        assertEquals(200, get("/info.svc/Ping").code);

        Response page = get("/web/index.html");
        assertEquals(200, page.code);
        assertEquals("text/html", page.header("Content-Type"));
        assertTrue(page.body.contains("<html>"));

        File file = File.createTempFile("download", ".txt");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "hello");
        assertEquals("hello", get("/filesystem" + file.getPath()).body);
        assertEquals(200, http("POST", "/filesystem" + file.getPath(), bytes("uploaded")).code);
        assertEquals("uploaded", Files.readString(file.toPath()));
        assertEquals(404, get("/filesystem/nonexistent/x").code);
        assertEquals(404, get("/nothing").code);
    }

    @Test
    public void aServiceCallIsTrackedWithBroadcastsAndAWakeLock() throws Exception {
        List<String> seen = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"ACTIVITY_STARTED", "ACTIVITY_STOPPED", "SERVICE_ACTIVITY_STARTED", "SERVICE_ACTIVITY_STOPPED"}) {
            filter.addAction("com.obtazo.android.neroconnect.ACTION_" + action);
        }
        filter.addCategory(app.getPackageName());
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getAction().substring(intent.getAction().indexOf("ACTION_") + 7));
            }
        }, filter);

        assertEquals("Hello World!", get("/SerializerTestService/testString").body);
        host.pumpUntil(() -> seen.size() == 6, 5000);
        // the request handler's activity, then the service call's while its answer is written
        assertEquals(List.of("ACTIVITY_STARTED", "ACTIVITY_STOPPED", "SERVICE_ACTIVITY_STARTED", "ACTIVITY_STARTED",
                "SERVICE_ACTIVITY_STOPPED", "ACTIVITY_STOPPED"), seen);
        assertEquals("HttpServer:RPCService", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(WakeLockHelper.isLocked());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theMacFilterBlocksAClientTheUserUnticked() throws Exception {
        // The phone's ARP table knows the client at 127.0.0.2: its entry in the server's cache.
        Object server = ReflectionHelpers.getField(ReflectionHelpers.getField(host.service(), "mServerController"), "mHttpServer");
        ((Map<String, String>) ReflectionHelpers.getField(server, "mMacAddressCache")).put("/127.0.0.2", "02:00:00:00:00:02");
        InetAddress client = InetAddress.getByName("127.0.0.2");

        assertEquals(200, http(client, "GET", "/info.svc/Ping", null).code);
        String key = app.getString(R.string.libneroconnect_pref_mac_filter_key);
        String entries = PreferenceManager.getDefaultSharedPreferences(app).getString(key, "");
        assertEquals("a new client is added as allowed", "02:00:00:00:00:02 true 127.0.0.2\n02:00:00:00:00:02/", entries);

        setting(R.string.libneroconnect_pref_mac_filter_key, entries.replace(" true ", " false "));
        assertEquals(0, http(client, "GET", "/info.svc/Ping", null).code);
        assertEquals(200, get("/info.svc/Ping").code);
    }

}
