package com.obtazo.mobilesync.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The bluetooth connection point. Forwards data between a bluetooth connection and local tcp/ip
 * sockets.
 */
public class BtConnPoint
{
    private UUID mServiceUUID = null;
    private Context mOwnerActivity = null;
    /**
     * the bluetooth adapter
     */
    private BluetoothAdapter mAdapter = null;
    /**
     * notification listener
     */
    private IBtConnPointListener mListener = null;
    /**
     * notifications receiver
     */
    private BroadcastReceiver mBTDevicesMonitor = null;
    /**
     * indicates whether the device is discovering bluetooth devices
     */
    private boolean mbDiscovering = false;
    /**
     * handler associated with the thread that created this object
     */
    private Handler mHandler = null;
    /**
     * handler associated with the thread the callbacks will execute on. If {@code null},
     * {@link #mHandler} is used.
     */
    private Handler mEventsHandler = null;
    /**
     * the communication bluetooth socket
     */
    private BluetoothSocket mSocket = null;
    /**
     * the output stream for writing into the {@link #mSocket}
     */
    private DataOutputStream mBtOutput = null;
    /**
     * the input stream for reading from the {@link #mSocket}
     */
    private DataInputStream mBtInput = null;
    /**
     * the current state, one of the STATE_ constants
     */
    private int mState = STATE_STOPPED;
    /**
     * the bluetooth server socket
     */
    private BluetoothServerSocket mServerSocket = null;
    /**
     * the tcp ip socket address of the dest
     */
    private InetSocketAddress mDestAddr = null;
    /**
     * the thread accepting connections through bluetooth and passing the received data to the
     * local tcp/ip sockets, began by {@link #startListening(int)}
     */
    private Thread mClientThread = null;
    /**
     * the thread forwarding the data read from the local tcp/ip sockets to the bluetooth connection
     */
    private Thread mServerThread = null;
    /**
     * The thread maintaining the sync between the 'local' and 'remote' states
     */
    private Thread mControlThread = null;
    private int miCurrentMaxBtId = 0;
    /**
     * the runnable for the thread {@link #mClientThread}
     */
    final private Runnable mRunClient = new Runnable()
    {

        @Override
        public void run()
        {
            BtConnPoint.this.runAsServer();

        }

    };

    protected class SocketInfo
    {
        /**
         * socket channel for the remote socket.
         */
        public SocketChannel socketChannel = null;
        public int btClientId = 0;
        public SelectionKey key = null;
    }

    /**
     * the runnable for the thread {@link #mServerThread}
     */
    final private Runnable mRunServer = new Runnable()
    {

        @Override
        public void run()
        {
            BtConnPoint.this.runSocketServer();
        }

    };

    /**
     * Bluetooth devices found by the last discovery
     */
    private Vector<BluetoothDevice> mFoundDevices = null;
    private Selector mSelector = null;
    /**
     * Socket from current remote pc session
     */
    private HashMap<SelectionKey, SocketInfo> mSelectionKeyIndexer = new HashMap<SelectionKey, SocketInfo>();
    private HashMap<Integer, SocketInfo> mSocketInfoIndexer = new HashMap<Integer, SocketInfo>();
    private Vector<SocketInfo> mPendingSocketInfos = new Vector<SocketInfo>();
    /**
     * runnable for {@link #mControlThread}
     */
    final private Runnable mController = new Runnable()
    {

        @Override
        public void run()
        {
            joinServers();

        }

    };

    /**
     * creates the object
     * 
     * @param ownerActivity
     *            {@link Context} in which all bluetooth event notifications are registered. Cannot
     *            be {@code null}.
     * @param listener
     *            event notifications listener. Cannot be {@code null}.
     * @param sServiceUUID
     *            the service UUID
     */
    public BtConnPoint(Context ownerActivity, Handler eventHandler,
            IBtConnPointListener listener, String sServiceUUID)
    {
        super();
        if (ownerActivity == null || listener == null)
            throw new IllegalArgumentException();
        mOwnerActivity = ownerActivity;
        mEventsHandler = eventHandler;
        mHandler = new Handler();
        mListener = listener;
        mServiceUUID = UUID.fromString(sServiceUUID);
    }

