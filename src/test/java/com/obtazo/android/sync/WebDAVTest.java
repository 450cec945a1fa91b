package com.obtazo.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obtazo.android.host.RunningSyncApp;
import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** WebDAV on the phone's files (/webdav/<path>) and the dav.svc service, through HTTP on the running app. */
public class WebDAVTest extends RunningSyncApp {

    private static final String DAV = "<?xml version=\"1.0\"?>";

    private File root;
    private String base;

    @Before
    public void makeRoot() throws Exception {
        root = Files.createTempDirectory("dav").toFile();
        base = "/webdav" + root.getAbsolutePath();
    }

    private static byte[] xml(String body) {
        return (DAV + body).getBytes(StandardCharsets.UTF_8);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + port + base + name;
    }

    private Response put(String name, String content, String... headers) throws Exception {
        return http("PUT", base + name, content.getBytes(StandardCharsets.UTF_8), headers);
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(root, name).toPath()), StandardCharsets.UTF_8);
    }

    private long stateBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> AbstractBackgroundService.ACTION_SERVER_STATE_CHANGED.equals(i.getAction())).count();
    }

    @Test
    public void optionsAndPropfindMarkTheClientConnectedAndListTheTree() throws Exception {
        http("MKCOL", base + "/col", null);
        put("/col/a.txt", "hello");

        long before = stateBroadcasts();
        Response options = http("OPTIONS", base, null);
        assertEquals(200, options.code);
        assertEquals("1", options.header("DAV"));
        assertTrue(options.header("Allow").contains("PROPFIND"));
        assertTrue(options.header("Date").matches("\\w{3}, \\d\\d \\w{3} \\d{4} .* GMT"));
        assertTrue("connected event", host.pumpUntil(() -> stateBroadcasts() > before, 5000));

        Response depth0 = http("PROPFIND", base, null, "Depth: 0");
        assertEquals(207, depth0.code);
        assertTrue(depth0.body.startsWith("<?xml") && depth0.body.contains("<A:multistatus xmlns:A=\"DAV:\">"));
        assertEquals(1, depth0.body.split("<A:response>").length - 1);
        assertTrue(depth0.body.contains("<A:collection>"));
        assertEquals(2, http("PROPFIND", base, null, "Depth: 1").body.split("<A:response>").length - 1);
        Response all = http("PROPFIND", base, xml("<D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>"), "Depth: infinity");
        assertEquals(3, all.body.split("<A:response>").length - 1);
        assertTrue(all.body.contains("<A:href>" + base + "/col/a.txt</A:href>"));
        assertTrue(all.body.contains("<A:getcontentlength>5</A:getcontentlength>"));

        Response prop = http("PROPFIND", base + "/col/a.txt",
                xml("<D:propfind xmlns:D=\"DAV:\"><D:prop><D:getcontenttype/></D:prop></D:propfind>"), "Depth: 0");
        assertTrue(prop.body.contains("<A:prop><A:getcontenttype>text/plain</A:getcontenttype>\n</A:prop>"));
        Response names = http("PROPFIND", base + "/col/a.txt",
                xml("<D:propfind xmlns:D=\"DAV:\"><D:propname/></D:propfind>"), "Depth: 0");
        assertEquals(207, names.code);
        assertTrue(names.body.contains("<A:getcontentlength></A:getcontentlength>"));
    }

    @Test
    public void putGetAndHeadWithRanges() throws Exception {
        assertEquals(201, put("/a.txt", "hello world").code);
        assertEquals(200, put("/a.txt", "0123456789").code);
        assertEquals("0123456789", read("a.txt"));

        Response get = get(base + "/a.txt");
        assertEquals(200, get.code);
        assertEquals("0123456789", get.body);
        Response range = http("GET", base + "/a.txt", null, "Range: bytes=2-5");
        assertEquals("2345", range.body);
        assertEquals("bytes 2-5/10", range.header("Content-range"));
        assertEquals("789", http("GET", base + "/a.txt", null, "Range: bytes=7-").body);
        Response past = http("GET", base + "/a.txt", null, "Range: bytes=5-100");
        assertEquals("56789", past.body);
        assertEquals("bytes 5-9/10", past.header("Content-range"));

        Response head = http("HEAD", base + "/a.txt", null, "Range: bytes=2-5");
        assertEquals(200, head.code);
        assertEquals("", head.body);
        assertEquals("bytes 2-5/10", head.header("Content-range"));
    }

    @Test
    public void mkcolCopyMoveAndDelete() throws Exception {
        assertEquals(201, http("MKCOL", base + "/col", null).code);
        http("MKCOL", base + "/col/sub", null);
        put("/col/sub/a.txt", "deep");

        assertEquals(201, http("COPY", base + "/col", null, "Destination: " + url("/copy"), "Depth: infinity").code);
        assertEquals("deep", read("copy/sub/a.txt"));
        assertEquals(403, http("COPY", base + "/col", null, "Destination: " + url("/col/sub/copy"), "Depth: infinity").code);
        assertFalse(new File(root, "col/sub/copy").exists());
        put("/other.txt", "new");
        assertEquals(204, http("COPY", base + "/other.txt", null, "Destination: " + url("/copy/sub/a.txt")).code);
        assertEquals("new", read("copy/sub/a.txt"));

        assertEquals(201, http("MOVE", base + "/copy", null, "Destination: " + url("/moved"), "Overwrite: T").code);
        assertFalse(new File(root, "copy").exists());
        assertEquals("new", read("moved/sub/a.txt"));

        assertEquals(204, http("DELETE", base + "/moved", null).code);
        assertFalse(new File(root, "moved").exists());
    }

    @Test
    public void proppatchSetsAndRemovesDeadProperties() throws Exception {
        put("/a.txt", "x");
        Response set = http("PROPPATCH", base + "/a.txt", xml("<D:propertyupdate xmlns:D=\"DAV:\" xmlns:Z=\"urn:z\">"
                + "<D:set><D:prop><Z:color>red</Z:color><Z:size>2</Z:size></D:prop></D:set></D:propertyupdate>"));
        assertEquals(207, set.code);
        assertTrue(set.body.contains("<A:href>" + base + "/a.txt</A:href>"));
        assertEquals(2, set.body.split("<A:status>HTTP/1.1 200 OK</A:status>").length - 1);

        byte[] ask = xml("<D:propfind xmlns:D=\"DAV:\"><D:prop><Z:color xmlns:Z=\"urn:z\"/></D:prop></D:propfind>");
        assertTrue(http("PROPFIND", base + "/a.txt", ask, "Depth: 0").body.contains("<B:color xmlns:B=\"urn:z\">red</B:color>"));
        assertTrue(http("PROPFIND", base, null, "Depth: 1").body.contains("<B:size xmlns:B=\"urn:z\">2</B:size>"));

        Response remove = http("PROPPATCH", base + "/a.txt", xml("<D:propertyupdate xmlns:D=\"DAV:\">"
                + "<D:remove><D:prop><Z:color xmlns:Z=\"urn:z\"/></D:prop></D:remove></D:propertyupdate>"));
        assertTrue(remove.body.contains("<A:status>HTTP/1.1 200 OK</A:status>"));
        assertFalse(http("PROPFIND", base + "/a.txt", ask, "Depth: 0").body.contains("color"));
    }

    @Test
    public void lockRefusesWritesWithoutItsTokenUntilUnlocked() throws Exception {
        http("MKCOL", base + "/col", null);
        put("/col/a.txt", "x");
        Response lock = http("LOCK", base + "/col", xml("<D:lockinfo xmlns:D=\"DAV:\"><D:lockscope><D:exclusive/></D:lockscope>"
                + "<D:locktype><D:write/></D:locktype><D:owner>me</D:owner></D:lockinfo>"), "Depth: infinity", "Timeout: Second-600");
        assertEquals(200, lock.code);
        String token = lock.header("Lock-Token");
        assertTrue(token.matches("<opaquelocktoken:[-0-9a-f]+>"));
        assertTrue(lock.body.contains("<A:locktoken><A:href>" + token.substring(1, token.length() - 1) + "</A:href>"));
        assertTrue(lock.body.contains("<A:depth>infinity</A:depth>"));

        assertEquals(423, put("/col/a.txt", "y").code);
        assertEquals(423, http("DELETE", base + "/col/a.txt", null).code);
        assertEquals(423, http("LOCK", base + "/col/a.txt", xml("<D:lockinfo xmlns:D=\"DAV:\"><D:lockscope><D:exclusive/></D:lockscope>"
                + "<D:locktype><D:write/></D:locktype></D:lockinfo>")).code);
        assertEquals("x", read("col/a.txt"));
        assertEquals(200, put("/col/a.txt", "y", "If: (" + token + ")").code);
        assertEquals(200, http("LOCK", base + "/col", null, "If: (" + token + ")", "Timeout: Second-60").code);

        assertEquals(204, http("UNLOCK", base + "/col", null, "Lock-Token: " + token).code);
        assertEquals(200, put("/col/a.txt", "z").code);
    }

    @Test
    public void batchVerbsWorkOnTheListedTargets() throws Exception {
        String dir = root.getAbsolutePath();
        http("MKCOL", base + "/src", null);
        http("MKCOL", base + "/dst", null);
        put("/src/a.txt", "a");
        put("/src/b.txt", "b");

        assertEquals(201, http("BCOPY", base + "/src", xml("<D:copy xmlns:D=\"DAV:\"><D:target><D:href>" + dir + "/src/a.txt</D:href>"
                + "<D:href>" + dir + "/src/b.txt</D:href><D:dest>" + dir + "/dst/a2.txt</D:dest><D:dest>" + dir + "/dst/b2.txt</D:dest>"
                + "</D:target></D:copy>"), "Destination: " + url("/dst"), "Depth: infinity").code);
        assertEquals("b", read("dst/b2.txt"));
        Response bmove = http("BMOVE", base + "/src", xml("<D:move xmlns:D=\"DAV:\"><D:target><D:href>" + dir + "/src/a.txt</D:href>"
                + "</D:target></D:move>"), "Destination: " + url("/dst"));
        assertEquals(207, bmove.code);
        assertTrue(bmove.body.contains("<A:status>HTTP/1.1 201"));
        assertEquals("a", read("dst/a.txt"));

        Response bpropfind = http("BPROPFIND", base + "/dst", xml("<D:propfind xmlns:D=\"DAV:\"><D:prop><D:getcontentlength/></D:prop>"
                + "<D:target><D:href>a2.txt</D:href></D:target></D:propfind>"), "Depth: 1", "Translate: f");
        assertEquals(207, bpropfind.code);
        assertEquals(1, bpropfind.body.split("<A:response>").length - 1);
        assertTrue(bpropfind.body.contains(base + "/dst/a2.txt</A:href>"));

        assertEquals(204, http("BDELETE", base + "/dst", xml("<D:delete xmlns:D=\"DAV:\"><D:target><D:href>/a2.txt</D:href>"
                + "<D:href>/b2.txt</D:href></D:target></D:delete>")).code);
        assertFalse(new File(root, "dst/a2.txt").exists() || new File(root, "dst/b2.txt").exists());
        assertEquals(501, http("BPROPPATCH", base + "/dst", xml("<D:propertyupdate xmlns:D=\"DAV:\"><D:remove><D:prop><D:x/>"
                + "</D:prop></D:remove></D:propertyupdate>")).code);
    }

    @Test
    public void verbsTheServerDoesNotImplementAnswer501() throws Exception {
        assertEquals(501, http("SEARCH", base, xml("<D:searchrequest xmlns:D=\"DAV:\"><D:sql>x</D:sql></D:searchrequest>")).code);
        for (String verb : new String[] {"POLL", "SUBSCRIBE", "UNSUBSCRIBE", "X-MS-ENUMATTS"}) {
            assertEquals(verb, 501, http(verb, base, null).code);
        }
        assertEquals(501, http("NOTIFY", base, null, "Subscription-ID: 1").code);
    }

    @Test
    public void errorPaths() throws Exception {
        put("/a.txt", "x");
        put("/b.txt", "y");
        assertEquals(404, get(base + "/missing.txt").code);
        assertEquals(404, http("PROPFIND", base + "/missing", null, "Depth: 0").code);
        assertEquals(404, http("DELETE", base + "/missing.txt", null).code);
        assertEquals(409, http("MKCOL", base + "/no/col", null).code);
        assertEquals(400, http("COPY", base + "/a.txt", null, "Destination: " + url("/c.txt"), "Depth: 1").code);
        assertEquals(412, http("COPY", base + "/a.txt", null, "Destination: " + url("/b.txt"), "Overwrite: F").code);
        assertEquals(412, http("MOVE", base + "/a.txt", null, "Destination: " + url("/b.txt"), "Overwrite: F").code);
        assertEquals("y", read("b.txt"));
    }

    @Test
    public void davSvcWritesDeletesAndPushesFilesToTheRegistrar() throws Exception {
        String dav = "/dav.svc" + root.getAbsolutePath();
        assertEquals("GET " + root.getAbsolutePath() + "/d.txt", get(dav + "/d.txt").body);
        assertEquals("POST " + root.getAbsolutePath() + "/d.txt", http("POST", dav + "/d.txt", new byte[] {'x'}).body);
        assertEquals(200, http("PUT", dav + "/d.txt", "dav data".getBytes(StandardCharsets.UTF_8)).code);
        assertEquals("dav data", read("d.txt"));

        try (ServerSocket registrar = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            setting(R.string.libneroconnect_pref_registrarHost_key, "127.0.0.1");
            setting(R.string.libneroconnect_pref_registrarPort_key, String.valueOf(registrar.getLocalPort()));
            StringBuilder received = new StringBuilder();
            Thread listener = new Thread(() -> {
                try (Socket socket = registrar.accept()) {
                    socket.setSoTimeout(10000);
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while (!received.toString().endsWith("\r\n0\r\n\r\n") && (n = in.read(buffer)) > 0) {
                        received.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                    }
                    socket.getOutputStream().write("HTTP/1.1 201 Created\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    received.append(e);
                }
            });
            listener.start();
            assertEquals(200, http("COPY", dav + "/d.txt", null, "Destination: /to/d.txt", "X-NC-DestinationDevice: dev1").code);
            listener.join(10000);
            assertTrue(received.toString(), received.toString().startsWith("PUT /proxy.svc/request/343321sc/dev1/dav.svc/to/d.txt HTTP/1.1"));
            assertTrue(received.toString().contains("dav data"));
        }

        assertEquals("Success", http("DELETE", dav + "/d.txt", null).body);
        assertFalse(new File(root, "d.txt").exists());
    }
}
