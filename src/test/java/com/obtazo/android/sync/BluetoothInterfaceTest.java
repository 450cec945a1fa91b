package com.obtazo.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ToggleButton;

import com.obtazo.android.host.RunningSyncApp;
import com.obtazo.android.neroconnect.backgroundservice.ssdpserver.SsdpUtils;
import com.obtazo.android.stubs.BluetoothRadio;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The user serves PCs over Bluetooth only; the host's adapter is on, and a PC connects to the
 * app's RFCOMM service and sends framed sessions: int session id, short length, payload.
 */
@Config(shadows = BluetoothRadio.class)
public class BluetoothInterfaceTest extends RunningSyncApp {

    private static final UUID SERVICE = UUID.fromString("D00C29FE-C334-4e9a-98BF-75EC82F840A8");

    private BluetoothAdapter adapter;
    private DataOutputStream toPhone;
    private final BlockingQueue<Object[]> frames = new LinkedBlockingQueue<>();

    @Override
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setting(R.string.libneroconnect_pref_autoconnectUsb_key, false);
        setting(R.string.libneroconnect_pref_enableInterfaceUSB_key, false);
        setting(R.string.libneroconnect_pref_enableInterfaceUSBAccessory_key, false);
        setting(R.string.libneroconnect_pref_enableInterfaceBT_key, true);
        BluetoothRadio.clear();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        super.startApp();
    }

    @Override
    protected int expectedStatusAfterStart() {
        return 0;
    }

    /** Starts the server from the screen's toggle and connects the PC to the app's service. */
    private void connectPc() throws Exception {
        ((ToggleButton) screen.get().findViewById(R.id.btn_toggle)).performClick();
        assertTrue(host.pumpUntil(() -> status() == 5 && BluetoothRadio.listening(SERVICE) != null, 20000));
        BluetoothSocket link = shadowOf(BluetoothRadio.listening(SERVICE)).deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"));
        toPhone = new DataOutputStream(shadowOf(link).getInputStreamFeeder());
        DataInputStream fromPhone = new DataInputStream(shadowOf(link).getOutputStreamSink());
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    int session = fromPhone.readInt();
                    byte[] payload = new byte[fromPhone.readUnsignedShort()];
                    fromPhone.readFully(payload);
                    frames.add(new Object[] {session, payload});
                }
            } catch (Exception e) {
                // the link is gone
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    private void send(int session, String data) throws Exception {
        byte[] payload = data.getBytes(StandardCharsets.US_ASCII);
        toPhone.writeInt(session);
        toPhone.writeShort(payload.length);
        toPhone.write(payload);
        toPhone.flush();
    }

    /** What the phone relays for the session until it closes it or the text ends with endMark. */
    private String answer(int session, String endMark) throws Exception {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        Object[][] frame = new Object[1][];
        while (true) {
            assertTrue("next frame", host.pumpUntil(() -> (frame[0] = frames.poll()) != null, 20000));
            assertEquals("frame of another session", session, frame[0][0]);
            byte[] payload = (byte[]) frame[0][1];
            answer.write(payload);
            if (payload.length == 0 || (endMark != null && answer.toString(StandardCharsets.US_ASCII).endsWith(endMark))) {
                break;
            }
        }
        return answer.toString(StandardCharsets.US_ASCII);
    }

    @Test
    public void aPcSessionOverRfcommReachesTheServerAndGetsItsAnswer() throws Exception {
        connectPc();
        Intent discoverable = shadowOf(app).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
        assertEquals(60, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));

        send(1, "GET /DiverseService/keepAlive HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n");
        String answer = answer(1, null);
        assertTrue(answer, answer.startsWith("HTTP/1.0 200 "));
        assertTrue(answer, answer.contains(SsdpUtils.getUPnPDeviceUuid(app)));

        server().enableScan(4);
        assertTrue("discovery", adapter.isDiscovering());
    }

    @Test
    public void aZeroLengthFrameClosesTheSession() throws Exception {
        connectPc();
        // HTTP/1.1 keeps the server's connection of session 1 open after its answer
        send(1, "GET / HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
        assertTrue(answer(1, "</html>").startsWith("HTTP/1.1 200 "));

        send(1, "");
        // session 1 is gone: its next request reaches no connection
        send(1, "GET / HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
        send(2, "GET / HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n");
        assertTrue("nothing more on session 1", answer(2, null).startsWith("HTTP/1.0 200 "));
    }
}
