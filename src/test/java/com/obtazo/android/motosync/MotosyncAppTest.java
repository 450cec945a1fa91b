package com.obtazo.android.motosync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obtazo.android.host.AppHost;
import com.obtazo.android.neroconnect.backgroundservice.IBackgroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MotosyncAppTest {

    private Application app;
    private AppHost host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = new AppHost(app);
        host.plugUsb(true);
    }

    @After
    public void tearDown() throws Exception {
        if (host.binder() != null) {
            IBackgroundService server = IBackgroundService.Stub.asInterface(host.binder());
            server.stopRestServer();
            host.pumpUntil(() -> status() == 0, 20000);
        }
    }

    private int status() {
        try {
            return IBackgroundService.Stub.asInterface(host.binder()).getRestServerStatus();
        } catch (Exception e) {
            return -2;
        }
    }

    private String askedService() {
        return shadowOf(app).peekNextStartedService().getComponent().getClassName();
    }

    @Test
    public void launcherDialogOkAsksForTheServiceAndCloses() {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        dialog.findViewById(R.id.OKButton).performClick();
        assertEquals("com.obtazo.android.motosync.BackgroundService", askedService());
        assertTrue(launcher.get().isFinishing());
    }

    @Test
    public void bootAsksForTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.obtazo.android.motosync.BackgroundService", askedService());
    }

    @Test
    public void statusScreenFollowsTheServerAndIndexListsItsFourServices() throws Exception {
        ActivityController<SyncMainActivity> screen = Robolectric.buildActivity(SyncMainActivity.class).setup();
        TextView statusText = (TextView) screen.get().findViewById(R.id.text_status);
        assertTrue(host.pumpUntil(() -> status() == 5, 20000));
        host.pump();
        assertEquals(app.getString(R.string.status_connected), statusText.getText().toString());

        Set<String> services = new TreeSet<>();
        Matcher m = Pattern.compile("<li><a href=\"(\\w+)/service.wadl\">").matcher(index());
        while (m.find()) {
            services.add(m.group(1));
        }
        assertEquals(Set.of("ContactsService", "ContentProviderService", "DiverseService", "PlatformService"), services);

        IBackgroundService.Stub.asInterface(host.binder()).stopRestServer();
        assertTrue(host.pumpUntil(() -> status() == 0, 20000));
        host.pump();
        assertEquals(app.getString(R.string.status_disconnected), statusText.getText().toString());

        screen.get().findViewById(R.id.text_content).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.app_url_motorola), opened.getDataString());
    }

    private String index() throws Exception {
        String[] body = new String[1];
        Thread client = new Thread(() -> {
            try (Socket socket = new Socket("127.0.0.1", 8088)) {
                socket.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                InputStream in = socket.getInputStream();
                body[0] = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                body[0] = e.toString();
            }
        });
        client.start();
        host.pumpUntil(() -> !client.isAlive(), 30000);
        return body[0];
    }
}
