/*
 * Bridges tunnel channels to TCP connections on a local port, with one worker thread doing all
 * socket work. Other threads hand incoming frames to msgRecved, which queues them and wakes the
 * worker's selector. The worker opens, writes to or closes a local connection per frame, then
 * reads whatever the local connections sent and writes it back to the tunnel as MSG frames for the
 * same channel id. The state field ties start, stop and the worker loop together, and the worker's
 * loop exit releases every connection, telling the far end each one is closed.
 */
package com.obtazo.android.nccore;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

class PimServerProxy implements Runnable {
    /**
     * Lifecycle only moves forward: INITIAL to RUNNING in start, RUNNING to STOPPING in stop or on
     * a tunnel write failure, then STOPPED; a failed selector open goes straight to STOPPED.
     */
    private static final int STATE_INITIAL = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_STOPPING = 2;
    private static final int STATE_STOPPED = 3;
    /**
     * Pairs a tunnel channel id with the selection key of its local socket, from which the socket
     * itself is reached.
     */
    protected static class Channel {
        public long id = 0;
        public SelectionKey selectionKey = null;
    }

    /**
     * Kept in step with channelsIndexer: both gain an entry only after a socket registers, and
     * closeChannel removes from both.
     */
    private HashMap<Long, Channel> channels = new HashMap<Long, Channel>(); 
    private HashMap<SelectionKey, Channel> channelsIndexer = new HashMap<SelectionKey, Channel>();

    /**
     * Filled by msgRecved on caller threads and drained only by the worker while it holds the
     * lock.
     */
    private ConcurrentLinkedQueue<TunnelProtocolFrame> inboundQueue = new ConcurrentLinkedQueue<TunnelProtocolFrame>();
    private Selector selector = null;
    private int state = STATE_INITIAL; // 0: initial state; 1: running, 2: stopping; 3: stopped
    private Thread workerThread = null;

    private InetSocketAddress pimServerAddr = null;
    private ThreadSafedOutputStream tunnelOutput = null;
    
    /**
     * Every OPEN frame connects to this port on localhost; frames going the other way are written
     * to tunnelOutput.
     */
    public PimServerProxy(ThreadSafedOutputStream tunnelOutput, int iPimServerPort) {
        this.pimServerAddr = new InetSocketAddress("localhost", iPimServerPort);
        this.tunnelOutput = tunnelOutput;
    }

    /**
     * Frames that arrive before start or after stop are dropped; the wakeup makes a blocked select
     * return so the queue is drained promptly.
     */
    public synchronized void msgRecved(TunnelProtocolFrame msg) {
        if (this.state != STATE_RUNNING) {
            return;
        }

        this.inboundQueue.add(msg);
        if (this.selector != null) {
            this.selector.wakeup();
        }
    }

    /**
     * Runs only from INITIAL, so a stopped proxy cannot be started again.
     */
    public synchronized void start() {
        if (this.state != STATE_INITIAL) {
            return;
        }

        this.state = STATE_RUNNING;
        this.workerThread = new Thread(this);
        this.workerThread.start();
    }

    /**
     * Setting STOPPING makes the worker leave its loop at the next check; with blocking set, the
     * caller waits until the worker has released all connections.
     */
    public void stop(boolean blocking) {
        synchronized(this) {
            if (this.state != STATE_RUNNING) {
                return;
            }
            this.state = STATE_STOPPING;

            // the worker may not have opened its selector yet
            if (this.selector != null) {
                this.selector.wakeup();
            }
        }

        if(blocking) {
            try {
                this.workerThread.join();
            } catch (InterruptedException e) {
                Log.e(this.getClass().getSimpleName(), "waiting for thread", e);
            }
        }

        // The worker's own exit path may already have set STOPPED.
        synchronized(this) {
            if (this.state == STATE_STOPPING) {
                this.state = STATE_STOPPED;
            }
        }
    }

