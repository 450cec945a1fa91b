package com.obtazo.android.host;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obtazo.android.neroconnect.backgroundservice.IBackgroundService;
import com.obtazo.android.sync.R;
import com.obtazo.android.sync.activity.ConnectServerMainActivity;

import com.obtazo.android.stubs.Stubs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The sync app started as its start command starts it (USB plugged, main screen, EULA accepted,
 * the requested service running), serving on a free port of 127.0.0.1 that the test sets as the
 * HTTP port setting. The server is stopped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningSyncApp {

    protected Application app;
    protected AppHost host;
    protected ActivityController<ConnectServerMainActivity> screen;
    protected int port;

    /** The server status the app reaches on its own after it starts: connected on USB. */
    protected int expectedStatusAfterStart() {
        return 5;
    }

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = new AppHost(app);
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        setting(R.string.libneroconnect_pref_httpPort_key, String.valueOf(port));
        Stubs.registerProviders();
        host.plugUsb(true);
        screen = Robolectric.buildActivity(ConnectServerMainActivity.class).setup();
        AppHost.acceptEula();
        assertTrue("server status", host.pumpUntil(() -> status() == expectedStatusAfterStart(), 20000));
    }

    @After
    public void stopApp() throws Exception {
        if (server() != null && status() > 0) {
            server().stopRestServer();
            host.pumpUntil(() -> status() == 0, 20000);
        }
    }

    protected void setting(int keyResId, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(app.getString(keyResId), (Boolean) value);
        } else {
            editor.putString(app.getString(keyResId), (String) value);
        }
        editor.commit();
    }

    protected IBackgroundService server() {
        return host.binder() == null ? null : IBackgroundService.Stub.asInterface(host.binder());
    }

    protected int status() {
        try {
            return server() == null ? -2 : server().getRestServerStatus();
        } catch (Exception e) {
            return -2;
        }
    }

    /** An answer of the app's HTTP server. */
    public static class Response {
        public int code;
        public String body;
        public byte[] bytes;
        public String head;

        public String header(String name) {
            for (String line : head.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                    return line.substring(colon + 1).trim();
                }
            }
            return null;
        }
    }

    /**
     * Sends one HTTP/1.0 request (any verb) to the running app and reads its whole answer, while
     * the main looper keeps turning.
     */
    protected Response http(String method, String path, byte[] body, String... headers) throws Exception {
        return http(null, method, path, body, headers);
    }

    /** The same from a client at the given local address (null: any); code 0 if the app closed the connection unanswered. */
    protected Response http(InetAddress from, String method, String path, byte[] body, String... headers) throws Exception {
        final Response response = new Response();
        final Exception[] failure = new Exception[1];
        Thread client = new Thread(() -> {
            try (Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), port, from, 0)) {
                socket.setSoTimeout(30000);
                StringBuilder request = new StringBuilder(method + " " + path + " HTTP/1.0\r\nHost: 127.0.0.1:" + port + "\r\n");
                for (String header : headers) {
                    request.append(header).append("\r\n");
                }
                if (body != null) {
                    request.append("Content-Length: ").append(body.length).append("\r\n");
                }
                OutputStream out = socket.getOutputStream();
                out.write(request.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
                if (body != null) {
                    out.write(body);
                }
                out.flush();
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                in.transferTo(all);
                String text = all.toString(StandardCharsets.UTF_8);
                int split = text.indexOf("\r\n\r\n");
                response.head = split < 0 ? text : text.substring(0, split);
                response.body = split < 0 ? "" : text.substring(split + 4);
                response.bytes = Arrays.copyOfRange(all.toByteArray(), split < 0 ? all.size() : split + 4, all.size());
                response.code = text.isEmpty() ? 0 : Integer.parseInt(response.head.split(" ")[1]);
            } catch (SocketException e) {
                response.code = 0; // reset: closed unanswered
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        client.start();
        host.pumpUntil(() -> !client.isAlive(), 60000);
        if (failure[0] != null) {
            throw failure[0];
        }
        return response;
    }

    protected Response get(String path) throws Exception {
        return http("GET", path, null);
    }

    /** Whether something accepts connections on the app's port. */
    protected boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