    /**
     * The bluetooth connection point is stopped.
     */
    public static final int STATE_STOPPED = 2;

    /**
     * The bluetooth connection point is being started and is waiting for the bluetooth adapter to
     * be enabled.
     */
    public static final int STATE_STARTING = 1;

    /**
     * The bluetooth adapter is enabled.
     */
    public static final int STATE_STARTED = 3;

    /**
     * A bluetooth socket with a remote point is open.
     */
    public static final int STATE_CONNECTED = 4;

    /**
     * The bluetooth connection point was not stopped by the user
     */
    public static final int STATE_INTERRUPTED = 6;

    /**
     * 
     * @param iState
     *            on of the values {@link #STATE_CONNECTED}, {@link #STATE_INTERRUPTED},
     *            {@link #STATE_STARTED}, {@link #STATE_STARTING}, {@link #STATE_STOPPED}
     * @return text be displayed to the end user
     */
    public final static String getStateStr(int iState)
    {
        String sRet = "unknown";
        switch (iState)
        {
        case BtConnPoint.STATE_CONNECTED:
            sRet = "connected";
            break;
        case BtConnPoint.STATE_INTERRUPTED:
            sRet = "interrupted";
            break;
        case BtConnPoint.STATE_STARTED:
            sRet = "started";
            break;
        case BtConnPoint.STATE_STARTING:
            sRet = "starting";
            break;
        case BtConnPoint.STATE_STOPPED:
            sRet = "stopped";
            break;
        }
        return sRet;
    }

    /** logger */
    final static private Logger log = Logger.getLogger(BtConnPoint.class.getSimpleName());

