/*
 * Writes tunnel protocol frames to a wrapped DataOutputStream; write is synchronized, so frames
 * written by concurrent threads through one instance are never interleaved, while flush is not
 * synchronized.
 */
package com.obtazo.android.nccore;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Thread safed output stream for NeroCloud tunnel protocol
 */
public class ThreadSafedOutputStream {
    private DataOutputStream outputStream;
    
    public ThreadSafedOutputStream(DataOutputStream outputStream) {
        this.outputStream = outputStream;
    }
    
    /**
     * Frame layout is a service type byte, a command byte, an eight-byte channel id, a two-byte
     * length, then the payload; a 5-byte payload gives 1+1+8+2+5 = 17 bytes.
     */
    synchronized public void write(TunnelProtocolFrame frame) throws IOException {
        outputStream.writeByte(frame.serviceType);
        outputStream.writeByte(frame.commandType);
        outputStream.writeLong(frame.channelId);
        Log.d(ThreadSafedOutputStream.class.getSimpleName(), "write " + frame.payloadSize + " bytes to channel " + frame.channelId);
        // A null payload or a size of zero or less writes length 0 and no payload bytes.
        if (frame.payload != null && frame.payloadSize > 0) {
            //unsigned short value
            outputStream.writeShort(frame.payloadSize);
            outputStream.write(frame.payload, 0, frame.payloadSize);
        } else {
            outputStream.writeShort(0);
        }
    }

    public void flush() throws IOException {
        outputStream.flush();
    }
    
}