    @Override
    public void run() {
        // The selector is assigned under the lock, so msgRecved and stop see either null or a
        // fully opened selector.
        synchronized(this) {
            try {
                this.selector = Selector.open();
            } catch (IOException e) {
                this.state = STATE_STOPPED;
                return;
            }
        }

        // One buffer serves every read, so each MSG frame carries at most 65535 bytes.
        ByteBuffer psBuffer = ByteBuffer.allocate(65535);

        while (true) {
            if (this.state != STATE_RUNNING) {
                break;
            }

            // Select is skipped while frames are waiting; the selected-key set is then empty, so
            // no socket is read this round.
            if (this.inboundQueue.isEmpty()) {
                try {
                    this.selector.select();
                } catch (IOException e) {
                    Log.e(this.getClass().getSimpleName(), "selector.select()", e);
                    break;
                }
            }

            // The lock is held for the whole drain and read pass, so msgRecved callers wait during
            // it.
            synchronized(this) {
                while (this.inboundQueue.isEmpty() == false) {
                    TunnelProtocolFrame msg = this.inboundQueue.remove();
                    SocketChannel socketChannel = null;
                    long iChannelId = msg.channelId;
                    Long lChannelId = new Long(iChannelId);

                    Channel channel = this.channels.get(lChannelId);
                    // command type 2: connect
                    if (msg.commandType == TunnelProtocol.Command_OPEN) {
                        // A duplicate OPEN for an id already in use is ignored.
                        if (channel != null) {
                            continue;
                        } else {
                            channel = new Channel();
                            channel.id = iChannelId;
                            try {
                                // The connect blocks the worker; the socket is switched to
                                // non-blocking only afterwards because a selector accepts only
                                // non-blocking channels.
                                socketChannel = SocketChannel.open(pimServerAddr);
                                socketChannel.socket().setKeepAlive(true);
                                socketChannel.finishConnect();
                                socketChannel.configureBlocking(false);

                                channel.selectionKey = socketChannel.register(this.selector, SelectionKey.OP_READ);
                                this.channels.put(lChannelId, channel);
                                this.channelsIndexer.put(channel.selectionKey, channel);
                            } catch (IOException e) {
                                Log.e(this.getClass().getSimpleName(), "open socket to pim-server", e);
                                // The channel never entered either map, so only the far end needs
                                // telling.
                                byeChannel(lChannelId);
                                continue;
                            }
                        }
                    } else {
                        // Frames other than OPEN for unknown ids are dropped.
                        if (channel == null) {
                            continue;
                        }
                    }

                    // command type 4: close
                    if (msg.commandType == TunnelProtocol.Command_CLOSE) {
                        Log.d(PimServerProxy.class.getSimpleName(), "received CLOSE Command; channel-id: " + lChannelId);
                        // A CLOSE from the far end only closes locally; no CLOSE frame is echoed
                        // back.
                        this.closeChannel(lChannelId);
                        continue;
                    }

                    // An OPEN frame also reaches this point, so any payload it carries is written
                    // to the fresh connection.
                    socketChannel = (SocketChannel) channel.selectionKey.channel();
                    if (socketChannel.isOpen() == false) {
                        continue;
                    }

                    if (msg.payload == null || msg.payload.length <= 0) {
                        continue;
                    }

                    try {
                        ByteBuffer payloadBuffer = ByteBuffer.wrap(msg.payload);
                        // A non-blocking write may take only part of the buffer, so this repeats
                        // until every byte is written.
                        while (payloadBuffer.hasRemaining()) {
                            socketChannel.write(payloadBuffer);
                        }
                    } catch (IOException exp) {
                        Log.e(this.getClass().getSimpleName(), "socketChannel.write", exp);
                        // Local close plus a CLOSE frame keeps both ends agreeing that the channel
                        // is gone.
                        closeChannel(lChannelId);
                        byeChannel(lChannelId);
                    }
                }

                Set<SelectionKey> selectedKeys = this.selector.selectedKeys();
                for (SelectionKey selectedKey : selectedKeys) {
                    SocketChannel socketChannel = (SocketChannel) selectedKey.channel();
                    // Defaults mark a key with no socket as down, so it is closed rather than
                    // read.
                    boolean bSocketDown = true;
                    boolean bSocketInputDown = true;
                    boolean bSocketOutputDown = true;
                    if (socketChannel != null && socketChannel.socket() != null) {
                        bSocketInputDown = socketChannel.socket().isInputShutdown();
                        bSocketOutputDown = socketChannel.socket().isOutputShutdown();
                        bSocketDown = !socketChannel.socket().isConnected();
                    }

                    // A disconnected or half-shut socket ends the whole channel and the far end is
                    // told.
                    if (selectedKey.isValid() == false || bSocketDown || bSocketInputDown || bSocketOutputDown) {
                        Log.d(PimServerProxy.class.getSimpleName(), "one SelectionKey is invalid");
                        Channel channel = this.channelsIndexer.get(selectedKey);
                        if (channel != null) {
                            closeChannel(channel.id);
                            byeChannel(channel.id);
                        }
                        continue;
                    }

                    if (selectedKey.isReadable() == false) {
                        continue;
                    }

                    Channel channel = this.channelsIndexer.get(selectedKey);
                    if (channel == null) {
                        continue;
                    }

                    psBuffer.clear();

                    // After a read exception iRead stays 0, so the already closed channel is
                    // skipped below.
                    int iRead = 0;
                    try {
                        iRead = socketChannel.read(psBuffer);
                    } catch (IOException e) {
                        Log.e(this.getClass().getSimpleName(), "socketChannel.read", e);
                        closeChannel(channel.id);
                        byeChannel(channel.id);
                    }

                    // Zero means nothing was available; -1 means the local server closed its side,
                    // which ends the channel.
                    if (iRead <= 0) {
                        if (iRead < 0) {
                            Log.e(this.getClass().getSimpleName(), "socketChannel.reads -1");
                            closeChannel(channel.id);
                            byeChannel(channel.id);
                        }
                        continue;
                    }
                    psBuffer.flip();

                    try {
                        // Data sits at the start of the cleared buffer, so the array and iRead
                        // give the frame; reading 1200 bytes sends one MSG of 1200 bytes for this
                        // channel id.
                        tunnelOutput.write(new TunnelProtocolFrame(TunnelProtocol.ServiceType_PROXYTUNNELING, TunnelProtocol.Command_MSG, channel.id, psBuffer.array(), iRead));
                        tunnelOutput.flush();
                    } catch (IOException exp) {
                        Log.e(this.getClass().getSimpleName(), "tunnelOutput.write", exp);
                        // A failed tunnel write stops the whole proxy, since no channel can reach
                        // the far end any more.
                        this.state = STATE_STOPPING;
                        break;
                    }
                }
                selectedKeys.clear();
            }
        }

        // Every connection still open gets its socket closed and a CLOSE frame sent before the
        // selector is closed.
        synchronized (this) {
            Collection<Channel> activeChannels = this.channels.values();
            for (Channel channel : activeChannels) {
                releaseChannel(channel);
                byeChannel(channel.id);
            }
            this.channels.clear();
            this.channelsIndexer.clear();
            try {
                selector.close();
            } catch (IOException e) {
                Log.e(this.getClass().getSimpleName(), "selector.close", e);
            }
 
            // Only STOPPING is advanced here; the loop exits only after a state change or a select
            // error.
            if (this.state == STATE_STOPPING) {
                this.state = STATE_STOPPED;
            }
        }
    }

