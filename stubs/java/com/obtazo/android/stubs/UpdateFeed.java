/*
 * Stands for the vendor's update feed server: the version feed that NeroLinkGenerator addresses
 * for the update check (UpdaterService). It serves, on 127.0.0.1, a versions-info document in the
 * form XmlApplicationFactory parses, naming the applications the run or test gives it.
 */
package com.obtazo.android.stubs;

import android.content.Context;
import android.preference.PreferenceManager;

import com.obtazo.android.common.NeroLinkGenerator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class UpdateFeed {

    private static UpdateFeed sFeed;

    private final ServerSocket mSocket;
    private volatile String mXml;
    private volatile int mRequests;

    private UpdateFeed() throws Exception {
        mSocket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "update-feed");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Points the app's feed setting at the stand-in. The feed is the file named by -Dupdate.feed,
     * else one that names no application.
     */
    public static UpdateFeed register(Context context) {
        try {
            if (sFeed == null) {
                sFeed = new UpdateFeed();
            }
            String file = System.getProperty("update.feed");
            sFeed.mXml = file == null ? "<versions-info/>"
                    : new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            sFeed.mRequests = 0;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String base = "http://127.0.0.1:" + sFeed.mSocket.getLocalPort() + "/link.php";
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(NeroLinkGenerator.PREF_URI_BASE, base).commit();
        return sFeed;
    }

    /** The feed names this one application. */
    public void offer(String packageName, int versionCode, String link) {
        mXml = "<versions-info><application><package>" + packageName + "</package><versionCode>" + versionCode
                + "</versionCode><linkAlternate>" + link + "</linkAlternate></application></versions-info>";
    }

    /** Feed requests served since the last registration. */
    public int requests() {
        return mRequests;
    }

    private void serve() {
        while (true) {
            try (Socket client = mSocket.accept()) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    // request line and headers: any path gets the feed
                }
                mRequests++;
                byte[] body = mXml.getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + body.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                out.write(body);
                out.flush();
            } catch (Exception e) {
                // a client that went away; keep serving
            }
        }
    }
}
