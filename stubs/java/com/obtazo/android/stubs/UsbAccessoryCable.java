// Stands for the USB cable to a PC in accessory mode: Robolectric's USB manager, whose
// openAccessory hands the app one end of a socket pair on 127.0.0.1 (a file descriptor it reads
// and writes, as the accessory's is); the test plays the PC on the other end.
package com.obtazo.android.stubs;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

@Implements(UsbManager.class)
public class UsbAccessoryCable extends ShadowUsbManager {

    private static volatile SocketChannel pcEnd;

    @Implementation
    @Override
    protected ParcelFileDescriptor openAccessory(UsbAccessory accessory) {
        try (ServerSocketChannel server = ServerSocketChannel.open()) {
            server.bind(new InetSocketAddress("127.0.0.1", 0));
            SocketChannel pc = SocketChannel.open(server.getLocalAddress());
            SocketChannel phone = server.accept();
            pcEnd = pc;
            // The channel's own descriptor, which the channel leaves to the app to close.
            FileDescriptor fd = descriptorOf(phone);
            return new ParcelFileDescriptor(fd) {
                @Override
                public FileDescriptor getFileDescriptor() {
                    return fd;
                }

                @Override
                public void close() throws IOException {
                    new FileOutputStream(fd).close();
                }
            };
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The PC's end of the accessory the app opened last, null before it opens one. */
    public static SocketChannel pcEnd() {
        return pcEnd;
    }

    /** Forgets the accessory opened last (by an earlier test). */
    public static void unplug() {
        pcEnd = null;
    }

    private static FileDescriptor descriptorOf(SocketChannel channel) throws Exception {
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        return (FileDescriptor) unsafe.getObject(channel, unsafe.objectFieldOffset(channel.getClass().getDeclaredField("fd")));
    }
}
