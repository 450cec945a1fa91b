/*
 * Bridges a USB accessory link to TCP sockets on the loopback interface by multiplexing many
 * connections over one byte stream of frames, each a six-byte big-endian header (int id, short
 * length) followed by the payload. start opens the accessory and launches two threads.
 * usbDataListening parses inbound frames, opening a socket for each id above the highest seen and
 * writing payloads into it. runSocketClients selects on those sockets and frames their data back
 * onto USB. Outbound frames queue so only the head is in flight; an inbound frame releases it and
 * sends the next.
 */
package com.obtazo.android.neroconnect.usbaccessory;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Both worker threads synchronize on this instance before touching the indexers, pending lists and
 * output stream. The same monitor is the wait/notify point that throttles outbound frames.
 */
public class UsbAccessoryServer {
    // debugging //

    private static final String LOGGING_TAG = "UsbAccessoryServer";

    // packet header size
    private static final int hdSize = 6;

    // buffer size of each packet
    private static final int bufCount = 2048;

    // valid package size
    private static final int pkgSize = bufCount - hdSize;

    // acknowledge cmd
    private static final ByteBuffer ACK_CMD = ByteBuffer.allocate(hdSize);

    /**
     * Builds the acknowledge frame once, as id 0 followed by command 1, giving the six bytes 00 00
     * 00 00 00 01. The constants are compile-time constants, so their later declaration does not
     * matter here.
     */
    static
    {
        ACK_CMD.order(ByteOrder.BIG_ENDIAN);
        ACK_CMD.putInt(UsbAccessoryServer.CONTROL_PACKET_ID);
        ACK_CMD.putShort(UsbAccessoryServer.CTRL_CMD_ACK);
    }

    // initialize:0, final:-1 , ack:1
    static final int CONTROL_PACKET_ID = 0;

    /**
     * Command codes for a frame with id 0; they travel in the header's length field instead of a
     * payload size.
     */
    static final short CTRL_CMD_INITIAL = 0;
    static final short CTRL_CMD_FINAL = -1;
    static final short CTRL_CMD_ACK = 1;
    // Constants that indicate the current connection state
    static final int STATE_STOPPED = 2; // we are doing nothing
    /**
     * Only these two values are ever assigned; both worker loops exit as soon as the state is no
     * longer connected.
     */
    static final int STATE_CONNECTED = 4; // now connected to a remote device

    // state of the server, STATE_CONNECTED or STATE_STOPPED
    private int mState = STATE_STOPPED;

    /**
     * Loopback address and port that every new connection id is opened against; set by start
     * before the threads exist.
     */
    private InetSocketAddress mDestAddr = null;

    // thread for receiving data
    // from usb accessory to socket
    private Thread mClientThread = null;

    // thread for transmitting data
    // from socket to usb accessory
    private Thread mServerThread = null;

    // /////temp variables/////
    private int miCurrentMaxId = 0;
    // temporary field for		UsbAccessory
    UsbaAccessory mAccessory = null;

    // temporary field for	ParcelFileDescriptor
    ParcelFileDescriptor mFileDescriptor = null;

    // streams of the opened accessory
    FileInputStream mInputStream = null;
    FileOutputStream mOutputStream = null;

    //list for pending outbound usb write
    LinkedList<ByteBuffer> mPendingOutboundUSBWrite = new LinkedList<ByteBuffer>();

    // //////functions for usb accessory/////////
    private Runnable mRunClient = new Runnable()
    {
        public void run()
        {
            usbDataListening();
        }
    };

    // /////functions for socket/////////////
    private Runnable mRunServer = new Runnable()
    {
        public void run()
        {
            runSocketClients();
        }
    };

    // Selector, all of channels cooperate with this selector.
    private Selector mSelector = null;

    // selection keys map for each destination
    private HashMap<SelectionKey, SocketInfo> mSelectionKeyIndexer = new HashMap<SelectionKey, SocketInfo>();

    // socket id mapping to the socket info
    private HashMap<Integer, SocketInfo> mSocketInfoIndexer = new HashMap<Integer, SocketInfo>();

