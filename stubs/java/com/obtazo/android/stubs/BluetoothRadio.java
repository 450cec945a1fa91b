// Stands for the phone's Bluetooth radio as a PC reaches it: Robolectric's adapter, which also
// keeps the RFCOMM server sockets the app listens on, so that a test can connect a PC to one.
package com.obtazo.android.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@Implements(BluetoothAdapter.class)
public class BluetoothRadio extends ShadowBluetoothAdapter {

    private static final Map<UUID, BluetoothServerSocket> LISTENING = new ConcurrentHashMap<>();

    @Implementation
    @Override
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        BluetoothServerSocket socket = super.listenUsingRfcommWithServiceRecord(name, uuid);
        LISTENING.put(uuid, socket);
        return socket;
    }

    /** Forgets the server sockets of earlier tests. */
    public static void clear() {
        LISTENING.clear();
    }

    /** The server socket the app listens on for this service UUID, null while it does not. */
    public static BluetoothServerSocket listening(UUID uuid) {
        return LISTENING.get(uuid);
    }
}
