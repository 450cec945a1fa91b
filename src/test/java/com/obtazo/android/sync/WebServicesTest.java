package com.obtazo.android.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.SignalStrength;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.obtazo.android.host.RunningSyncApp;
import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;
import com.obtazo.android.stubs.PhoneService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/** The web services that need no system provider, called over HTTP on the running sync app. */
public class WebServicesTest extends RunningSyncApp {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Response post(String path, byte[] body, String... headers) throws Exception {
        return http("POST", path, body, headers);
    }

    private Response post(String path, String body) throws Exception {
        return post(path, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void assertOk(Response response) {
        assertEquals(response.body, 200, response.code);
    }

    private static void assertFails(Response response, String message) {
        assertNotEquals(200, response.code);
        assertTrue(response.body, response.body.contains(message));
    }

    @Test
    public void filesAreWrittenReadAndListed() throws Exception {
        String dir = tmp.getRoot().getPath();
        assertOk(post("/FileService/write?path=" + dir + "/a.txt", "hello world"));
        assertOk(post("/FileService/write?path=" + dir + "/a.txt&append=true", "!"));
        assertOk(post("/FileService/upload?path=" + dir + "/up", "uploaded"));
        assertOk(post("/FileService/formUpload?path=" + dir + "/form",
                ("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n\r\nin a form\r\n--XyZ--\r\n")
                        .getBytes(StandardCharsets.UTF_8), "Content-Type: multipart/form-data; boundary=XyZ"));

        Response read = get("/FileService/read?path=" + dir + "/a.txt");
        assertEquals("hello world!", read.body);
        assertEquals("text/plain", read.header("Content-Type"));
        Response up = get("/FileService/read?path=" + dir + "/up&offset=2&limit=4");
        assertEquals("load", up.body);
        assertEquals("application/octet-stream", up.header("Content-Type"));
        assertEquals("in a form", get("/FileService/read?path=" + dir + "/form").body);
        Response range = http("GET", "/FileService/readRange?path=" + dir + "/a.txt", null, "Range: bytes=6-10");
        assertEquals("world", range.body);
        assertEquals("bytes 6-10/12", range.header("Content-Range"));

        String files = get("/FileService/listFiles?path=" + dir).body;
        for (String name : new String[] {"a.txt", "up", "form"}) {
            assertTrue(files, files.contains("<file>" + name + "</file>"));
        }
        assertTrue(get("/FileService/getFileAttibutes?path=" + dir + "/a.txt").body.contains("<length>12</length>"));
        String info = get("/FileService/getFileInfo?path=" + dir + "/a.txt").body;
        assertTrue(info, info.contains("name=\"a.txt\"") && info.contains("<isFile>true</isFile>"));
        assertTrue(get("/FileService/getFilePathInfo?path=" + dir + "/a.txt").body
                .contains("<canonicalPath>" + new File(dir, "a.txt").getCanonicalPath() + "</canonicalPath>"));
        assertTrue(get("/FileService/getFileUriInfo?path=" + dir + "/a.txt").body
                .contains("URI=\"" + new File(dir, "a.txt").toURI() + "\""));
    }

    @Test
    public void directoriesAreMadeRenamedBrowsedAndDeleted() throws Exception {
        String dir = tmp.getRoot().getPath();
        assertOk(get("/FileService/mkdir?path=" + dir + "/d"));
        assertOk(get("/FileService/mkdirs?path=" + dir + "/d/e/f"));
        assertOk(get("/FileService/rename?path=" + dir + "/d&dest=" + dir + "/renamed"));
        assertTrue(new File(dir, "renamed/e/f").isDirectory());
        assertOk(get("/FileService/create?path=" + dir + "/c"));
        assertOk(get("/FileService/createAlways?path=" + dir + "/c"));
        assertOk(get("/FileService/setLastModified?path=" + dir + "/c&time=1000000000000"));
        assertOk(get("/FileService/setReadOnly?path=" + dir + "/c"));
        assertTrue(get("/FileService/getFileInfo?path=" + dir + "/c").body.contains("<lastModified>1000000000000</lastModified>"));
        assertFalse(Files.getPosixFilePermissions(new File(dir, "c").toPath()).contains(PosixFilePermission.OWNER_WRITE));

        String list = get("/FileService/listDirectory?path=" + dir).body;
        assertTrue(list, list.contains("isDirectory=\"true\">renamed</file>"));
        assertTrue(list, list.contains("isDirectory=\"false\">c</file>"));
        String browsed = get("/FileService/browseByPath?path=" + dir).body;
        assertTrue(browsed, browsed.contains("name=\"renamed\"") && browsed.contains("name=\"c\""));
        assertTrue(browsed, browsed.contains("<parent") && browsed.contains("name=\"" + tmp.getRoot().getParentFile().getName() + "\""));
        assertEquals(browsed, get("/FileService/browseByUri?uri=" + tmp.getRoot().toURI()).body);
        assertTrue(get("/FileService/browseRoots").body.contains("name=\"/\""));

        assertOk(get("/FileService/delete?path=" + dir + "/renamed/e/f"));
        assertFalse(new File(dir, "renamed/e/f").exists());
    }

    @Test
    public void storageIsDescribed() throws Exception {
        String dir = tmp.getRoot().getPath();
        ShadowStatFs.registerStats(dir, 1000, 300, 200);
        String stats = get("/FileService/getFSStats?path=" + dir).body;
        assertTrue(stats, stats.contains("<blockCount>1000</blockCount>") && stats.contains("<freeBlocks>300</freeBlocks>")
                && stats.contains("<availableBlocks>200</availableBlocks>"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String env = get("/FileService/getEnvironmentInfo").body;
        assertTrue(env, env.contains("<storageState>mounted</storageState>") && env.contains(
                "<externalStorageDirectory>" + Environment.getExternalStorageDirectory() + "</externalStorageDirectory>"));

        shadowOf(app).clearBroadcastIntents();
        assertTrue(get("/FileService/scanExternalSDCard").body.contains(">true</scanPathResult>"));
        Intent scan = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_MOUNTED.equals(i.getAction())).findFirst().get();
        assertEquals("file://" + Environment.getExternalStorageDirectory(), scan.getDataString());
    }

    @Test
    public void errorPathsAnswerWithTheServicesMessage() throws Exception {
        String dir = tmp.getRoot().getPath();
        assertFails(get("/FileService/read?path=" + dir + "/missing"), "File does not exist.");
        assertFails(get("/FileService/read"), "Missing input parameter \"path\"");
        assertFails(post("/FileService/write?path=" + dir + "/missing&append=true", "x"), "File does not exist.");
        assertOk(post("/FileService/upload?path=" + dir + "/once", "1"));
        assertFails(post("/FileService/upload?path=" + dir + "/once", "2"), "File exists.");
        assertFails(get("/FileService/mkdir?path=" + dir + "/no/parent"), "Could not create directory");
        assertFails(get("/FileService/rename?path=" + dir + "/missing&dest=" + dir + "/x"), "File does not exist.");
        assertFails(get("/FileService/delete?path=" + dir + "/missing"), "File does not exist.");
        assertFails(get("/FileService/browseByUri?uri=%3Anot-a-uri"), "Expected scheme name");
        assertFails(get("/AppService/installPackage?pathToFile=" + dir + "/missing.apk"), "not found!");
        assertFails(get("/AppService/getApplicationIcon?packageName=no.such.app"), "no.such.app");
        assertFails(get("/MessageService/divideMessage"), "Missing input parameter \"message\"");
    }

    @Test
    public void platformServiceReportsThePhone() throws Exception {
        ShadowSystemProperties.override("ro.serialno", "SN4711");
        setting(R.string.libneroconnect_pref_deviceName_key, "Desk phone");
        TelephonyManager telephony = host.service().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSubscriberId("262011234567890");
        shadowOf(telephony).setSimOperator("26201");
        shadowOf(telephony).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
                new CellSignalStrengthGsm(-73, 3, Integer.MAX_VALUE), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        PhoneService.NEIGHBORING_CELLS.add(new NeighboringCellInfo(17, 4242));

        assertTrue(get("/PlatformService/getSerialNumber").body.contains(">SN4711</PSSerialNumber>"));
        assertTrue(get("/PlatformService/getSystemProperty?propName=ro.serialno").body.contains(">SN4711<"));
        String device = get("/PlatformService/getDeviceInfo").body;
        assertTrue(device, device.contains("<friendlyName>Desk phone</friendlyName>")
                && device.contains("<android.os.Build.VERSION.SDK>35</android.os.Build.VERSION.SDK>"));
        assertTrue(get("/PlatformService/getPlatformInfo").body.contains("<android.os.Build.VERSION.RELEASE>15<"));
        String apk = get("/PlatformService/getApkVersion").body;
        assertTrue(apk, apk.contains("<android.package>com.obtazo.android.sync</android.package>")
                && apk.contains("<android.version>1.0</android.version>"));
        String sim = get("/PlatformService/getTelephonyInfo").body;
        assertTrue(sim, sim.contains("<subscriberId>262011234567890</subscriberId>") && sim.contains("<simOperator>26201</simOperator>"));
        String signal = get("/PlatformService/getSignalStrength").body;
        assertTrue(signal, signal.contains("<GsmSignalStrength>20</GsmSignalStrength>") && signal.contains("<GsmBitErrorRate>3<"));
        String cells = get("/PlatformService/getNeighboringCellInfo").body;
        assertTrue(cells, cells.contains("<Cid>4242</Cid>") && cells.contains("<Rssi>17</Rssi>"));
    }

    @Test
    public void batteryStatusIsTheOneLastBroadcast() throws Exception {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        host.pump();
        String battery = get("/PowerManagerService/getBatteryStatus").body;
        assertTrue(battery, battery.contains("<level>74%</level>")
                && battery.contains("<status>BatteryManager.BATTERY_STATUS_CHARGING</status>")
                && battery.contains("<plugType>BatteryManager.BATTERY_PLUGGED_USB</plugType>"));
    }

    @Test
    public void messagesAreDividedAndSent() throws Exception {
        String parts = get("/MessageService/divideMessage?message=" + "0123456789".repeat(16) + "tail").body;
        assertTrue(parts, parts.contains("<part>" + ("0123456789".repeat(16) + "tail").substring(0, 153) + "</part>\n<part>"
                + ("0123456789".repeat(16) + "tail").substring(153) + "</part>"));

        assertEquals("true", get("/MessageService/sendShortMessage?destination=%2B4912345&message=Hi%20there").body);
        assertEquals("+4912345", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Hi there", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void diverseServiceCallsDialsAndKeepsTheWallpaper() throws Exception {
        assertOk(post("/DiverseService/call?number=0123", ""));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0123", call.getDataString());
        assertOk(post("/DiverseService/dial?number=0456", ""));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0456", dial.getDataString());

        // The host draws in Robolectric's legacy graphics (no native runtime for Linux on Arm):
        // bitmaps keep their size, not their pixels.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        assertOk(post("/DiverseService/setWallpaper", png.toByteArray(), "Content-Type: image/png"));
        Response read = get("/DiverseService/getWallpaper");
        BufferedImage wallpaper = ImageIO.read(new ByteArrayInputStream(read.bytes));
        assertEquals("jpeg", ImageIO.getImageReaders(ImageIO.createImageInputStream(new ByteArrayInputStream(read.bytes)))
                .next().getFormatName().toLowerCase());
        assertEquals(7, wallpaper.getWidth());
        assertEquals(5, wallpaper.getHeight());
    }

    @Test
    public void diverseServiceFollowsTheServer() throws Exception {
        String uuid = get("/DiverseService/keepAlive").body;
        assertTrue(get("/DiverseService/getRootDeviceInfo").body.contains("<uuid>" + uuid + "</uuid>"));
        String status = get("/DiverseService/keepAliveEx").body;
        assertTrue(status, status.contains("<sdCardMounted>false</sdCardMounted>") && status.contains("<uuid>" + uuid + "</uuid>"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(get("/DiverseService/keepAliveEx").body.contains("<sdCardMounted>true</sdCardMounted>"));

        assertOk(post("/DiverseService/alive", ""));
        assertOk(post("/DiverseService/connect", ""));
        assertEquals(5, status());

        List<Integer> states = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(status());
            }
        }, new IntentFilter(AbstractBackgroundService.ACTION_SERVER_STATE_CHANGED));
        assertOk(post("/DiverseService/requestRestart", ""));
        assertTrue(states.toString(), host.pumpUntil(() -> states.contains(4) && status() == 5, 20000));
        assertEquals(200, get("/DiverseService/keepAlive").code);
    }

    @Test
    public void appServiceListsAppsAndHandsOutTheirResources() throws Exception {
        String apps = get("/AppService/getInstalledApplications").body;
        assertTrue(apps, apps.contains("<packageName>com.obtazo.android.sync</packageName>"));
        String packages = get("/AppService/getInstalledPackages?json=true").body;
        assertTrue(packages, packages.contains("\"packageName\":\"com.obtazo.android.sync\""));
        assertArrayEquals(read(app.getResources().openRawResource(R.drawable.app_icon)),
                get("/AppService/getApplicationIcon?packageName=com.obtazo.android.sync").bytes);
        assertEquals(app.getString(R.string.app_name),
                get("/AppService/getApplicationString?packageName=com.obtazo.android.sync&resId=" + R.string.app_name).body);
        assertArrayEquals(read(app.getResources().openRawResource(R.raw.eula)),
                get("/AppService/getRawApplicationResource?packageName=com.obtazo.android.sync&resId=" + R.raw.eula).bytes);
        assertEquals("false", get("/AppService/isInstallNonMarketAppsAllowed").body);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        assertEquals("true", get("/AppService/isInstallNonMarketAppsAllowed").body);

        File apk = tmp.newFile("some.apk");
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4, 42});
        assertEquals("true", get("/AppService/installPackage?pathToFile=" + apk).body);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.obtazo.android.sync.localfile", install.getData().getAuthority());
        try (InputStream served = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(Files.readAllBytes(apk.toPath()), read(served));
        }

        assertEquals("true", get("/AppService/uninstallPackage?packageName=com.example.old").body);
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.old", uninstall.getDataString());
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void browserDataIsWhatSdk35sBrowserAnswers() throws Exception {
        for (String call : new String[] {"saveBookmark?title=T&url=http%3A%2F%2Fexample.org", "addSearchUrl?search=s",
                "updateVisitedHistory?url=http%3A%2F%2Fexample.org&real=true", "deleteFromHistory?url=u",
                "deleteHistoryTimeFrame?begin=1&end=2", "truncateHistory", "clearHistory", "clearSearches"}) {
            assertEquals(call, "done.", post("/BrowserDataService/" + call, "").body);
        }
        assertTrue(get("/BrowserDataService/getAllBookmarks").body.contains("<BrowserBookmarkArray xmlns=\"urn:android.obtazo.com:xsd\"></BrowserBookmarkArray>"));
        assertTrue(get("/BrowserDataService/getAllVisitedUrls").body.contains("<BrowserSearchArray xmlns=\"urn:android.obtazo.com:xsd\"></BrowserSearchArray>"));
        assertEquals("false", get("/BrowserDataService/canClearHistory").body);
    }

    @Test
    public void ssdpServiceDescribesTheDeviceAndItsService() throws Exception {
        String uuid = get("/DiverseService/keepAlive").body;
        String base = "http://127.0.0.1:" + port + "/";
        String description = get("/SsdpService/description.xml").body;
        assertTrue(description, description.contains("<root xmlns=\"urn:schemas-upnp-org:device-1-0\">")
                && description.contains("<URLBase>" + base + "</URLBase>")
                && description.contains("<UDN>uuid:" + uuid + "</UDN>")
                && description.contains("<SCPDURL>" + base + "SsdpService/service?key=default</SCPDURL>"));
        assertTrue(http("GET", "/SsdpService/description.xml", null, "Host: phone.local").body
                .contains("<URLBase>http://phone.local:" + port + "/</URLBase>"));

        String service = get("/SsdpService/service?key=default").body;
        assertTrue(service, service.contains("<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">")
                && service.contains("<stateVariable sendEvents=\"no\"><name>state</name><dataType>string</dataType>"
                        + "<defaultValue>running</defaultValue>"));
    }

    @Test
    public void serializerTestCallsRoundTripInXmlAndJson() throws Exception {
        assertEquals("Hello World!", get("/SerializerTestService/testString").body);
        assertEquals("4711", get("/SerializerTestService/testInt?json=true").body);
        assertEquals("42", get("/SerializerTestService/testParamInPath/41").body);
        assertEquals("int1 = 1, int2 = 2, string1 = x", get("/SerializerTestService/testInputParams?int1=1&int2=2&string1=x").body);
        Response headers = get("/SerializerTestService/testCustomResponseHeaders");
        assertEquals("This is custom header #1", headers.header("X-CUSTOM-HEADER-1"));
        assertEquals("This is custom header #2", headers.header("X-CUSTOM-HEADER-2"));
        assertTrue(get("/SerializerTestService/testIntegerArray").body.contains("<Integer>15</Integer>\n<Integer>16</Integer>"));
        assertTrue(get("/SerializerTestService/testStringList?json=true").body
                .contains("{\"message\":[\"value #1\",\"value #2\",\"value #3\",\"value #4\"]}"));
        String map = get("/SerializerTestService/testStringMap").body;
        assertTrue(map, map.contains("<key>key3</key>") && map.contains("<val>value3</val>"));
        assertTrue(post("/SerializerTestService/testSetStringMap", map.substring(map.indexOf("<StringMap")).getBytes(StandardCharsets.UTF_8),
                "Content-Type: text/xml").body.contains(">true</SetStringMapBoolean>"));
        assertTrue(get("/SerializerTestService/testComplexType?json=true").body.contains("\"stringArray\":[\"aaa\",\"bbb\",\"ccc\"]"));

        String alice = "<PSTSAlice xmlns=\"urn:android.obtazo.com:xsd\" className=\"Alice\"><bob>Bobby</bob><david>Dave</david></PSTSAlice>";
        String xml = post("/SerializerTestService/testComplexInputParam", alice.getBytes(StandardCharsets.UTF_8), "Content-Type: text/xml").body;
        assertTrue(xml, xml.contains("<bob>Bobby</bob>") && xml.contains("<david>Dave</david>"));
        String json = post("/SerializerTestService/testComplexInputParam?json=true", alice.getBytes(StandardCharsets.UTF_8),
                "Content-Type: text/xml").body;
        assertTrue(json, json.contains("\"bob\":\"Bobby\"") && json.contains("\"david\":\"Dave\""));

        String bytes = get("/SerializerTestService/testBytes").body;
        String base64 = bytes.substring(bytes.indexOf("\">") + 2, bytes.indexOf("</buffer>"));
        assertEquals((byte) 200, Base64.getDecoder().decode(base64)[200]);
        assertTrue(post("/SerializerTestService/testSetBytes", ("<byteArray xmlns=\"urn:android.obtazo.com:xsd\">" + base64 + "</byteArray>")
                .getBytes(StandardCharsets.UTF_8), "Content-Type: text/xml").body.contains(">true</testSetBytesRetVal>"));
        Response bin = post("/SerializerTestService/acceptBin", new byte[] {1, 2, (byte) 0xff}, "Content-Type: application/x-test");
        assertArrayEquals(new byte[] {1, 2, (byte) 0xff}, bin.bytes);
        assertEquals("application/octet-stream", bin.header("Content-Type"));
    }
}