    /**
     * Channels opened by the USB thread but not yet registered with the selector. Registration is
     * left to the selector thread, and mSelector.wakeup() makes it drain this list after the
     * channel is added.
     */
    private Vector<SocketInfo> mPendingSocketInfos = new Vector<SocketInfo>();

    // ///////show message /////////////////////////////
    Handler mHandler = new Handler()
    {
        // If the message object is not a String, the cast fails and the exception text is shown
        // instead.
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                handleShowMsg((String) msg.obj);
            }
            catch (Exception any)
            {
                handleShowMsg(any.getMessage());
            }
        }
    };

    /**
     * Used for toasts and for the broken-link broadcast, so it must stay valid while the threads
     * run.
     */
    private Context mContext = null;
    /**
     * @param context This the Activity
     */
    public UsbAccessoryServer(Context context)
    {
        this.mContext = context;
    }

    /**
     * Tells other components that the accessory link failed, passing the accessory serial, or an
     * empty string when no accessory is held.
     */
    private static void broadcastUSBA_Broken(Context context, String sSerialNumber)
    {
        Intent neroIntent = new Intent("com.obtazo.android.sync.ACTION_USB_ACCESSORY_MODE_BROKEN");
        neroIntent.putExtra("com.obtazo.android.sync.USBA_EXTRA_SERIAL", sSerialNumber);
        context.sendBroadcast(neroIntent);
    }

    /**
     * Does nothing unless stopped, so a second call while connected is ignored. The state flips to
     * connected before opening, so the worker loops see it as soon as they start; openAccessory
     * sets it back to stopped if the descriptor cannot be opened.
     */
    public synchronized void start(int socketDestPort, UsbaAccessory accessory)
    {
        Log.d(LOGGING_TAG, "start, current state=" + mState);

        if (mState == STATE_STOPPED)
        {
            mState = STATE_CONNECTED;
            try
            {
                HandleError("Starting UsbAccessoryServer. The port of the PIMServer: " + socketDestPort);
                // Every new id is connected to this port on the loopback address.
                mDestAddr = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), socketDestPort);

                // Create a new selector
                if(mSelector==null)
                {
                    // The selector is reused across restarts and only created on the first start.
                    mSelector = Selector.open();
                }

                // The worker threads start inside this call, but they cannot enter their
                // synchronized sections until this synchronized method returns. The initialize
                // frame below is therefore written before any frame from them.
                openAccessory(accessory);

                FileOutputStream out = mOutputStream;
				if (out != null)
                {
                    // write the initialize cmd
                   Log.d(LOGGING_TAG, "send initialize cmd to the PC application");
                   try
                    {
	                   // Initialize frame: id 0, command 0, six bytes with no payload.
	                   final ByteBuffer bb = ByteBuffer.allocate(hdSize);
	                   bb.order(ByteOrder.BIG_ENDIAN);
	                   bb.putInt(CONTROL_PACKET_ID);
	                   bb.putShort(CTRL_CMD_INITIAL);
	                   out.write(bb.array());
	                   out.flush();
                   }catch (Exception any)
                   {
                       Log.e(LOGGING_TAG, "exception when sending initialize cmd to pc application", any);
                   }
                 }

            }catch (Exception any)
            {
                Log.e(LOGGING_TAG, "start", any);
                HandleError("exception 1:" + any.getMessage());
            }
        }
    }

    /**
     * Acts only when connected. It runs under the same lock as the workers' frame handling, so it
     * cannot interleave with a frame being parsed or written.
     */
    public synchronized void Stop()
    {
        HandleError("Stop, current state=" + mState);
        if (mState == STATE_CONNECTED)
        {
            // notify the other side: write finalize cmd
            final FileOutputStream out = mOutputStream;
            if(out!=null)
            {
                Log.d(LOGGING_TAG,"send finialize cmd to the PC application");
                try
                {
                    final ByteBuffer bb = ByteBuffer.allocate(hdSize);
                    bb.order(ByteOrder.BIG_ENDIAN);
                    bb.putInt(CONTROL_PACKET_ID);
                    bb.putShort(CTRL_CMD_FINAL);
                    out.write(bb.array());
                    out.flush();
                }catch (Exception any)
                {
                    Log.e(LOGGING_TAG, "exception when sending finialize cmd to pc application", any);
                }
            }

            // The state changes before the wakeup so the selector thread's loop sees stopped when
            // select returns. notifyAll releases a socket thread blocked on the full outbound
            // queue so it can exit.
            mState = STATE_STOPPED;
            mSelector.wakeup();
            notifyAll();

            // Each socket closed here also queues a zero-length bye frame. This has to happen
            // before closeAccessory nulls the output stream.
            terminateAllConnections();
            mPendingSocketInfos.clear();
            closeAccessory();

            mServerThread = null;
            mClientThread = null;
            miCurrentMaxId = 0;
        }
    }

    /**
     * Runs on the server thread. It blocks in select outside the lock, then under the lock
     * registers newly opened channels and forwards readable data to USB.
     */
    protected void runSocketClients()
    {
        // Buffer length to read data
        ByteBuffer reused = ByteBuffer.allocate(pkgSize);
        // Capacity is pkgSize (2042) and reads start at offset 6, so one socket read carries at
        // most 2036 payload bytes. That length always fits the short length field.
        reused.order(ByteOrder.BIG_ENDIAN);

        while (mState == STATE_CONNECTED)
        {
            // Java blocks upon Selector.select()
            try
            {
                // An IOException is only logged; the loop then rechecks the state and tries again.
                mSelector.select();
            } catch (IOException e1)
            {
                Log.e(LOGGING_TAG, e1.toString());
            }

            // The state is checked again after acquiring the lock, because Stop may have run while
            // select was blocked.
            synchronized (this)
            {
                if (mState != STATE_CONNECTED)
                {
                    break;
                }

                final Selector seletor = mSelector;
                final HashMap<SelectionKey, SocketInfo> selectionKeyIndexer = mSelectionKeyIndexer;
                final HashMap<Integer, SocketInfo> socketInfoIndexer = mSocketInfoIndexer;
                final Vector<SocketInfo> pendingSocketInfos = mPendingSocketInfos;
                // A channel whose id was already removed, for example by an empty inbound frame or
                // a reset, is skipped and not registered.
                for (SocketInfo socketInfo : pendingSocketInfos)
                {
                    // ignore removed socket, mostly due to connection lost.
                    if (!socketInfoIndexer.containsKey(socketInfo.Id))
                        continue;
                    try
                    {
                        // register the socket
                        SelectionKey selectionKey = socketInfo.SocketChannel.register(seletor,
                                SelectionKey.OP_READ, socketInfo);

                        selectionKeyIndexer.put(selectionKey, socketInfo);

                        socketInfo.key = selectionKey;
                    } catch (Exception any)
                    {
                        HandleError("exception2:" + any.getMessage());
                        Log.e("runSocketServer", "open socket", any);
                        terminateConnection(socketInfo, true, true);
                    }
                }

                // Safe to clear in one step: the USB thread only adds entries while holding this
                // same lock.
                pendingSocketInfos.clear();

                // prepare the output stream
                FileOutputStream outputStream = mOutputStream;

                // read from stream
                for (SelectionKey selectionKey : seletor.selectedKeys())
                {
                    // The attachment given at registration is the SocketInfo, so no map lookup is
                    // needed.
                    SocketInfo socketInfo = (SocketInfo) selectionKey.attachment();

                    SocketChannel socketChannel = (SocketChannel) selectionKey.channel();

                    // remote end could be closed
                    if (!socketChannel.isConnected())
                    {
                        terminateConnection(socketInfo, true, true);
                        continue;
                    }

                    // Test whether this key's channel is ready for reading
                    if (!selectionKey.isReadable())
                    {
                        continue;
                    }

                    // clear the read buffer, leaving room for the header
                    reused.clear();
                    // Leaves six bytes at the front for the header, which is filled in after the
                    // read, once the length is known.
                    reused.position(hdSize);

                    int iLen = -1;
                    try
                    {
                        iLen = socketChannel.read(reused);
                    } catch (Exception any)
                    {
                        HandleError("exception3:" + any.getMessage());
                        Log.d(LOGGING_TAG, any.toString());
                    }

                    // terminate connection
                    if (iLen < 0)
                    {
                        terminateConnection(socketInfo, true, true);
                    }

                    // A negative read means end of stream, and the socket is closed with a bye
                    // frame. A zero-length read, or one that threw and left iLen at -1, sends
                    // nothing.
                    if (iLen <= 0)
                    {
                        continue;
                    }

                    try
                    {
                        // After reading, say, 100 bytes the position is 106. flip sets the limit
                        // to 106 and the position to 0. The header is written in place, and the
                        // position is reset so remaining() covers the whole 106-byte frame.
                        reused.flip();
                        // write header
                        // id int, length short
                        reused.putInt(socketInfo.Id);
                        reused.putShort((short) iLen);

                        reused.position(0);

                        LinkedList<ByteBuffer> pendingWrite = mPendingOutboundUSBWrite;
                        // Back-pressure: with more than five frames queued, this thread waits on
                        // the monitor. The wait releases the lock until the USB thread dequeues an
                        // acknowledged frame or Stop calls notifyAll.
                        if(pendingWrite.size()>5)
                        {
                            try
                            {
                                wait();
                            }catch (Exception e)
                            {
                                Log.e(LOGGING_TAG, e.getMessage());
                            }
                        }

                        // Only the queue head goes on the wire now; later frames are sent by
                        // usbDataListening as earlier ones are acknowledged. A queued frame keeps
                        // its buffer, so a fresh buffer is allocated for the next read.
                        pendingWrite.add(reused);

                        if (pendingWrite.size()==1)
                        {
                            // write the output stream
                            outputStream.write(reused.array(), 0, reused.remaining());
                            outputStream.flush();
                        }
                        else
                        {
                            reused = ByteBuffer.allocate(pkgSize);
                            reused.order(ByteOrder.BIG_ENDIAN);
                        }
                    } catch (Exception e)
                    {
                        // A write failure is treated as a broken link: a broadcast is sent and the
                        // key loop ends, but the outer loop continues while connected.
                        HandleError("exception4:" + e.getMessage());
                        broadcastUSBA_Broken(mContext, mAccessory==null?"":mAccessory.getSerial());
                        break;
                    }
                }

            }
        }
    }

    // id integer, length short
    class PacketHead
    {
        /**
         * Scratch holder filled by ReadHeader; for id 0 the size field carries a control command
         * rather than a length.
         */
        int id;
        short size;
    }

    /**
     * Decodes the six header bytes at offset as a big-endian int followed by a short. Bytes 00 00
     * 00 03 00 64 give id 3, size 100.
     */
    private void ReadHeader(byte[] buf, int offset, PacketHead packetHead) throws Exception
    {
        ByteBuffer buffer = ByteBuffer.wrap(buf, offset, hdSize);
        buffer.order(ByteOrder.BIG_ENDIAN);
        // get the id
        packetHead.id = buffer.getInt();
        // get the size
        packetHead.size = buffer.getShort();
    }

    // ///// functions for usb accessory /////////
    protected void usbDataListening()
    {
        // buffer for 2kB buffer
        final byte[] buffer = new byte[bufCount];
        // Resets the id counter, so the first data frame with any positive id opens a new
        // connection.
        synchronized (this)
        {
            miCurrentMaxId = 0;
        }

        // Frames accumulate in buffer between reads. iPacketBegin marks the first unparsed byte,
        // iTotalReadBytes the end of the received data, and iAvailableSize the unparsed byte count
        // between them.
        final PacketHead packetHead = new PacketHead();
        // begin of the current packet in the buffer
        int iPacketBegin = 0;
        // read bytes count
        int iTotalReadBytes = 0;

        int iAvailableSize = 0;
        HandleError("Starting reading from the usb accessory!!");
        // Each read appends at iTotalReadBytes, so a frame split across reads is completed in
        // place before it is parsed.
        while (mState == STATE_CONNECTED)
        {
            int iReadBytesCount = -1;
            FileInputStream stream;
            synchronized (this)
            {
                stream = mInputStream;
            }
            // While no input stream is set, the loop retries immediately without blocking.
            if (stream == null)
            {
                continue;
            }

            try
            {
                // read data from usb accessory
                iReadBytesCount = stream.read(buffer, iTotalReadBytes, buffer.length - iTotalReadBytes);
            } catch (Exception e)
            {
                Log.d(LOGGING_TAG, e.toString());
            }

            // Parsing, socket writes and acknowledgements all happen under the lock, so they never
            // interleave with the selector thread's writes to the same output stream.
            synchronized (this)
            {
                if (mState != STATE_CONNECTED)
                {// stop the thread
                    break;
                }

                // no error, read OK
                if (iReadBytesCount >= 0)
                {
                    // A zero-byte read sends no acknowledgement and goes straight back to reading.
                    if (iReadBytesCount == 0)
                    {
                        continue;
                    }

                    // offset of the buffer being read
                    iAvailableSize = iTotalReadBytes += iReadBytesCount;
                    // Example: with the begin at 100, 103 bytes buffered (three of them a partial
                    // header) and 50 new bytes read, the total becomes 153 and 53 bytes are
                    // available.
                    iAvailableSize -= iPacketBegin;

                    int iId = 0;
                    short iSize = 0;
                    SocketInfo socketinfo = null;
                    boolean bPacketReceived = false;
                    do
                    {
                        if (iAvailableSize <= 0)
                        {
                            break;
                        }
                        // receive the packet size header
                        if (iAvailableSize < hdSize)
                        {
                            // getting more data
                            break;
                        }

                        // read the Id, size of the packet
                        try
                        {
                            // An exception is only reported; parsing continues with whatever
                            // values packetHead already holds.
                            ReadHeader(buffer, iPacketBegin, packetHead);
                        } catch (Exception any)
                        {
                            String errormsg = "iAvailableSize: " + iAvailableSize + "; iReadBytesCount: " + iReadBytesCount +
                                    "; iTotalReadBytes: " + iTotalReadBytes + " iPacketBegin: " + iPacketBegin;
                            HandleError(errormsg);
                            Log.e(LOGGING_TAG, errormsg);
                        }
                        iId = packetHead.id;
                        iSize = packetHead.size;
                        int iSinglePacketSize = hdSize;
                        SocketChannel socketChannel = null;
                        // A control frame is always exactly six bytes. Any control frame,
                        // including an acknowledgement, counts as a received packet for releasing
                        // the outbound queue.
                        if (iId == CONTROL_PACKET_ID)
                        {
                            // only acknowledge when receiving 0
                            bPacketReceived = true;
                            // get the correct control content
                            int iCmd = iSize;
                            // reset the size
                            iSize = 0;

                            // Initialize and finalize both drop every connection and reset the id
                            // counter. Later ids then open fresh sockets, and each dropped socket
                            // queues a bye frame.
                            switch (iCmd)
                            {
                                case CTRL_CMD_INITIAL:
                                case CTRL_CMD_FINAL: // clean the client list if
                                    // reset command received
                                    Log.d(LOGGING_TAG, "Received control command: "
                                            + (iCmd == CTRL_CMD_INITIAL ? "initialize" : "finalize"));

                                    terminateAllConnections();
                                    mPendingSocketInfos.clear();
                                    miCurrentMaxId = 0;

                                    break;
                            }
                        }
                        else
                        {
                            // a packet has to fit into the receive buffer
                            if (iSize < 0 || iSize > pkgSize)
                            {
                                // A length outside 0..2042 cannot fit the buffer. The link is
                                // reported broken and this thread returns without changing the
                                // state.
                                HandleError("Id : " + iId + " invalid packet size: " + iSize);
                                broadcastUSBA_Broken(mContext, mAccessory==null?"":mAccessory.getSerial());
                                return;
                            }
                            iSinglePacketSize += iSize;
                            // Ids are expected to grow. A larger id opens a blocking-connect
                            // channel to the destination, then switches it to non-blocking for the
                            // selector. The counter is raised before the open, so a failed open is
                            // not retried for that id.
                            if (iId > miCurrentMaxId)
                            {
                                HandleError("new id: " + iId);
                                try
                                {
                                    miCurrentMaxId = iId;
                                    // create a connection
                                    socketinfo = new SocketInfo();
                                    socketinfo.Id = iId;

                                    socketChannel = SocketChannel.open(mDestAddr);
                                    socketChannel.configureBlocking(false);
                                    socketinfo.SocketChannel = socketChannel;

                                    // The channel is indexed by id immediately, so following
                                    // frames for this id find it even before the selector thread
                                    // registers it.
                                    mPendingSocketInfos.add(socketinfo);

                                    mSocketInfoIndexer.put(iId, socketinfo);

                                    // publish the new socket channel
                                    mSelector.wakeup();
                                } catch (Exception any)
                                {
                                    Log.e(LOGGING_TAG, "runAsServer", any);
                                    HandleError("SocketChannel.open: " + any.getMessage());
                                    terminateConnection(socketinfo, true, true);
                                }
                            }
                            else
                            {
                                // false or maybe client not cleared yet
                                socketinfo = mSocketInfoIndexer.get(iId);
                                // An id at or below the counter with no entry belongs to a closed
                                // connection; its payload is skipped but still consumed from the
                                // buffer.
                                if (socketinfo != null)
                                {
                                    socketChannel = socketinfo.SocketChannel;
                                }
                                else
                                {
                                    HandleError("socket id: " + iId + " is deprecated. max id: " + miCurrentMaxId);
                                }

                            }
                        }
                        // The payload has not fully arrived; parsing waits for the next read. A
                        // new id has already been recorded, so on retry it takes the lookup branch
                        // and does not open a second socket.
                        if (iSinglePacketSize > iAvailableSize)
                        {
                            HandleError("Id : " + iId + " too little Available Size: " + iAvailableSize +
                                    " packet size: " + iSinglePacketSize);
                            break;
                        }
                        bPacketReceived = true;
                        // A payload is written fully, looping because the non-blocking channel may
                        // accept only part of it. A zero-length data frame closes the socket
                        // without sending a bye frame back, since it is itself the remote side's
                        // bye.
                        if (socketChannel != null)
                        {
                            //check payload size
                            if (iSize > 0)
                            {
                                //write the packet
                                final int iPayloadStart = iPacketBegin + hdSize;
                                try
                                {
                                    // Wraps only the payload bytes, from just past the header
                                    // through iSize bytes, without copying.
                                    final ByteBuffer payload = ByteBuffer.wrap(buffer, iPayloadStart, iSize);
                                    while (payload.hasRemaining())
                                    {
                                        socketChannel.write(payload);
                                    }
                                }catch (Exception any)
                                {
                                    HandleError("exception5:" + any.getMessage());
                                    Log.w(LOGGING_TAG, any.toString());
                                    terminateConnection(socketinfo, true, true);
                                }
                            }
                            else
                            {
                                //empty packet, remove connection
                                terminateConnection(socketinfo, true, false);
                            }


                        }
                        // Moves past the whole frame, so an unknown id's payload is discarded
                        // rather than parsed as a header.
                        iAvailableSize -= iSinglePacketSize;
                        iPacketBegin += iSinglePacketSize;
                    } while (true);

                    // When everything is consumed, both indices rewind to the start of the buffer.
                    if (iAvailableSize == 0)
                    {
                        iTotalReadBytes = iPacketBegin = 0;
                    }
                    else
                    {
                        // Leftover bytes are moved only when the buffer is completely full.
                        // Example: with 2048 bytes held and a partial frame beginning at 2040, 8
                        // bytes move to offset 0 and reading resumes at 8.
                        if (iTotalReadBytes == buffer.length)
                        {
                            Log.d(LOGGING_TAG, "move buffer with size " + iAvailableSize + " from " + iPacketBegin);
                            System.arraycopy(buffer, iPacketBegin, buffer, 0, iAvailableSize);
                            iTotalReadBytes = iAvailableSize;
                            iPacketBegin = 0;
                        }
                    }

                    final LinkedList<ByteBuffer> pendingWrite = mPendingOutboundUSBWrite;
                    // At most one queued frame is dequeued per read batch, however many frames it
                    // contained. The waiter is then notified, and the new head, if any, is sent.
                    if (bPacketReceived)
                    {
                        if (!pendingWrite.isEmpty())
                        {
                            pendingWrite.remove();
                        }

                        notify();
                        if(!pendingWrite.isEmpty())
                        {
                            ByteBuffer bb = pendingWrite.peek();
                            try
                            {
                                mOutputStream.write(bb.array(), 0, bb.remaining());
                                mOutputStream.flush();
                            } catch (IOException e)
                            {
                                Log.e(LOGGING_TAG, e.getMessage(), e);
                                broadcastUSBA_Broken(mContext, mAccessory==null?"":mAccessory.getSerial());
                            }
                        }
                    }
                    // An acknowledgement is written after every non-empty read, even when no
                    // complete frame could be parsed.
                    try
                    {
                        mOutputStream.write(ACK_CMD.array(), 0, ACK_CMD.capacity());
                        mOutputStream.flush();
                    }catch (IOException e)
                    {
                        Log.e(LOGGING_TAG, e.getMessage(), e);
                        broadcastUSBA_Broken(mContext,mAccessory==null?"":mAccessory.getSerial());
                    }

                }
                else
                {
                    // A negative read count, from end of stream or from an exception leaving it at
                    // -1, ends this thread and reports the link as broken.
                    HandleError("ReadBytesCount: " + iReadBytesCount);
                    broadcastUSBA_Broken(mContext, mAccessory==null?"":mAccessory.getSerial());
                    return;
                }
            }
        }
    }

    /**
     * close a specified socket
     *
     * @param socketInfo       socket to be closed
     * @param bCancelKey       if the socket should be removed from the indexers
     * @param sendFinalization if we should notify the other side.
     */
    private void terminateConnection(SocketInfo socketInfo, boolean bCancelKey, boolean sendFinalization)
    {
        // The flag makes repeated calls no-ops. The same SocketInfo can be reached from both
        // indexers or from both threads.
        if (socketInfo == null || socketInfo.bTerminated)
            return;

        // to avoid concurrent closing duplication
        socketInfo.bTerminated = true;

        // Callers that iterate the indexers pass false and clear the maps themselves, which avoids
        // modifying a map during its iteration.
        if (bCancelKey)
        {
            mSelectionKeyIndexer.remove(socketInfo.key);
            mSocketInfoIndexer.remove(socketInfo.Id);
        }

        // Cancelling the key stops the selector from reporting this channel again.
        if (socketInfo.key != null)
        {
            try
            {
                socketInfo.key.cancel();
            } catch (Exception e)
            {
                Log.d(LOGGING_TAG, e.toString());
            }

            socketInfo.key = null;
        }

        // If closing throws, the channel reference is kept. Later calls cannot retry, because the
        // terminated flag is already set.
        if (socketInfo.SocketChannel != null)
        {
            try
            {
                socketInfo.SocketChannel.socket().close();
                socketInfo.SocketChannel.close();
                socketInfo.SocketChannel = null;
            } catch (Exception e)
            {
                Log.e(LOGGING_TAG, "terminateConnection", e);
            }
        }

        // notify the usb side that the socket is closed
        if (sendFinalization)
        {
            // Sends the bye frame with this connection's id. bye queues it behind any pending
            // outbound frames.
            bye(socketInfo.Id);
        }
    }

    /**
     * Closes every connection by going through both indexers, since a channel can be in the id map
     * before the selector thread registers its key.
     */
    private void terminateAllConnections()
    {
        // clear all connections.
        Set<Map.Entry<SelectionKey, SocketInfo>> entrySet = mSelectionKeyIndexer.entrySet();
        Iterator<Map.Entry<SelectionKey, SocketInfo>> iter = entrySet.iterator();
        while (iter.hasNext())
        {
            Map.Entry<SelectionKey, SocketInfo> entry = iter.next();

            SocketInfo socketinfo = entry.getValue();
            // The flag set by terminateConnection makes the second pass skip entries already
            // closed in the first.
            terminateConnection(socketinfo, false, true);
        }

        for (SocketInfo socketinfo : mSocketInfoIndexer.values())
        {
            terminateConnection(socketinfo, false, true);
        }

        mSelectionKeyIndexer.clear();
        mSocketInfoIndexer.clear();
    }

    /**
     * Builds a zero-length frame for the given id, which the other side reads the same way this
     * class reads an empty data frame. It joins the outbound queue and is written at once only if
     * the queue was empty.
     */
    private void bye(int iBtId)
    {
        final OutputStream out = mOutputStream;
        final LinkedList<ByteBuffer> pendingWrite = mPendingOutboundUSBWrite;
        if (out != null)
        {
            HandleError("byte id: " + iBtId);
            try
            {
                final ByteBuffer bb = ByteBuffer.allocate(hdSize);
                bb.order(ByteOrder.BIG_ENDIAN);
                // the id is the same as bt id
                // no acknowledgement required
                bb.putInt(iBtId);
                bb.putShort((short) 0);
                // Ready for reading: a frame sent from the queue is written up to remaining().
                bb.flip();

                // The frame counts toward the queue, so it is dequeued by a later acknowledgement
                // like any data frame.
                pendingWrite.add(bb);
                if(pendingWrite.size()==1)
                {
                    out.write(bb.array());
                    out.flush();
                }

            } catch (Exception e)
            {
                Log.e(LOGGING_TAG, "bye(int)", e);
                HandleError("ReadBytesCount: " + e.getMessage());
                broadcastUSBA_Broken(mContext, mAccessory==null?"":mAccessory.getSerial());
            }
        }
    }

    // acquire the control of accessory
    // and start reading/writing threads
    private void openAccessory(UsbaAccessory accessory)
    {
        // The accessory is kept even if opening fails, so later broken-link broadcasts can still
        // report its serial.
        mAccessory = accessory;
        UsbaManager usbManager = UsbaManager.getInstance(mContext);
        // The descriptor is shared by the input and output streams created below; closeAccessory
        // closes all three.
        mFileDescriptor = usbManager.openAccessory(accessory);
        if (mFileDescriptor != null)
        {
            HandleError("Accessory Opening");

            mAccessory = accessory;
            FileDescriptor fd = mFileDescriptor.getFileDescriptor();
            mInputStream = new FileInputStream(fd);
            mOutputStream = new FileOutputStream(fd);

            // starting client
            mClientThread = new Thread(mRunClient);
            // Thread references are not joined anywhere; each thread ends by seeing the stopped
            // state or returning on an error.
            mClientThread.start();

            // starting server
            mServerThread = new Thread(mRunServer);
            mServerThread.start();

            Log.d(LOGGING_TAG, "accessory opened");
        }
        else
        {
            Log.d(LOGGING_TAG, "accessory open fail");
            // Reverts the state set by start, so a later start call can try again.
            mState = STATE_STOPPED;
        }
    }

    /**
     * Each resource is closed separately and nulled in a finally block, so one failure does not
     * prevent closing the rest.
     */
    private void closeAccessory()
    {
        HandleError("Closing Accessory ...");
        try
        {
            if (mInputStream != null)
            {
                mInputStream.close();
            }
        } catch (IOException e)
        {
            Log.d(LOGGING_TAG, e.toString());
        } finally
        {
            mInputStream = null;
        }
        try
        {
            if (mOutputStream != null)
            {
                mOutputStream.close();
            }
        } catch (IOException e)
        {
            Log.d(LOGGING_TAG, e.toString());
        } finally
        {
            mOutputStream = null;
        }
        try
        {
            if (mFileDescriptor != null)
            {
                mFileDescriptor.close();
            }
        } catch (IOException e)
        {
            Log.d(LOGGING_TAG, e.toString());
        } finally
        {
            mFileDescriptor = null;
            mAccessory = null;
        }
    }

    /**
     * Per-connection record shared by both threads: the channel, its selection key once
     * registered, the multiplexed id, and a flag that makes closing happen at most once.
     */
    protected class SocketInfo
    {
        public SelectionKey key = null;
        public SocketChannel SocketChannel = null;
        public int Id = 0;
        public boolean bTerminated = false;

    }

    /**
     * Posts the text to the handler, which shows it as a toast on the handler's thread, so worker
     * threads can report without touching the UI directly.
     */
    private void HandleError(String msg)
    {
        Message err = Message.obtain(mHandler, null);
        err.obj = msg;
        mHandler.sendMessage(err);
    }

    /**
     * Uses the application context so the toast does not depend on the lifetime of the passed
     * context.
     */
    protected void handleShowMsg(String msg)
    {
        Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