    /**
     * Removes the channel from both maps and closes its socket; an unknown id does nothing, and no
     * frame is sent, so callers add byeChannel when the far end must know.
     */
    private void closeChannel(Long lChannelId) {
        Log.d(PimServerProxy.class.getSimpleName(), "close channel " + lChannelId);
        Channel channel = this.channels.remove(lChannelId);
        if (channel != null) {
            this.channelsIndexer.remove(channel.selectionKey);
            releaseChannel(channel);
        }
    }

    /**
     * The key is cancelled before the socket closes so the selector stops reporting it.
     */
    private void releaseChannel(Channel channel) {
        channel.selectionKey.cancel();
        try {
            channel.selectionKey.channel().close();
        } catch (IOException ignore) {
            Log.e(this.getClass().getSimpleName(), "close the connection to PIMServer", ignore);
        }
    }

    /**
     * Tells the far end the channel is closed with a CLOSE frame that has no payload; write errors
     * are only logged.
     */
    private void byeChannel(Long lChannelId) {
        try {
            tunnelOutput.write(new TunnelProtocolFrame(TunnelProtocol.ServiceType_PROXYTUNNELING, TunnelProtocol.Command_CLOSE, lChannelId, null, 0));
        } catch (IOException e) {
            Log.e(this.getClass().getSimpleName(), "close the channel", e);
        }
    }
}