    /**
     * starts the instance
     * 
     * @return true if successful
     */
    public synchronized boolean start()
    {
        boolean bRet = false;
        if (mState == STATE_STOPPED)
        {
            mAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mAdapter == null)
            {
                log.severe("no supported bluetooth device");
            }
            else
            {
                mBTDevicesMonitor = new BroadcastReceiver()
                {
                    public void onReceive(Context context, Intent intent)
                    {
                        String action = intent.getAction();
                        // When discovery finds a device
                        if (BluetoothDevice.ACTION_FOUND.equals(action))
                        {
                            // Get the BluetoothDevice object from the Intent
                            BluetoothDevice btDevice = intent
                                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            // calls the callback
                            BtConnPoint.this.onDeviceFound(btDevice);
                        }
                        else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action))
                        {
                            int iMode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE,
                                    BluetoothAdapter.SCAN_MODE_NONE);
                            BtConnPoint.this.checkStatus(iMode);
                            BtConnPoint.this.discoverableChanged(iMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
                        }
                        else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))
                        {
                            BtConnPoint.this.discoveryStarted();
                        }
                        else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
                        {
                            BtConnPoint.this.discoveryEnded();
                        }
                    }
                };
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                // Register for broadcasts when discovery has finished
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                mOwnerActivity.registerReceiver(mBTDevicesMonitor, filter);
                mState = STATE_STARTING;
                fireStateChanged();
                if (!mAdapter.isEnabled())
                {
                    // enables the bluetooth adapter
                    Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    enableBTIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mOwnerActivity.startActivity(enableBTIntent);
                }
                else
                {
                    mState = STATE_STARTED;
                    fireStateChanged();
                }
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * checks whether the bluetooth adapter is enabled
     * 
     * @return true if the bluetooth adapter is enabled
     */
    public boolean isEnabled()
    {
        BluetoothAdapter adapter = mAdapter != null ? mAdapter : BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void disable()
    {
        if (mAdapter != null)
        {
            mAdapter.disable();
        }
    }

    public void enable()
    {
        if (mAdapter != null)
        {
            mAdapter.enable();
        }
    }

    /**
     * Returns true if it is possible to load the class named
     * "android.bluetooth.BluetoothAdapter", and if a BluetoothAdapter can be obtained successfully.
     * 
     * Bluetooth not supported === The classes for bluetooth are there, but you cannot get the
     * adapter.
     * 
     * @return true if bluetooth is supported
     */
    public static boolean bluetoothSupported()
    {
        boolean bRet = false;
        try
        {
            Class obj = ClassLoader.getSystemClassLoader().loadClass(
                    "android.bluetooth.BluetoothAdapter");

            if (obj != null)
            {
                bRet = (BluetoothAdapter.getDefaultAdapter() != null);
            }
        }
        catch (ClassNotFoundException e)
        {
        }
        return bRet;
    }

    /**
     * Updates the state of the connection point
     * 
     * @param iBTscanMode
     *            the current scan mode of the bluetooth adapter
     */
    protected void checkStatus(int iBTscanMode)
    {
        boolean bListenTerminated = false;
        synchronized (this)
        {
            if (iBTscanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE
                    || iBTscanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
            {
                if (mState == STATE_STARTING || mState == STATE_INTERRUPTED)
                {
                    mState = STATE_STARTED;
                    fireStateChanged();
                }
            }
            else if (iBTscanMode == BluetoothAdapter.SCAN_MODE_NONE)
            {
                if (mState == STATE_CONNECTED || mState == STATE_STARTED
                        || mState == STATE_STARTING)
                    bListenTerminated = true;
            }
        }
        if (bListenTerminated)
            stopListeningImpl(STATE_INTERRUPTED);
    }

    /**
     * notifies whether the adapter is discoverable
     * 
     * @param bDiscoverable
     *            true if the adapter is discoverable
     */
    protected void discoverableChanged(boolean bDiscoverable)
    {
        synchronized (this)
        {
            if (mListener != null)
            {
                Handler hdlr = mEventsHandler != null ? mEventsHandler : mHandler;
                hdlr.post(new DiscoverableInfo(mListener, bDiscoverable));
            }
        }
    }

    /**
     * called upon bluetooth discovery end
     */
    protected void discoveryEnded()
    {
        List<BluetoothDevice> foundDevices;
        IBtConnPointListener listener;
        synchronized (this)
        {
            mbDiscovering = false;
            // Make discovered devices available.
            foundDevices = mFoundDevices != null ? mFoundDevices : new Vector<BluetoothDevice>();
            mFoundDevices = null;
            listener = mListener;
        }
        // creates an instance of runnable, so that it take the current list of found devices,
        // and reinit the last field.
        if (listener != null)
        {
            Handler hdlr = mEventsHandler != null ? mEventsHandler : mHandler;
            hdlr.post(new DiscoveryRunnable(listener, foundDevices));
        }
    }

    /**
     * called when bluetooth discovery starts
     */
    protected void discoveryStarted()
    {
        IBtConnPointListener listener;
        synchronized (this)
        {
            mFoundDevices = new Vector<BluetoothDevice>();
            listener = mListener;
        }
        if (listener != null)
        {
            Handler hdlr = mEventsHandler != null ? mEventsHandler : mHandler;
            hdlr.post(new DiscoveryRunnable(listener, null));
        }
    }

    /**
     * notifies the current state
     */
    protected void fireStateChanged()
    {
        if (mListener != null)
        {
            Handler hdlr = mEventsHandler != null ? mEventsHandler : mHandler;
            hdlr.post(new StateChanged(mListener, mState));
        }
    }

    /**
     * starts discovering devices
     * 
     * @return false if discovery is already in progress
     */
    public synchronized boolean startDiscovery()
    {
        boolean bRet = true;
        if (mbDiscovering)
            bRet = false;
        else
        {
            mbDiscovering = true;
            mAdapter.startDiscovery();
        }
        return bRet;
    }

    /**
     * stops discovering devices
     * 
     * @return always true
     */
    public boolean stopDiscovery()
    {
        if (mbDiscovering)
        {
            mbDiscovering = false;
            mAdapter.cancelDiscovery();
        }
        return true;
    }

    private void terminateConnection(SocketInfo socketInfo, boolean bRemove, boolean bBye)
    {
        if (bRemove)
        {
            mSelectionKeyIndexer.remove(socketInfo.key);
            mSocketInfoIndexer.remove(new Integer(socketInfo.btClientId));
        }
        if (socketInfo.key != null)
        {
            try
            {
                socketInfo.key.cancel();
            }
            catch (Exception e)
            {
            }
            socketInfo.key = null;
        }
        try
        {
            // Close Channel
            socketInfo.socketChannel.socket().close();
            socketInfo.socketChannel.close();
            socketInfo.socketChannel = null;
        }
        catch (Exception ignore)
        {
            // FIXME: handle exception
            Log.e("Main", "terminateConnection", ignore);
        }
        if (bBye)
            bye(socketInfo.btClientId);
    }

    /**
     * sends a session-close message (empty chunk) for the given session
     * 
     * @param iBtId
     *            the session id
     */
    private void bye(int iBtId)
    {
        if (mBtOutput != null)
        {
            Log.d("bye", "id:" + iBtId);
            final int packLen = 0;
            try
            {
                mBtOutput.writeInt(iBtId);
                mBtOutput.writeShort(packLen);
                mBtOutput.flush();
            }
            catch (Exception ignore)
            {
                // FIXME: handle exception
                Log.e("Main", "terminateConnection", ignore);
            }
        }
    }

    private SocketInfo findPendingSocketInfo(int iBtId)
    {
        for (SocketInfo pending : mPendingSocketInfos)
            if (pending.btClientId == iBtId)
                return pending;
        return null;
    }

    private void terminateAllConnections()
    {
        Set< java.util.Map.Entry<SelectionKey, SocketInfo> > entrySet = mSelectionKeyIndexer
                .entrySet();
        Iterator< java.util.Map.Entry<SelectionKey, SocketInfo> > it = entrySet.iterator();
        // stops the local activities
        while (it.hasNext())
        {
            java.util.Map.Entry<SelectionKey, SocketInfo> nextEntry = it.next();
            terminateConnection(nextEntry.getValue(), false, true);
        }
        for (SocketInfo pending : mPendingSocketInfos)
            terminateConnection(pending, false, true);
        mPendingSocketInfos.clear();
        mSelectionKeyIndexer.clear();
        mSocketInfoIndexer.clear();
    }

    /**
     * the loop for managing {@link #mSelector} and centralizing read requests.
     */
    protected void runSocketServer()
    {
        ByteBuffer readBuf = ByteBuffer.allocate(BUFFERSIZE);
        byte[] bytes = new byte[BUFFERSIZE];
        // Waiting for events
        while (mState == BtConnPoint.STATE_CONNECTED)
        {
            try
            {
                mSelector.select();
            }
            catch (Exception ignore)
            {
                // FIXME: handle exception
                Log.e("Main", "runSocketServer", ignore);
            }
            synchronized (this)
            {
                if (mState == BtConnPoint.STATE_CONNECTED)
                {
                    // FIXME: need a lockfree algorithm for avoiding deadlocks
                    Iterator<SocketInfo> it = mPendingSocketInfos.iterator();
                    while (it.hasNext())
                    {
                        SocketInfo socketInfo = it.next();
                        try
                        {
                            SelectionKey key = socketInfo.socketChannel.register(mSelector,
                                    SelectionKey.OP_READ, socketInfo);
                            mSelectionKeyIndexer.put(key, socketInfo);
                            socketInfo.key = key;
                            mSocketInfoIndexer.put(new Integer(socketInfo.btClientId), socketInfo);
                        }
                        catch (Exception ignore)
                        {
                            // FIXME: handle exception
                            Log.e("runSocketServer", "open socket", ignore);
                            terminateConnection(socketInfo, true, true);
                        }
                    }
                    mPendingSocketInfos.clear();
                    // Get the list of events
                    Set<SelectionKey> keys = mSelector.selectedKeys();
                    Iterator<SelectionKey> i = keys.iterator();
                    // Process the list of events
                    while (i.hasNext())
                    {
                        SelectionKey key = i.next();
                        i.remove();
                        if (key.isValid())
                        {
                            SocketInfo socketInfo = (SocketInfo) key.attachment();
                            SocketChannel socketChannel = socketInfo.socketChannel;
                            if (mSelectionKeyIndexer.get(key) == null)
                            {
                                terminateConnection(socketInfo, true, false);
                                continue;
                            }
                            if (!socketChannel.isConnected())
                            {
                                // connection is closed
                                Log.d("runSocketServer", "socketChannel is closed");
                                terminateConnection(socketInfo, true, true);
                                continue;
                            }
                            if (key.isReadable())
                            {
                                readBuf.clear();
                                int iRead = -1;
                                try
                                {
                                    iRead = socketChannel.read(readBuf);
                                }
                                catch (IOException ignore)
                                {
                                    // FIXME: handle exception
                                    Log.e("Main", "runSocketServer", ignore);
                                    terminateConnection(socketInfo, true, true);
                                    continue;
                                }
                                if (iRead < 0)
                                {
                                    // connection is closed
                                    Log.d("runSocketServer", "iRead < 0");
                                    terminateConnection(socketInfo, true, true);
                                    continue;
                                }
                                if (iRead > 0)
                                {
                                    try
                                    {
                                        // writes the current session id and the chunk size
                                        readBuf.flip();
                                        mBtOutput.writeInt(socketInfo.btClientId);
                                        mBtOutput.writeShort(iRead);
                                        byte[] buffer = null;
                                        int iOffset = 0;
                                        try
                                        {
                                            // TODO: make sure this will succeed on every Dalvik
                                            buffer = readBuf.array();
                                            iOffset = readBuf.arrayOffset();
                                        }
                                        catch (Exception ignore)
                                        {
                                            iOffset = 0;
                                            readBuf.get(bytes, 0, iRead);
                                            buffer = bytes;
                                        }
                                        mBtOutput.write(buffer, iOffset, iRead);
                                        mBtOutput.flush();
                                    }
                                    catch (Exception ignore)
                                    {
                                        Log.e("Main", "runSocketServer", ignore);
                                        terminateAllConnections();
                                        closeBt(false);
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    break;
                }
            }
        }
        synchronized (this)
        {
            terminateAllConnections();
            closeBt(true);
        }
    }

    /**
     * waits for a connection, open/close bluetooth sockets and handshakes
     */
    protected void runAsServer()
    {
        BluetoothServerSocket myServerSocket = null;
        // Listener
        synchronized (this)
        {
            try
            {
                myServerSocket = mAdapter.listenUsingRfcommWithServiceRecord("Test android TB",
                        mServiceUUID);
                mServerSocket = myServerSocket;
            }
            catch (Exception ignore)
            {
                // FIXME: handle exception
                Log.e("Main", "runAsServer", ignore);
                mState = STATE_INTERRUPTED;
                fireStateChanged();
                mSelector.wakeup();
                return;
            }
        }
        // waits for connection
        while (mServerSocket == myServerSocket)
        {
            BluetoothSocket passiveSocket = null;
            try
            {
                // blocking
                passiveSocket = myServerSocket.accept();
                // handshake
                boolean okToAccept = false;
                if (mSocket == null)
                {
                    synchronized (this)
                    {
                        mSocket = passiveSocket;
                        mBtOutput = new DataOutputStream(mSocket.getOutputStream());
                        mBtInput = new DataInputStream(mSocket.getInputStream());
                        okToAccept = true;
                        miCurrentMaxBtId = 0;
                    }
                }
                if (!okToAccept)
                {
                    passiveSocket.close();
                }
            }
            catch (Exception ignore)
            {
                // FIXME: handle exception
                Log.e("Main", "runAsServer", ignore);
                break;
            }
            if (passiveSocket != null)
            {
                pipe(passiveSocket);
            }
        }
        synchronized (this)
        {
            closeBt(true);
        }
    }

    /**
     * reads the chunks received through bluetooth and passes them to the local sockets
     * 
     * @param passiveSocket
     *            the accepted bluetooth socket
     */
    protected void pipe(BluetoothSocket passiveSocket)
    {
        try
        {
            boolean bNewSession = true;
            DataInputStream in = mBtInput;
            byte[] buf = new byte[BUFFERSIZE];
            int iCurrentChunkSize = 0;
            int iCurrentReadChunkSize = 0;
            SocketChannel socketChannel = null;
            while ((mState == STATE_CONNECTED))
            {
                if (bNewSession)
                {
                    int iTargetCliSession = in.readInt();
                    iCurrentChunkSize = in.readShort();
                    // reset the current chunk read
                    iCurrentReadChunkSize = 0;
                    SocketInfo socketInfo = null;
                    boolean bExitQuickly = false;
                    synchronized (this)
                    {
                        socketInfo = mSocketInfoIndexer.get(new Integer(iTargetCliSession));
                        if (socketInfo == null)
                            socketInfo = findPendingSocketInfo(iTargetCliSession);
                        if (iCurrentChunkSize == 0)
                        {
                            // the bluetooth client sends a session-close message.
                            if (socketInfo != null)
                            {
                                Log.d("pipe", "closed by the client");
                                mPendingSocketInfos.remove(socketInfo);
                                terminateConnection(socketInfo, true, false);
                            }
                            bExitQuickly = true;
                        }
                        else
                        {
                            bNewSession = false;
                            // there is no such client
                            if (socketInfo == null)
                            {
                                // data of an unknown session is not passed to any socket
                                socketChannel = null;
                                // open a new session
                                if (iTargetCliSession > miCurrentMaxBtId)
                                {
                                    try
                                    {
                                        socketChannel = SocketChannel.open(mDestAddr);
                                        socketChannel.configureBlocking(false);
                                        miCurrentMaxBtId = iTargetCliSession;
                                        SocketInfo socketInfo2 = new SocketInfo();
                                        socketInfo2.btClientId = iTargetCliSession;
                                        socketInfo2.socketChannel = socketChannel;
                                        mPendingSocketInfos.add(socketInfo2);
                                        mSelector.wakeup();
                                    }
                                    catch (Exception ignore)
                                    {
                                        // FIXME: handle exception
                                        Log.e("pipe", "open socket", ignore);
                                        bye(iTargetCliSession);
                                    }
                                }
                                else
                                {
                                    Log.e("pipe", "deprecated session id: " + iTargetCliSession
                                            + " max-id: " + miCurrentMaxBtId);
                                }
                            }
                            else
                            {
                                socketChannel = socketInfo.socketChannel;
                            }
                        }
                    }
                    if (bExitQuickly)
                    {
                        continue;
                    }
                }
                if (!bNewSession)
                {
                    int iPacketLeftSize = iCurrentChunkSize - iCurrentReadChunkSize;
                    int iReadSize = iPacketLeftSize <= buf.length ? iPacketLeftSize : buf.length;
                    int iRead = 0;
                    if (iReadSize > 0)
                    {
                        iRead = in.read(buf, 0, iReadSize);
                        if (iRead > 0)
                        {
                            iCurrentReadChunkSize += iRead;
                            iPacketLeftSize -= iRead;
                            if (socketChannel != null)
                            {
                                try
                                {
                                    ByteBuffer outBuf = ByteBuffer.wrap(buf, 0, iRead);
                                    while (outBuf.hasRemaining())
                                        socketChannel.write(outBuf);
                                }
                                catch (IOException e)
                                {
                                    socketChannel = null;
                                }
                            }
                            if (iPacketLeftSize == 0)
                            {
                                // entire packed read
                                bNewSession = true;
                            }
                        }
                        else if (iRead < 0)
                        {
                            // connection closed
                            break;
                        }
                    }
                    else
                    {
                        // entire packet read
                        bNewSession = true;
                    }
                }
            }
        }
        catch (Exception ignore)
        {
            // FIXME: handle exception
            Log.e("Main", "connect", ignore);
        }
        synchronized (this)
        {
            // stops the local activities
            terminateAllConnections();
            // closes the bluetooth socket
            closeBt(false);
        }
    }

    /**
     * closes the bluetooth socket & the server socket. Clears the corresponding variables.
     * 
     * @param bCloseAll
     *            if {@code true} will also close the {@link BluetoothServerSocket}
     */
    private void closeBt(boolean bCloseAll)
    {
        if (mSocket != null)
        {
            try
            {
                mSocket.close();
            }
            catch (Exception ignore)
            {
                // FIXME: handle exception
                Log.e("Main", "closeBt", ignore);
            }
            finally
            {
                mSocket = null;
            }
        }
        if (bCloseAll && mServerSocket != null)
        {
            try
            {
                mServerSocket.close();
            }
            catch (Exception ignore)
            {
                // FIXME: handle exception
                Log.e("Main", "closeBt", ignore);
            }
            finally
            {
                mServerSocket = null;
            }
        }
    }

    /**
     * indicates if the adapter is discoverable
     * 
     * @return true if the adapter is discoverable
     */
    public synchronized boolean isDiscoverable()
    {
        return mAdapter == null ? false : mAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
    }

    /**
     * waits for running threads terminations
     */
    private void joinServers()
    {
        Thread clientThread = null;
        Thread serverThread = null;
        synchronized (this)
        {
            clientThread = mClientThread;
            serverThread = mServerThread;
        }
        if (clientThread != null)
        {
            try
            {
                clientThread.join();
            }
            catch (Exception ignore)
            {
                // nothing to do, terminating
            }
        }
        if (serverThread != null)
        {
            try
            {
                serverThread.join();
            }
            catch (Exception ignore)
            {
                // nothing to do, terminatings
            }
        }        
        synchronized (this)
        {
            mClientThread = null;
            mServerThread = null;
            mControlThread = null;
        }
    }

    /**
     * stops the running server ('terminates communications')
     */
    public void stopListening()
    {
        stopListeningImpl(STATE_STARTED);
    }

    /**
     * stops any running server
     * 
     * @param iNewState
     *            the new state of the bluetooth socket
     * @return true if successfull
     */
    private boolean stopListeningImpl(int iNewState)
    {
        boolean bRet = false;
        boolean bNewState = false;
        Thread controlThread = null;
        synchronized (this)
        {
            if (mState == STATE_CONNECTED)
            {
                controlThread = mControlThread;
                bNewState = mState != iNewState;
                mState = iNewState;
                mControlThread = null;
                // in the thread {@link #mControlThread} join all pending
                // threads
                bRet = true;
                // closing the sockets makes the running threads exit
                closeBt(true);
                // wakeup mSelector
                mSelector.wakeup();
                if (bNewState)
                    fireStateChanged();
            }
        }
        if (controlThread != null)
        {
            try
            {
                controlThread.join();
            }
            catch (Exception ignore)
            {
                // nothing has to be done
            }
        }
        return bRet;
    }

    /**
     * the size of the buffer for communications
     */
    private final static int BUFFERSIZE = 8192;

    /**
     * starts the bluetooth server application
     */
    public void startListening(int iTCPIpPort)
    {
        synchronized (this)
        {
            if (mState == STATE_STARTED)
            {
                try
                {
                    mState = STATE_CONNECTED;
                    fireStateChanged();
                    mDestAddr = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), iTCPIpPort);
                    if (mSelector == null)
                    {
                        mSelector = Selector.open();
                    }
                    mClientThread = new Thread(mRunClient);
                    mClientThread.start();
                    mServerThread = new Thread(mRunServer);
                    mServerThread.start();
                    mControlThread = new Thread(mController);
                    mControlThread.start();
                }
                catch (Exception ignore)
                {
                    // FIXME: handle exception
                    Log.e("Main", "doConnect", ignore);
                }
            }
        }
    }

    /**
     * Called when {@link BluetoothDevice} is found. Calls the callback. Add a discovered device to
     * {@link #mFoundDevices}.
     * 
     * @param btDevice
     *            the bluetooth device found
     */
    protected synchronized void onDeviceFound(BluetoothDevice btDevice)
    {
        // calls the callback (deviceFound)
        Handler hdlr = mEventsHandler != null ? mEventsHandler : mHandler;
        hdlr.post(new DeviceFoundRunnable(mListener, btDevice));
        // add this to the discovered devices
        if (mFoundDevices != null)
        {
            mFoundDevices.add(btDevice);
        }
    }

    /**
     * Is the adapter discovering devices
     * 
     * @return true if in discovery mmode
     */
    public synchronized boolean isDiscovering()
    {
        // returns the state of the adapter
        return mAdapter == null ? false : mAdapter.isDiscovering();
    }

    /**
     * makes its local BT adapter discoverable. Do nothing if already discoverable
     */
    public synchronized void enableBTDiscoverable(int iTimeInSeconds)
    {
        // FIXME: iTimeInSeconds is ignored
        if (mAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
        {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // delay = 60 seconds
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 60);
            mOwnerActivity.startActivity(discoverableIntent);
        }
    }

    /**
     * Stops this instance.
     */
    public void stop()
    {
        stopListeningImpl(STATE_STOPPED);
        synchronized (this)
        {
            if (mState != STATE_STOPPED)
            {
                mState = STATE_STOPPED;
                fireStateChanged();
            }
            if (mAdapter != null && mAdapter.isEnabled() && mAdapter.isDiscovering())
            {
                mAdapter.cancelDiscovery();
            }
            try
            {
                mOwnerActivity.unregisterReceiver(mBTDevicesMonitor);
            }
            catch (Exception ignore)
            {
                // exception is thrown id the receiver is not registered ! Ignore
                // FIXME: handle exception
                Log.e("BtConnPoint", "exception", ignore);
            }
        }
    }

    /**
     * Runnable for the event of a bluetooth device was found
     * 
     */
    class DeviceFoundRunnable implements Runnable
    {
        /**
         * The listener to notify with {@link IBtConnPointListener#deviceFound(BluetoothDevice)}
         */
        private IBtConnPointListener mListener;
        /**
         * the Device that was found. Will be the parameter for the call to
         * {@link IBtConnPointListener#deviceFound(BluetoothDevice)}
         */
        private BluetoothDevice mDevice;

        /**
         * constructs the instance.
         * 
         * @param l
         *            the listener to notify
         * @param btDevice
         *            the device that was found.
         */
        public DeviceFoundRunnable(IBtConnPointListener l, BluetoothDevice btDevice)
        {
            super();
            mListener = l;
            mDevice = btDevice;
        }

        @Override
        public void run()
        {
            mListener.deviceFound(mDevice);
        }
    }

    class StateChanged implements Runnable
    {
        int mState = -1;
        IBtConnPointListener mListener = null;

        public StateChanged(IBtConnPointListener l, int iState)
        {
            super();
            mState = iState;
            mListener = l;
        }

        @Override
        public void run()
        {
            mListener.stateChanged(mState);
        }
    }

    class DiscoverableInfo implements Runnable
    {
        boolean mbDiscoverable;
        IBtConnPointListener mListener;

        public DiscoverableInfo(IBtConnPointListener l, boolean bDiscoverable)
        {
            super();
            mbDiscoverable = bDiscoverable;
            mListener = l;
        }

        @Override
        public void run()
        {
            mListener.bluetoothDiscoverable(mbDiscoverable);
        }
    }

    class DiscoveryRunnable implements Runnable
    {
        IBtConnPointListener mListener = null;
        List<BluetoothDevice> mFoundDevices = null;

        public DiscoveryRunnable(IBtConnPointListener l, List<BluetoothDevice> foundDevices)
        {
            super();
            mListener = l;
            mFoundDevices = foundDevices;
        }

        @Override
        public void run()
        {
            if (mFoundDevices != null)
                mListener.discoveryEnded(mFoundDevices);
            else
                mListener.discoveryStarted();
        }
    }

}
