package com.obtazo.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import com.obtazo.android.host.RunningSyncApp;
import com.obtazo.android.neroconnect.backgroundservice.ssdpserver.SsdpUtils;
import com.obtazo.android.stubs.UsbAccessoryCable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The app runs as it starts (USB and USB accessory on); a PC in accessory mode is attached over the
 * cable stand-in and sends framed sessions: int id, short length, payload; id 0 carries commands
 * (0 initialize, -1 finalize, 1 acknowledge).
 */
@Config(shadows = UsbAccessoryCable.class)
public class UsbAccessoryTest extends RunningSyncApp {

    private UsbManager usb;
    private final UsbAccessory accessory = new UsbAccessory("PC", "Sync", "PC software", "1.0", null,
            "{CCF96B74-F020-4480-93FF-69CB6142B971}");

    /** The phone reports the PC's accessory attached, as the system starts the app for it. */
    private void attach(boolean permitted) {
        UsbAccessoryCable.unplug();
        usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).setAttachedUsbAccessory(accessory);
        if (permitted) {
            shadowOf(usb).grantPermission(accessory);
        }
        Robolectric.buildActivity(USBADetectActivity.class, new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
                .putExtra(UsbManager.EXTRA_ACCESSORY, accessory)).create();
    }

    /** The system's answer to the app's permission request. */
    private void permissionAnswer(boolean granted) {
        if (granted) {
            shadowOf(usb).grantPermission(accessory);
        }
        app.sendBroadcast(new Intent("com.google.android.App.action.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
    }

    @Test
    public void aPcSessionOverTheAccessoryReachesTheServerAndGetsItsAnswer() throws Exception {
        attach(true);
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.obtazo.android.sync.USB_ACCESSORY_ATTACHED".equals(i.getAction())));
        assertTrue(host.pumpUntil(() -> UsbAccessoryCable.pcEnd() != null, 20000));

        DataInputStream fromPhone = new DataInputStream(UsbAccessoryCable.pcEnd().socket().getInputStream());
        DataOutputStream toPhone = new DataOutputStream(UsbAccessoryCable.pcEnd().socket().getOutputStream());
        BlockingQueue<Object[]> frames = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    int id = fromPhone.readInt();
                    short size = fromPhone.readShort();
                    byte[] payload = new byte[id == 0 ? 0 : size];
                    fromPhone.readFully(payload);
                    frames.add(new Object[] {id, size, payload});
                }
            } catch (Exception e) {
                // the cable is gone
            }
        });
        reader.setDaemon(true);
        reader.start();

        Object[][] frame = new Object[1][];
        assertTrue(host.pumpUntil(() -> (frame[0] = frames.poll()) != null, 20000));
        assertEquals("initialize", 0, frame[0][0]);
        assertEquals("initialize", (short) 0, frame[0][1]);

        byte[] request = "GET /DiverseService/keepAlive HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        toPhone.writeInt(1);
        toPhone.writeShort(request.length);
        toPhone.write(request);
        toPhone.flush();

        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        int acks = 0;
        while (true) {
            assertTrue("next frame", host.pumpUntil(() -> (frame[0] = frames.poll()) != null, 20000));
            if ((int) frame[0][0] == 0) {
                assertEquals("acknowledge", (short) 1, frame[0][1]);
                acks++;
                continue;
            }
            assertEquals(1, frame[0][0]);
            byte[] payload = (byte[]) frame[0][2];
            answer.write(payload);
            toPhone.writeInt(0);
            toPhone.writeShort(1);
            toPhone.flush();
            if (payload.length == 0) {
                break;
            }
        }
        String text = answer.toString(StandardCharsets.US_ASCII);
        assertTrue(text, text.startsWith("HTTP/1.0 200 "));
        assertTrue(text, text.contains(SsdpUtils.getUPnPDeviceUuid(app)));
        assertTrue("the phone acknowledged the request", acks > 0);
        UsbAccessoryCable.pcEnd().close();
    }

    @Test
    public void whenThePermissionIsRefusedTheAccessoryStaysClosed() throws Exception {
        attach(false);
        permissionAnswer(false);
        host.pumpUntil(() -> false, 500);
        assertNull("not opened", UsbAccessoryCable.pcEnd());
        assertEquals("still serving over USB", 200, get("/").code);

        permissionAnswer(true);
        assertTrue(host.pumpUntil(() -> UsbAccessoryCable.pcEnd() != null, 20000));
        UsbAccessoryCable.pcEnd().close();
    }
}
