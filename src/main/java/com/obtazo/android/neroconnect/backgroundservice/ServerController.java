package com.obtazo.android.neroconnect.backgroundservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.obtazo.android.common.DeviceSerial;
import com.obtazo.android.nccore.NCUtils;
import com.obtazo.android.neroconnect.R;
import com.obtazo.android.neroconnect.backgroundservice.httpserver.HttpServer;
import com.obtazo.android.neroconnect.backgroundservice.interfacecontroller.BluetoothController;
import com.obtazo.android.neroconnect.backgroundservice.interfacecontroller.InterfaceController;
import com.obtazo.android.neroconnect.backgroundservice.interfacecontroller.InterfaceStatus;
import com.obtazo.android.neroconnect.backgroundservice.interfacecontroller.NeroConnPointController;
import com.obtazo.android.neroconnect.backgroundservice.interfacecontroller.UsbAccessoryController;
import com.obtazo.android.neroconnect.backgroundservice.interfacecontroller.UsbController;
import com.obtazo.android.neroconnect.backgroundservice.interfacecontroller.WifiController;
import com.obtazo.android.neroconnect.backgroundservice.ssdpserver.SsdpServer;
import com.obtazo.android.neroconnect.backgroundservice.ssdpserver.SsdpUtils;
import com.obtazo.android.neroconnect.services.RootDeviceInfo;
import com.obtazo.android.neroconnect.services.ServiceActivityRegistrar;
import com.obtazo.android.neroconnect.services.ServiceManager;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ServerController implements ServiceActivityRegistrar {
    public static final int MSG_TRIGGER_START_INITIALIZATION = 990;
    public static final int MSG_NOTIFY_INITIALIZED = 991;
    public static final int MSG_NOTIFY_INITIALIZE_FAILED = 992;

    // Messages handled by the server state machine
    public static final int MSG_TRIGGER_ACTIVATE_SERVER = 0;
    public static final int MSG_TRIGGER_STOP_SERVER = 1;
    public static final int MSG_NOTIFY_SERVER_STOPPED = 2;
    public static final int MSG_TRIGGER_NETWORK_DROPPED = 3;
    public static final int MSG_TRIGGER_NETWORK_AVAILABLE = 4;

    public static final int MSG_TRIGGER_WAIT_FOR_NETWORK_TIMEOUT = 6;

    public static final int MSG_NOTIFY_WAIT_FOR_CONNECTION_TIMEOUT = 8;
    public static final int MSG_TRIGGER_NETWORK_LOST_TIMEOUT = 9;

    public static final int MSG_NOTIFY_SERVER_CONNECTED = 11;
    public static final int MSG_TRIGGER_WAIT_FOR_CONNECTION_STATE_ABORT = 12;
    public static final int MSG_TRIGGER_RESTART_SERVER = 13;
    public static final int MSG_NOTIFY_NETWORK_DISABLED = 14;
    public static final int MSG_NOTIFY_UPDATE_POWER_STATE = 200;
    public static final int MSG_NOTIFY_UPDATE_USB_STATE = 201;
    public static final int MSG_NOTIFY_UPDATE_WIFI_STATE = 204;

    // states of the server
    public static final int SERVER_STATE_UNINITIALIZED = -2;
    public static final int SERVER_STATE_INITIALIZING = -1;
    public static final int SERVER_STATE_DEFAULT = SERVER_STATE_UNINITIALIZED;
    public static final int SERVER_STATE_STOP = 0;
    public static final int SERVER_STATE_SHUTTING_DOWN = 2;
    public static final int SERVER_STATE_WAIT_FOR_NETWORK = 3;
    public static final int SERVER_STATE_WAIT_FOR_CONNECTION = 4;
    public static final int SERVER_STATE_CONNECTED = 5;
    public static final int SERVER_STATE_NETWORK_LOST = 6;

    // timers
    public static final int WAIT_FOR_CONNECTION_TIMER = 60000;  // 1 min
    public static final int WAIT_FOR_CONNECTION_TIMEOUT_LIMIT_DEFAULT = 5 * 60;  // 5 min
    public static final int NETWORK_LOST_TIMEOUT_DEFAULT = 60;  // 1 min
    public static final int WAIT_FOR_NETWORK_TIMEOUT_DEFAULT = 60;  // 1 min

    private static final String LOG_TAG = ServerController.class.getSimpleName();

    private int mServerState = SERVER_STATE_DEFAULT;
    private int mConfiguredInterfacesMask;
    private boolean mNetworkAvailable = false;
    private long mWaitForNetworkStartTime = System.currentTimeMillis();
    private long mNetworkLostStartTime = System.currentTimeMillis();
    private long mSsdpScanStartTime = System.currentTimeMillis();
    private Exception mLastServerException;

    public Exception getLastServerException() {
        return mLastServerException;
    }

    public int mWaitForConnectionTimeoutLimit = WAIT_FOR_CONNECTION_TIMEOUT_LIMIT_DEFAULT;
    public boolean mWaitForConnectionTimeoutDisabled = false;
    private int mNetworkLostTimeout = NETWORK_LOST_TIMEOUT_DEFAULT;
    private int mWaitForNetworkTimeout = WAIT_FOR_NETWORK_TIMEOUT_DEFAULT;
    private int mPort;

    private ServiceManager mServiceManager;
    private InterfaceController.Master mInterfaceMaster;
    private boolean mUsbAutostartMode;
    private AbstractBackgroundService mBackgroundService;
    private SsdpServer mSsdpServer;
    private HttpServer mHttpServer;
    private InetAddress mSsdpAddress;
    private Context mContext;
    private Handler mBgHandler;
    private Handler mHandler;
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefsListener;
    private boolean mUsbIsPlugged = false;
    private boolean mCheckUsbAutostart = true;
    private int mInterfacesMask;
    private Vector<InetAddress> mAllowedInterfaces = new Vector<InetAddress>();
    private HttpClient mHttpClient;
    private static HttpContext sHttpContext = new BasicHttpContext();


    static {
        /* Timeout to use when waiting for data on a connected socket */
        sHttpContext.setAttribute("http.socket.timeout", new Integer(30000));
        /* Timeout to use when the HttpClient tries to establish a connection */
        sHttpContext.setAttribute("http.connection.timeout", new Integer(10000));
    }

    ServerController(AbstractBackgroundService bgService, ServiceManager serviceManager) {
        Context context = bgService.getApplicationContext();

        // hook into preference changes in case USB autostart is enabled.
        SharedPreferences.OnSharedPreferenceChangeListener pefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals(mContext.getString(R.string.libneroconnect_pref_autoconnectUsb_key)) && isEnabledAutostartUSB()) {
                    mCheckUsbAutostart = true;
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(MSG_NOTIFY_UPDATE_USB_STATE);
                    else Log.w(LOG_TAG, "Missing handler for message");
                }
            }
        };

        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(pefsListener);
        mPrefsListener = pefsListener;

        mBackgroundService = bgService;
        mContext = mBackgroundService.getApplicationContext();
        mBgHandler = mBackgroundService.getHandler();
        mServiceManager = serviceManager;
        

        startInterfaceController();


        Looper looper = Looper.getMainLooper();
        mHandler  = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                synchronized (this) {
                    // Dispatch messages which should be handled in any state.
                    debugIncommingMessage(msg.what);

                    switch (msg.what) {
                        case MSG_NOTIFY_UPDATE_POWER_STATE:
                            return;
                        case MSG_NOTIFY_UPDATE_USB_STATE:
                            boolean isUsbPlugged = mBackgroundService.isUsbPluggedIn();
                            Log.v(LOG_TAG, "USB is plugged? " + isUsbPlugged);
                            if (isUsbPlugged != mUsbIsPlugged) {
                                Log.v(LOG_TAG, "USB has changed - plugged: " + isUsbPlugged + "(" + mUsbIsPlugged + ")");
                                mUsbIsPlugged = isUsbPlugged;
                                mCheckUsbAutostart = true;
                                mInterfaceMaster.notifyUsbChanged(mUsbIsPlugged);
                            }
                            break;
                        case MSG_NOTIFY_UPDATE_WIFI_STATE:
                            mInterfaceMaster.notifyWifiEnabledChanged(mBackgroundService.isWifiEnabled());
                            break;
                    }

                    // dispatch & handle messages which are allowed in any state
                    switch (msg.what) {
                        case MSG_TRIGGER_NETWORK_LOST_TIMEOUT:
                        case MSG_TRIGGER_WAIT_FOR_CONNECTION_STATE_ABORT:
                        case MSG_NOTIFY_WAIT_FOR_CONNECTION_TIMEOUT:
                            break;
                        case MSG_TRIGGER_NETWORK_DROPPED:
                            mNetworkAvailable = false;
                            break;
                        case MSG_TRIGGER_NETWORK_AVAILABLE:
                            mNetworkAvailable = true;
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
                            String sPort = prefs.getString(mContext.getString(R.string.libneroconnect_pref_httpPort_key), mContext.getString(R.string.libneroconnect_pref_httpport_default));
                            try {
                                mPort = Integer.parseInt(sPort);
                            } catch (NumberFormatException e) {
                                mPort = Integer.parseInt(mContext.getString(R.string.libneroconnect_pref_httpport_default));
                            }
                            break;
                    }

                    // Dispatch & handle messages for known states.
                    switch (mServerState) {
                        case SERVER_STATE_UNINITIALIZED:
                            switch (msg.what) {
                                case MSG_TRIGGER_START_INITIALIZATION:
                                    enterServerInitializing();
                                    break;
                                default:
                                    // Propagate state
                                    propagateState();
                                    break;
                            }
                            break;
                        case SERVER_STATE_INITIALIZING:
                            switch (msg.what) {
                                case MSG_NOTIFY_INITIALIZED:
                                    // Switch to next state.
                                    enterServerStop();
                                    break;
                                case MSG_NOTIFY_INITIALIZE_FAILED:
                                    // Signal failed init.
                                    reEnterServerInitial();
                                    mBackgroundService.onServerInitializeFailedEvent();
                                    break;
                             }
                             break;
                        case SERVER_STATE_STOP:
                            switch (msg.what) {
                                case MSG_TRIGGER_ACTIVATE_SERVER:
                                    mConfiguredInterfacesMask = msg.arg1;
                                    enterServerWaitingForNetwork(false);
                                    break;
                                case MSG_TRIGGER_STOP_SERVER:
                                     // We are already stopped. Just inform the client about our state.
                                     propagateState();
                                     break;
                                case MSG_NOTIFY_UPDATE_USB_STATE:
                                     checkUsbAutostart();
                                     break;
                            }
                            break;
                        case SERVER_STATE_SHUTTING_DOWN:
                            switch (msg.what) {
                                case MSG_TRIGGER_STOP_SERVER:
                                    // We are already stopping. Just inform the client about our state.
                                    propagateState();
                                    break;
                                case MSG_NOTIFY_SERVER_STOPPED:
                                    // Set terminal state.
                                    enterServerStop();
                                    break;
                                case MSG_NOTIFY_UPDATE_USB_STATE:
                                    // Repost the message for later processing
                                    // (when leaving this state or entering stop state)
                                    Log.w(LOG_TAG, "USB changed - handle later when entered STOP state.");
                                    sendEmptyMessageDelayed(MSG_NOTIFY_UPDATE_USB_STATE, 100);
                                    break;
                            }
                            break;
                        case SERVER_STATE_WAIT_FOR_NETWORK:
                            switch (msg.what) {
                                case MSG_TRIGGER_ACTIVATE_SERVER:
                                case MSG_TRIGGER_NETWORK_DROPPED:
                                case MSG_TRIGGER_RESTART_SERVER:
                                    // Already waiting for network. Just inform client about state.
                                    propagateState();
                                    break;
                                case MSG_TRIGGER_STOP_SERVER:
                                    // Abort waiting for network.
                                    enterServerShuttingDown(msg.arg1);
                                    break;
                                case MSG_TRIGGER_WAIT_FOR_NETWORK_TIMEOUT:
                                    // No network available within time window. Restore state stop.
                                    deactivateInactiveServer();
                                    break;
                                case MSG_TRIGGER_NETWORK_AVAILABLE:
                                    if (mNetworkAvailable) {
                                        /* Enter wait for connection state. Servers are started.
                                         * Handle any errors by going to shut down state */
                                        try {
                                            enterServerWaitingForConnection();
                                        } catch (ServerStateControlerException exc) {
                                            mBackgroundService.onServerFailedEvent();
                                            Log.w(LOG_TAG, "Failed to start waiting for connection: " + exc.getLocalizedMessage());
                                            exc.printStackTrace();
                                            enterServerShuttingDown(0);
                                        }

                                    }
                                    break;
                                case MSG_NOTIFY_SERVER_STOPPED:
                                case MSG_TRIGGER_NETWORK_LOST_TIMEOUT:
                                case MSG_TRIGGER_WAIT_FOR_CONNECTION_STATE_ABORT:
                                case MSG_NOTIFY_WAIT_FOR_CONNECTION_TIMEOUT:
                                    // Should never arrive here. Abort server initialization.
                                    warnAboutMessage(msg.what);
                                    enterServerShuttingDown(0);
                                    break;
                            }
                            break;
                        case SERVER_STATE_WAIT_FOR_CONNECTION:
                            switch (msg.what) {
                                case MSG_NOTIFY_SERVER_CONNECTED:
                                    enterServerConnected();
                                    break;
                                case MSG_TRIGGER_STOP_SERVER:
                                    // Abort
                                    enterServerShuttingDown(msg.arg1);
                                    break;
                                case MSG_TRIGGER_NETWORK_DROPPED:
                                    // Abort scanning for network.
                                    stopScanning();
                                    enterServerWaitingForNetwork(mUsbAutostartMode);
                                    break;
                                case MSG_NOTIFY_NETWORK_DISABLED:
                                    // Shut down server.
                                    enterServerShuttingDown(0);
                                    break;
                                case MSG_NOTIFY_WAIT_FOR_CONNECTION_TIMEOUT:
                                    receivedConnectionTimeoutMessage(false);
                                    break;
                                case MSG_TRIGGER_WAIT_FOR_CONNECTION_STATE_ABORT:
                                    // Abort scanning for network.
                                    receivedConnectionTimeoutMessage(true);
                                    break;
                                case MSG_TRIGGER_RESTART_SERVER:
                                    enterServerRestart();
                                    break;
                                case MSG_TRIGGER_NETWORK_AVAILABLE:
                                    // Already in a waiting state. Just inform client about state.
                                    propagateState();
                                    break;
                                case MSG_NOTIFY_SERVER_STOPPED:
                                case MSG_TRIGGER_WAIT_FOR_NETWORK_TIMEOUT:
                                case MSG_TRIGGER_NETWORK_LOST_TIMEOUT:
                                    // Timer timed out we should never get here. Abort waiting.
                                    warnAboutMessage(msg.what);
                                    enterServerShuttingDown(0);
                                    break;
                            }
                            break;
                        case SERVER_STATE_CONNECTED:
                            switch (msg.what) {
                                case MSG_NOTIFY_SERVER_CONNECTED:
                                    // Already in a connected state. Just propagate state.
                                    propagateState();
                                    break;
                                case MSG_TRIGGER_STOP_SERVER:
                                    // Abort
                                    enterServerShuttingDown(msg.arg1);
                                    break;
                                case MSG_NOTIFY_NETWORK_DISABLED:
                                    // Shut down server.
                                    enterServerShuttingDown(0);
                                    break;
                                case MSG_TRIGGER_NETWORK_DROPPED:
                                    enterServerNetworkLost();
                                    break;
                                case MSG_TRIGGER_RESTART_SERVER:
                                    enterServerRestart();
                                    break;
                                case MSG_NOTIFY_SERVER_STOPPED:
                                case MSG_TRIGGER_WAIT_FOR_NETWORK_TIMEOUT:
                                case MSG_TRIGGER_NETWORK_LOST_TIMEOUT:
                                case MSG_NOTIFY_WAIT_FOR_CONNECTION_TIMEOUT:
                                case MSG_TRIGGER_WAIT_FOR_CONNECTION_STATE_ABORT:
                                    // Unexpected message while connected. Shut down the server.
                                    warnAboutMessage(msg.what);
                                    enterServerShuttingDown(0);
                                    break;
                            }
                            break;
                        case SERVER_STATE_NETWORK_LOST:
                            switch (msg.what) {
                                case MSG_TRIGGER_NETWORK_AVAILABLE:
                                    // Connection restored. Continue execution.
                                    enterServerConnected();
                                    break;
                                case MSG_TRIGGER_NETWORK_LOST_TIMEOUT:
                                    // Abort non restored connection. Go back to stop state.
                                    deactivateInactiveServer();
                                    break;
                                case MSG_TRIGGER_STOP_SERVER:
                                    enterServerShuttingDown(msg.arg1);
                                    break;
                                case MSG_NOTIFY_NETWORK_DISABLED:
                                    // Shut down server.
                                    enterServerShuttingDown(0);
                                    break;
                                case MSG_TRIGGER_NETWORK_DROPPED:
                                    propagateState();
                                    break;
                                case MSG_NOTIFY_SERVER_STOPPED:
                                case MSG_TRIGGER_WAIT_FOR_NETWORK_TIMEOUT:
                                case MSG_NOTIFY_WAIT_FOR_CONNECTION_TIMEOUT:
                                case MSG_TRIGGER_WAIT_FOR_CONNECTION_STATE_ABORT:
                                     warnAboutMessage(msg.what);
                                     enterServerShuttingDown(0);
                                     break;
                            }
                    }
                }
            }
        };
    }

	public void onDestroy() {
        synchronized (this) {
            if (!isStopped()) {
                cleanupStateTimersAndWakelock();
                cleanupInterfaceLock();
                stopServer();
                mServerState = SERVER_STATE_STOP;
            }

            stopInterfaceController();

            PreferenceManager.getDefaultSharedPreferences(mContext).unregisterOnSharedPreferenceChangeListener(mPrefsListener);
            mBackgroundService = null;
            mContext = null;
            mBgHandler = null;
            mServiceManager = null;
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public boolean sendMessage(Message msg){
        synchronized (this) {
            if (mHandler == null)
                return false;
            else return mHandler.sendMessage(msg);
        }
    }

    public boolean sendMessage(int what, Object obj){
        synchronized (this) {
            if (mHandler == null)
                return false;
            else {
                Message msg = Message.obtain(mHandler, what, obj);
                return mHandler.sendMessage(msg);
            }
        }
    }

    public boolean sendMessage(int what, int arg1, int arg2){
        synchronized (this) {
            if (mHandler == null)
                return false;
            else {
                Message msg = Message.obtain(mHandler, what, arg1,arg2);
                return mHandler.sendMessage(msg);
            }
        }
    }


    public boolean sendEmptyMessage(int what) {
        synchronized (this) {
            if (mHandler == null)
                return false;
            else return mHandler.sendEmptyMessage(what);
        }
    }

    public boolean isStopped() {
        synchronized (this) {
            return isStopped(mServerState);
        }
    }

    public static boolean isStopped(int serverState) {
        return ((serverState == SERVER_STATE_STOP) || (serverState == SERVER_STATE_UNINITIALIZED) || (serverState == SERVER_STATE_INITIALIZING));
    }

    public boolean isInitialized() {
        synchronized (this) {
            return isInitialized(mServerState);
        }
    }

    public static boolean isInitialized(int serverState) {
        return (serverState != SERVER_STATE_UNINITIALIZED) && (serverState != SERVER_STATE_INITIALIZING);
    }

    public int getCurrentState() {
        synchronized (this) {
            return mServerState;
        }
    }

    public boolean isUsingSsdp() {
        synchronized (this) {
            return mSsdpServer != null;
        }
    }

	public boolean isScanning() {
        synchronized (this) {
            return (mServerState == SERVER_STATE_WAIT_FOR_CONNECTION) && (mSsdpServer != null);
        }
    }

	public void abortScan() {
        synchronized (this) {
    		if (isScanning()) {
                if (mHandler != null)
                    mHandler.sendEmptyMessage(MSG_TRIGGER_WAIT_FOR_CONNECTION_STATE_ABORT);
                else Log.w(LOG_TAG, "Missing handler for message");
            }
        }
    }


    protected void reEnterServerInitial() {
        cleanupStateTimersAndWakelock();
        cleanupInterfaceLock();
        enterState(SERVER_STATE_UNINITIALIZED);
    }

	private void enterServerInitializing() {
        mUsbAutostartMode = false;
        cleanupStateTimersAndWakelock();
        cleanupInterfaceLock();
        enterState(SERVER_STATE_INITIALIZING);

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    mBackgroundService.initializeServices();

                    if (mHandler != null)
                        mHandler.sendEmptyMessage(MSG_NOTIFY_INITIALIZED);
                    else Log.w(LOG_TAG, "Missing handler for message");
                } catch (ServiceException exc) {
                    // Failed to initialize
                    Log.e(LOG_TAG, exc.getLocalizedMessage());
                    exc.printStackTrace();
                    Log.i(LOG_TAG, "Initialize failed (" + getStateName() + "):" + exc.getLocalizedMessage());
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(MSG_NOTIFY_INITIALIZE_FAILED);
                    else Log.w(LOG_TAG, "Missing handler for message");
                }
            }
        });
        thread.start();
    }

    private void enterServerStop() {
        int lastState = mServerState;

        cleanupStateTimersAndWakelock();
        cleanupInterfaceLock();
        enterState(SERVER_STATE_STOP);

        // Disable the interfaces. Only if we were initialized before.
        if (lastState == SERVER_STATE_INITIALIZING)
            mCheckUsbAutostart = true;
        else {
            mInterfaceMaster.disableInterfaces(mInterfacesMask);
            mBgHandler.sendEmptyMessage(AbstractBackgroundService.MSG_SERVER_STOPPED);
	        mBackgroundService.onServerStoppedEvent();
        }

        // Handle possible autostart conditions.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_NOTIFY_UPDATE_USB_STATE);
            mHandler.sendEmptyMessage(MSG_NOTIFY_UPDATE_WIFI_STATE);
        } else {
            Log.w(LOG_TAG, "Missing handler for message");
        }
    }

    private void enterServerShuttingDown(int allowAutostartUSB) {
    	mCheckUsbAutostart = (allowAutostartUSB != 0);
        mUsbAutostartMode = false;

    	cleanupStateTimersAndWakelock();
        cleanupInterfaceLock();
        enterState(SERVER_STATE_SHUTTING_DOWN);

        stopServer();

        if (mHandler != null)
            mHandler.sendEmptyMessage(MSG_NOTIFY_SERVER_STOPPED);
        else Log.w(LOG_TAG, "Missing handler for message");
    }

	private void enterServerRestart() {
        mBackgroundService.onServerRestartEvent();
        enterServerWaitingForNetwork(mUsbAutostartMode);
    }

    private int getConfiguredInterfacesMaskFromPrefs() {
        int configuredInterfacesMask = 0;
        Log.v(LOG_TAG, "Get interface mask from preferences.");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        Log.v(LOG_TAG, "Get interface mask from preferences.");
        boolean enableUSB =  prefs.getBoolean(mContext.getString(R.string.libneroconnect_pref_enableInterfaceUSB_key), false);
	    boolean enableWiFi =  prefs.getBoolean(mContext.getString(R.string.libneroconnect_pref_enableInterfaceWiFi_key), false);
	    boolean enableBt = prefs.getBoolean(mContext.getString(R.string.libneroconnect_pref_enableInterfaceBT_key), false);
        boolean enableNC = prefs.getBoolean(mContext.getString(R.string.libneroconnect_pref_enableInterfaceNConnect_key), false);
        boolean enableUSBA = prefs.getBoolean(mContext.getString(R.string.libneroconnect_pref_enableInterfaceUSBAccessory_key), false);

        Log.v(LOG_TAG, "pref: USB(" + enableUSB + ") WiFi(" + enableWiFi + ") BT(" + enableBt + ") NeroConnect(" + enableNC + ")");

        // Interface bits: USB = 1, WiFi = 2, Bluetooth = 4, NeroConnect = 8, USB accessory = 16
        if (enableUSB)
            configuredInterfacesMask += InterfaceController.INTERFACE_USB;

        if (enableWiFi)
            configuredInterfacesMask += InterfaceController.INTERFACE_WIFI;

        if (enableBt)
            configuredInterfacesMask += InterfaceController.INTERFACE_BLUETOOTH;

        if (enableNC)
            configuredInterfacesMask += InterfaceController.INTERFACE_NEROCONNECT;

        if (enableUSBA)
            configuredInterfacesMask += InterfaceController.INTERFACE_USBACCESSORY;

        return configuredInterfacesMask;
    }

	private void enterServerWaitingForNetwork(boolean usbAutostartMode) {
        mUsbAutostartMode = usbAutostartMode;
        cleanupStateTimersAndWakelock();
        cleanupInterfaceLock();
        stopServer();

        mInterfacesMask = mConfiguredInterfacesMask;
        Log.i(LOG_TAG, "Start server for interface mask: " + mInterfacesMask);

        int enabledInterfacesMask = mInterfaceMaster.enableInterfaces(mInterfacesMask);
        // Workaround for Android 3.0+ and USB cable detection.
        if (requiresUSBDetectWA()) {
            enabledInterfacesMask |= InterfaceController.INTERFACE_USB;
            mInterfacesMask |= InterfaceController.INTERFACE_USB;
        }

        // Start the timer for server activation.
        mWaitForNetworkStartTime = System.currentTimeMillis();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        String sTimeout = prefs.getString(mContext.getString(R.string.libneroconnect_pref_networktimeout_key),mContext.getString(R.string.libneroconnect_pref_networktimeout_default));
        mWaitForNetworkTimeout = Integer.parseInt(sTimeout);

        if (mWaitForNetworkTimeout >= 0) {
            if (mHandler != null)
                mHandler.sendEmptyMessageDelayed(MSG_TRIGGER_WAIT_FOR_NETWORK_TIMEOUT, mWaitForNetworkTimeout * 1000);
            else Log.w(LOG_TAG, "Missing handler for message");
        }

        enterState(SERVER_STATE_WAIT_FOR_NETWORK);

        // Force a state update now.
        updateControllerNetworkStatus(enabledInterfacesMask, null, false);
    }

    private void enterServerWaitingForConnection() throws ServerStateControlerException {
        cleanupStateTimersAndWakelock();
        cleanupInterfaceLock();
        mInterfaceMaster.lockInterfaces(mInterfacesMask);

        try {
            startServer();
        } catch (IOException e) {
            e.printStackTrace();
            mLastServerException = mHttpServer != null ? mHttpServer.getLastServerException() : null;
            if (mLastServerException == null)
                mLastServerException = e;
            throw new ServerStateControlerException("Failed to start the server.", mLastServerException);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        String sTimeout  = prefs.getString(mContext.getString(R.string.libneroconnect_pref_scantimeout_key), mContext.getString(R.string.libneroconnect_pref_scantimeout_default));
        mWaitForConnectionTimeoutLimit = Integer.parseInt(sTimeout);
        mWaitForConnectionTimeoutDisabled =	prefs.getBoolean(mContext.getString(R.string.libneroconnect_pref_scantimeoutdisabled_key), false);

        // Enable scan if SSDP capable interfaces are active.
        int ssdpInterfaces = mInterfaceMaster.requiresSsdp(mInterfacesMask);
        if ((ssdpInterfaces != 0) && (mWaitForConnectionTimeoutLimit != 0) && (!mWaitForConnectionTimeoutDisabled)) {
            startScanning();
            mSsdpScanStartTime = System.currentTimeMillis();

            if (mHandler != null) {
                // Wait until a connection is detected or timer times out.
                mHandler.removeMessages(MSG_NOTIFY_WAIT_FOR_CONNECTION_TIMEOUT);
                if (mWaitForConnectionTimeoutLimit >= 0)
                    mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_WAIT_FOR_CONNECTION_TIMEOUT, mWaitForConnectionTimeoutLimit * 1000);
            } else Log.w(LOG_TAG, "Missing handler for message");

            enterState(SERVER_STATE_WAIT_FOR_CONNECTION);
        } else {
            // Server is activated immediately. (Non scan interfaces only).
            enterState(SERVER_STATE_WAIT_FOR_CONNECTION);
            sendEmptyMessage(MSG_NOTIFY_SERVER_CONNECTED);
        }
    }

    private void enterServerConnected() {
        cleanupStateTimersAndWakelock();
        cleanupInterfaceLock();
        stopScanning();
        mInterfaceMaster.lockInterfaces(mInterfacesMask);
        mBackgroundService.onServerConnectedStateEvent();

        InetAddress inetAddress = mHttpServer.getServerAddress();
        int port = mHttpServer.getServerPort();
        if (inetAddress != null) {
            String address = inetAddress.getHostAddress();
            Log.i(LOG_TAG, "\"" + mContext.getString(R.string.app_name) + "\" server: " + address + "/" + port);
        }

        enterState(SERVER_STATE_CONNECTED);
    }

    private void enterServerNetworkLost() {
        cleanupStateTimersAndWakelock();
        cleanupInterfaceLock();

        mNetworkLostStartTime = System.currentTimeMillis();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        String sTimeout  = prefs.getString(mContext.getString(R.string.libneroconnect_pref_networktimeout_key),mContext.getString(R.string.libneroconnect_pref_networktimeout_default));
        mNetworkLostTimeout = Integer.parseInt(sTimeout);

        if (mNetworkLostTimeout >= 0) {
            if (mHandler != null)
                mHandler.sendEmptyMessageDelayed(MSG_TRIGGER_NETWORK_LOST_TIMEOUT, mNetworkLostTimeout * 1000);
            else Log.w(LOG_TAG, "Missing handler for message");
        }

        enterState(SERVER_STATE_NETWORK_LOST);
    }

    private void enterState(int state) {
        mServerState = state;
        Log.v(LOG_TAG, "Enter new state: " + getStateName());
        mBackgroundService.onServerStateChangedEvent();
    }

    private void propagateState() {
        mBackgroundService.onServerStateChangedEvent();
    }

    private void cleanupStateTimersAndWakelock() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TRIGGER_WAIT_FOR_NETWORK_TIMEOUT);
            mHandler.removeMessages(MSG_NOTIFY_WAIT_FOR_CONNECTION_TIMEOUT);
            mHandler.removeMessages(MSG_TRIGGER_NETWORK_LOST_TIMEOUT);
        } else Log.w(LOG_TAG, "Missing handler for message");
    }

    private void cleanupInterfaceLock() {
        // Clean up the interfaces (unlock).
        if (mBgHandler != null)
            mInterfaceMaster.unlockInterfaces(mInterfacesMask);
    }

	public void stopServiceFailed(int activeServiceMask) {
    }

    private void receivedConnectionTimeoutMessage(boolean userAboard) {
        if (userAboard)
            Log.i(LOG_TAG, "User triggered aboard of wait for connection.");
        else Log.i(LOG_TAG, "Wait for HTTP connection finally timed out.");
        mBackgroundService.onServerInactiveEvent();

        // Should the server be shut down after timeout?
        int ssdpInterfaces = mInterfaceMaster.requiresSsdp(mInterfacesMask);
        if ((ssdpInterfaces != 0) && (ssdpInterfaces == mInterfacesMask)) {
            // only interfaces requiring SSDP are active. Shut down.
            Log.d(LOG_TAG, "Only interfaces requiering SSDP are active. Shutting down after timeout.");
            sendMessage(MSG_TRIGGER_STOP_SERVER, 0, 0);
        } else
            sendEmptyMessage(MSG_NOTIFY_SERVER_CONNECTED);
    }

	public void notifyServerTemporaryInactive(int deactivationTime) {
        mBackgroundService.onServerInactiveEvent();
        Log.v(LOG_TAG, "Server is temporary inactive for " + deactivationTime + " sec.");
    }

    private void checkUsbAutostart() {
        Log.d(LOG_TAG, "Need to check USB autostart? " + new Boolean(mCheckUsbAutostart).toString());
        if (!mCheckUsbAutostart)
            return;

        Log.d(LOG_TAG, "Check USB autostart");

        if (mServerState == SERVER_STATE_STOP) {
            Log.v(LOG_TAG, "Check USB autostart");
            if (!isEnabledAutostartUSB()) {
                Log.v(LOG_TAG, "Autostart USB: not enabled");
                return;
            }

            int configuredInterfaces = getConfiguredInterfacesMaskFromPrefs();

            // Check for USB (bit 1) or USB accessory (bit 16)
            if (((configuredInterfaces & InterfaceController.INTERFACE_USB) != 0)
                        || ((configuredInterfaces & InterfaceController.INTERFACE_USBACCESSORY) != 0)){
                int mask = 0;
                if ((configuredInterfaces & InterfaceController.INTERFACE_USB) != 0)
                    mask += InterfaceController.INTERFACE_USB;
                if ((configuredInterfaces & InterfaceController.INTERFACE_USBACCESSORY) != 0)
                    mask += InterfaceController.INTERFACE_USBACCESSORY;

                mConfiguredInterfacesMask = mask;

                if (mUsbIsPlugged) {
                    Log.i(LOG_TAG, "Autostart USB");
                    enterServerWaitingForNetwork(true);
                }
            } else {
                Log.v(LOG_TAG, "Autostart USB: USB is not configured");
                return;
            }
        }

        mCheckUsbAutostart = false;
    }

	private void startServer() throws IOException {
		if (mHandler == null)
			Log.w(LOG_TAG, "Missing handler for message");
            
        // Setup allowed interfaces. (IP filter for the webserver).
        synchronized (mAllowedInterfaces) {
            // Update all allowed bits.
            mAllowedInterfaces.clear();

            int bitMask = 1;
            while (bitMask <= InterfaceController.INTERFACE_MASKALL) {
                InterfaceStatus ifaceStatus = mInterfaceMaster.getInterfaceStatus(bitMask);
                updateFilterForInterface(bitMask, ifaceStatus);
                bitMask *= 2;
            }
        }

        mHttpServer = new HttpServer(mPort, mContext, mServiceManager, mHandler, mBgHandler, mAllowedInterfaces);
        mHttpClient = NCUtils.createHttpClient(mContext, getProxyConfiguration());

        String userAgent = null;
        String udn = null;
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            String model      = info.packageName;
            String version    = info.versionName;
            userAgent = "Android/" + Build.VERSION.RELEASE + " UPnP/1.0 " + model + "/" + version;
            udn = SsdpUtils.getUPnPDeviceUuid(mContext);
        } catch (PackageManager.NameNotFoundException exc) {
            // do nothing. Should never be a problem.
        }

        InetAddress inetAddr = getDefaultInterfaceAddress();
        Log.i(LOG_TAG, "Using default IP address "+ inetAddr);

        mHttpServer.start(this, inetAddr);

        // Is SSDP support required?
        int ssdpInterfaces = mInterfaceMaster.requiresSsdp(mInterfacesMask);
        if (ssdpInterfaces != 0) {

            try {
                mSsdpServer = new SsdpServer(mContext, userAgent, udn, mPort );
            } catch (IOException exc) {
                exc.printStackTrace();
            }

            // get a suitable SSDP IP address (WiFi interface).
            InterfaceStatus ifaceStatus = mInterfaceMaster.getInterfaceStatus(InterfaceController.INTERFACE_WIFI);
            mSsdpAddress = ifaceStatus.mAddress;

            if (mSsdpAddress == null) {
                Log.e(LOG_TAG, "May not start SSDP support when server address is unknown.");
                Log.d(LOG_TAG, "interfaces: " + mInterfaceMaster.getName(mInterfacesMask) + " SSDP interfaces: " + mInterfaceMaster.getName(ssdpInterfaces));
                Log.d(LOG_TAG, mInterfaceMaster.getName(InterfaceController.INTERFACE_WIFI) + "/" + mInterfaceMaster.getStatus(InterfaceController.INTERFACE_WIFI) + " - address:" + ifaceStatus.mAddress + " - state:" + ifaceStatus.mState);
            } else if (mSsdpServer != null) {
                mSsdpServer.start(mSsdpAddress);
            }
        }

        mBackgroundService.onServerStartedEvent();
    }

    private InetAddress getDefaultInterfaceAddress() {
        InetAddress inetAddress = null;

        // Can configure a default interface in the application manifest
        String defaultInterface = null;
        ApplicationInfo appInfo = null;
        try {
            appInfo = mContext.getPackageManager()
                .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            defaultInterface = appInfo.metaData.getString("com.obtazo.android.neroconnect.default_interface");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.v(LOG_TAG, "Default interface: " + defaultInterface);
        if (defaultInterface != null) {
            Enumeration<NetworkInterface> interfaces = null;
            try {
                interfaces = NetworkInterface.getNetworkInterfaces();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            if (interfaces != null) {
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    Log.v(LOG_TAG, "Found interface: " + networkInterface.getName());
                    if (TextUtils.equals(networkInterface.getName(), defaultInterface)) {
                        Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                        while (addresses.hasMoreElements()) {
                            // only the first Inet4Address
                            InetAddress address = addresses.nextElement();
                            if (Inet4Address.class.isInstance(address)) {
                                inetAddress = address;
                                Log.v(LOG_TAG, "Use address: " + inetAddress);
                                break;
                            } else {
                                Log.v(LOG_TAG, "Ignore " + address.getClass().getSimpleName() + ": " + address);
                            }
                        }

                        if (inetAddress != null) {
                            break;
                        }
                    }
                }
            }
        }

        return inetAddress;
    }

    private HttpHost getProxyConfiguration()
    {
        // ip address
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        String httpProxyAddr = prefs.getString(mContext.getString(R.string.libneroconnect_pref_httpProxyAddr_key), mContext.getString(R.string.libneroconnect_pref_httpProxyAddr_default));
        if (TextUtils.isEmpty(httpProxyAddr)) {
            httpProxyAddr = null;
        }

        // port
        String sHttpProxyPort = prefs.getString(mContext.getString(R.string.libneroconnect_pref_httpProxyPort_key), mContext.getString(R.string.libneroconnect_pref_httpProxyPort_default));
        int httpProxyPort = 0;
        try {
            httpProxyPort = Integer.parseInt(sHttpProxyPort);
        }
        catch(NumberFormatException e) {
        }
        HttpHost proxy = null;
        if (!TextUtils.isEmpty(httpProxyAddr) &&
            httpProxyPort > 0) {
            proxy = new HttpHost(httpProxyAddr, httpProxyPort, "http");
        }

        return proxy;
    }

    private void stopServer() {
        if (mSsdpServer != null) {
            mSsdpServer.stopScan();
            mSsdpServer.stop();
            mSsdpServer = null;
        }
        if (mHttpServer != null) {
            mHttpServer.stop();
            mHttpServer = null;
        }
        if (mHttpClient != null) {
            if (mHttpClient.getConnectionManager() != null)
                mHttpClient.getConnectionManager().shutdown();
            mHttpClient = null;
        }
    }

    private void startScanning() {
        if (mSsdpServer != null) {
            mSsdpServer.startScan();
        }
    }

    private void stopScanning() {
        if (mSsdpServer != null) {
            mSsdpServer.stopScan();
        }
    }

    private String messageName(int what) {
        String ret;

        switch (what) {
            case MSG_TRIGGER_ACTIVATE_SERVER:
                ret = "TRIGGER_START_SERVER";
                break;
            case MSG_TRIGGER_STOP_SERVER:
                ret = "TRIGGER_STOP_SERVER";
                break;
            case MSG_NOTIFY_SERVER_STOPPED:
                ret = "NOTIFY_SERVER_STOPPED";
                break;
            case MSG_TRIGGER_NETWORK_DROPPED:
                ret = "TRIGGER_NETWORK_DROPPED";
                break;
            case MSG_TRIGGER_NETWORK_AVAILABLE:
                ret = "TRIGGER_NETWORK_AVAILABLE";
                break;
            case MSG_TRIGGER_WAIT_FOR_NETWORK_TIMEOUT:
                ret = "TRIGGER_WAIT_FOR_NETWORK_TIMEOUT";
                break;
            case MSG_NOTIFY_WAIT_FOR_CONNECTION_TIMEOUT:
                ret = "NOTIFY_WAIT_FOR_CONNECTION_TIMEOUT";
                break;
            case MSG_TRIGGER_NETWORK_LOST_TIMEOUT:
                ret = "TRIGGER_NETWORK_LOST_TIMEOUT";
                break;
            case MSG_NOTIFY_SERVER_CONNECTED:
                ret = "NOTIFY_SERVER_CONNECTED";
                break;
            case MSG_TRIGGER_WAIT_FOR_CONNECTION_STATE_ABORT:
                ret = "TRIGGER_WAIT_FOR_CONNECTION_STATE_ABORT";
                break;
            case MSG_TRIGGER_RESTART_SERVER:
                ret = "TRIGGER_RESTART_SERVER";
                break;
            case MSG_NOTIFY_NETWORK_DISABLED:
                ret = "NOTIFY_NETWORK_DISABLED";
                break;
            case MSG_TRIGGER_START_INITIALIZATION:
                ret = "TRIGGER_START_INITIALIZATION";
                break;
            case MSG_NOTIFY_INITIALIZED:
                ret = "NOTIFY_INITIALIZED";
                break;
            case MSG_NOTIFY_INITIALIZE_FAILED:
                ret = "NOTIFY_INITIALIZE_FAILED";
                break;
            case MSG_NOTIFY_UPDATE_POWER_STATE:
                ret = "UPDATE_POWER_STATE";
                break;
            case MSG_NOTIFY_UPDATE_USB_STATE:
                ret = "UPDATE_USB_STATE";
                break;
            case MSG_NOTIFY_UPDATE_WIFI_STATE:
                ret = "UPDATE_WIFI_STATE";
                break;
            default:
                ret = "trigger#" + what;
                break;
        }

        return ret;
    }

    private String getStateName() {
        String ret;

        switch(mServerState) {
            case SERVER_STATE_UNINITIALIZED:
                ret = "UNINITIALIZED";
                break;
            case SERVER_STATE_INITIALIZING:
                ret = "INITIALIZING";
                break;
            case SERVER_STATE_STOP:
                ret = "STOP";
                break;
            case SERVER_STATE_SHUTTING_DOWN:
                ret = "SHUTTING_DOWN";
                break;
            case SERVER_STATE_WAIT_FOR_NETWORK:
                ret = "WAIT_FOR_NETWORK";
                break;
            case SERVER_STATE_WAIT_FOR_CONNECTION:
                ret = "WAIT_FOR_CONNECTION";
                break;
            case SERVER_STATE_CONNECTED:
                ret = "CONNECTED";
                break;
            case SERVER_STATE_NETWORK_LOST:
                ret = "NETWORK_LOST";
                break;
            default:
                ret = "state#" + mServerState;
                break;
        }

        return ret;
    }

    /**
     * Internal debug message handling
     */
    private void debugIncommingMessage(int what) {
        Log.d(LOG_TAG, "Received " + messageName(what) + " in " + getStateName());
    }

    private void warnAboutMessage(int what) {
        Log.w(LOG_TAG, "Received invalid " + messageName(what) + " in " + getStateName());
    }

    /**
     *  Getter methods reporting timing information about the server state.
     */
    public int getScanTime() {
        return (int)((System.currentTimeMillis() - mSsdpScanStartTime) / 1000);
    }

    public int getNetworkLostTime() {
        return (int)((System.currentTimeMillis() - mNetworkLostStartTime) / 1000);
    }

    public int getWaitForNetworkTime() {
        return (int)((System.currentTimeMillis() - mWaitForNetworkStartTime) / 1000);
    }

    public int getInactivityTime() {
        return (mHttpServer == null ? 0 : mHttpServer.getInactivityTime());
    }

    public int getSsdpScanTimeout(){
        return (mWaitForConnectionTimeoutLimit < 0 ? Integer.MAX_VALUE : mWaitForConnectionTimeoutLimit);
    }

    public int getWaitForNetworkTimeout() {
        return (mWaitForNetworkTimeout < 0 ? Integer.MAX_VALUE : mWaitForNetworkTimeout);
    }

    public int getNetworkLostTimeout() {
        return (mNetworkLostTimeout < 0 ? Integer.MAX_VALUE : mNetworkLostTimeout);
    }

    public int getInactivityTimeout() {
        return mHttpServer.getInactivityTimeout();
    }


	public void deactivateInactiveServer() {
        // Only shut down if we are not in USB auto start mode
        if (!isUsbAutostartMode()) {
            mBackgroundService.onServerInactiveEvent();
            Log.d(LOG_TAG, "Server is inactive. Shutting down after timeout.");
            sendMessage(MSG_TRIGGER_STOP_SERVER, 0, 0);
        }
    }


    @Override
    public void registerActivity(String name) {
        mHttpServer.registerActivity(name);
    }

    @Override
    public void unregisterActivity(String name) {
        mHttpServer.unregisterActivity(name);
    }

    private void startInterfaceController() {
        if (mInterfaceMaster != null) {
            stopInterfaceController();
            mInterfaceMaster = null;
        }

        InterfaceController.OnStateChangeListener onChangedListener = new InterfaceController.OnStateChangeListener() {
            @Override
            public void onStateChange(int iface, InterfaceStatus newStatus, boolean connectException) {
                updateControllerNetworkStatus(iface, newStatus, connectException);
                updateFilterForInterface(iface, newStatus);
            }
        };

        mInterfaceMaster =  new InterfaceController.Master(onChangedListener);
       	mInterfaceMaster.add(InterfaceController.INTERFACE_USB, new UsbController(mBackgroundService, this));
        mInterfaceMaster.add(InterfaceController.INTERFACE_WIFI, new WifiController(mBackgroundService));
        mInterfaceMaster.add(InterfaceController.INTERFACE_BLUETOOTH, new BluetoothController(mBackgroundService, mBgHandler));
        mInterfaceMaster.add(InterfaceController.INTERFACE_NEROCONNECT, new NeroConnPointController(mBackgroundService, this, mHttpClient, sHttpContext));
        mInterfaceMaster.add(InterfaceController.INTERFACE_USBACCESSORY, new UsbAccessoryController(mBackgroundService));
    }

    private void stopInterfaceController() {
        mInterfaceMaster.onCleanup();
        mInterfaceMaster = null;
    }

    public void updateControllerNetworkStatus(int iface, InterfaceStatus newStatus, boolean connectException) {
        // Get effective status for enabled interfaces.
        Log.v(LOG_TAG, "get effective network status...");
        InterfaceStatus effectiveStatus = mInterfaceMaster.getStatus(mInterfacesMask);
        int enabledInterfaces = mInterfaceMaster.getEnabledInterfaces(mInterfacesMask);

        // workaround for Android 3.0+ USB hardware detection.
        if (requiresUSBDetectWA()) {
            effectiveStatus.mState = InterfaceStatus.STATE_AVAILABLE;
            enabledInterfaces |= InterfaceController.INTERFACE_USB;
        }

        Log.v(LOG_TAG, "effective network status: " + effectiveStatus.mState);
        Log.v(LOG_TAG, "enabled interfaces: " + mInterfaceMaster.getName(enabledInterfaces) + " of "+ mInterfaceMaster.getName(mInterfacesMask));
        Log.v(LOG_TAG, "server state: " + getStateName());

        if (enabledInterfaces == 0) {
            // All interfaces disabled or param error.
            if (effectiveStatus.mState == InterfaceStatus.STATE_AVAILABLE) {
                Log.e(LOG_TAG, "Effective state of interfaces must not be \"available\" if no interface is enabled.");
            }
            if (mServerState != SERVER_STATE_STOP) {
                Log.d(LOG_TAG, "All interfaces disabled - stopping the server");
                sendMessage(MSG_TRIGGER_STOP_SERVER, 0, 0);
            } else Log.d(LOG_TAG, "All interfaces disabled - stopping the server");
        }
        else if (effectiveStatus.mState == InterfaceStatus.STATE_AVAILABLE) {
            Log.v(LOG_TAG, "Notify interface available.");
            sendMessage(MSG_TRIGGER_NETWORK_AVAILABLE, effectiveStatus.mAddress);
        }
        else if (mServerState != SERVER_STATE_STOP) {
            Log.v(LOG_TAG, "Notify interface dropped.");
            sendMessage(MSG_TRIGGER_NETWORK_DROPPED, effectiveStatus.mAddress);
        }
        else
            Log.v(LOG_TAG, "Server is stopped. Nothing to do.");
    }

    public int getInterfaceMask() {
        return mInterfacesMask;
    }

    public boolean hasAvailableInterface(int interfaceMask) {
        Log.v(LOG_TAG, "has available interfaces (" + interfaceMask + ")?");
        return (requiresUSBDetectWA() ? true : mInterfaceMaster.isHardwareAvailable(interfaceMask));
    }

    public void enableHardware(int ifaceMask) {
        mInterfaceMaster.enableInterfaceHardware(ifaceMask);
    }

    public void disableHardware(int ifaceMask) {
        mInterfaceMaster.disableInterfaceHardware(ifaceMask);
    }

    public boolean isHardwareEnabled(int ifaceBitMask) {
        return mInterfaceMaster.isHardwareEnabled(ifaceBitMask);
    }

    public void triggerScan(int iface) {
        mInterfaceMaster.triggerScan(iface);
    }

    public InterfaceStatus getStatus(int iface) {
        return mInterfaceMaster.getStatus(iface);
    }

    public int isSupported(int iface) {
        return mInterfaceMaster.isSupported(iface);
    }

	public boolean isAvailable(int iface) {
        return (mInterfaceMaster.getStatus(iface).mState == InterfaceStatus.STATE_AVAILABLE ? true : false);
    }

	public int requiresSsdp(int iface) {
        return mInterfaceMaster.requiresSsdp(iface);
    }

    public void NotifyEnableInterfaceFailed(int iface) throws ServerStateControlerException {
        if (mInterfaceMaster == null)
            throw new ServerStateControlerException("Controller already destroyed.");
        this.updateControllerNetworkStatus(iface, new InterfaceStatus(InterfaceStatus.STATE_UNKNOWN, null), true);
    }

	boolean isEnabledAutostartUSB() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getBoolean(mContext.getString(R.string.libneroconnect_pref_autoconnectUsb_key), false);
    }

    // Accessor for current operation mode.
    public boolean isUsbAutostartMode() {
        return mUsbAutostartMode;
    }

    public static RootDeviceInfo getCurrentDeviceInfo(Context context, SharedPreferences prefs) {
        RootDeviceInfo devInfo = new RootDeviceInfo();
        devInfo.friendlyName = prefs.getString(context.getString(R.string.libneroconnect_pref_deviceName_key), null);
        devInfo.serialNumber = SsdpUtils.getUPnPDeviceSerial(context);
        devInfo.uuid = SsdpUtils.getUPnPDeviceUuid(context);
        devInfo.manufacturer = Build.MANUFACTURER;
        devInfo.modelDescription = Build.DEVICE;
        devInfo.brand = Build.BRAND;
        devInfo.product = Build.PRODUCT;
        devInfo.modelName = Build.MODEL;
        devInfo.modelNumber = Build.DISPLAY + "/" + Build.VERSION.RELEASE;
        devInfo.display = Build.DISPLAY;
        devInfo.iconUrl = "";
        devInfo.sdcard_syncid = DeviceSerial.getSDCardSyncID(context);
        return devInfo;
    }

    public class ServerStateControlerException extends Exception {
        ServerStateControlerException(String msg) {
            super(msg);
        }

        ServerStateControlerException(String msg, Throwable e) {
            super(msg, e);
        }
    }

    private void updateFilterForInterface(int type, InterfaceStatus status) {
        // Update the address filter for an available interface.
        if (status != null) {
        	if (type == InterfaceController.INTERFACE_WIFI)
        		Log.d(LOG_TAG, "update filter for WiFi");
            boolean available = status.mState == InterfaceStatus.STATE_AVAILABLE;

            if (available) {
                boolean allowed = (mInterfacesMask & type) != 0;
                InetAddress address = status.mAddress;

                // There might be differences for USB and other fixed IP interfaces. As we know all addresses
                // create a list of possible addresses for USB.
                if (type == InterfaceController.INTERFACE_USB) {
                    Vector<InetAddress> validAddresses = getUsbAddresses();
                    for (InetAddress usbAddress : validAddresses) {
                        setNetworkAddressFilter(usbAddress, true);
                    }
                } else setNetworkAddressFilter(address, allowed);
            }
        }
    }

    private void setNetworkAddressFilter(InetAddress networkAddress, boolean addToFilter) {
        if (networkAddress == null)
            return;

        synchronized (mAllowedInterfaces) {
            if (!addToFilter) {
                for (InetAddress allowed : mAllowedInterfaces) {
                    if (allowed.equals(networkAddress)) {
                        mAllowedInterfaces.remove(allowed);
                        return;
                    }
                }
            } else mAllowedInterfaces.add(networkAddress);
        }
    }

    public static Vector<InetAddress> getUsbAddresses() {
        Vector<InetAddress> localAddrs = new  Vector<InetAddress>();
        try {
            try {
                Enumeration<NetworkInterface> adapters = NetworkInterface.getNetworkInterfaces();
                while (adapters.hasMoreElements()) {
                    NetworkInterface adapter = adapters.nextElement();
                    Enumeration<InetAddress> addresses = adapter.getInetAddresses();
                    StringBuffer msg =  new StringBuffer("NWInterface ").append(adapter.getName()).append(" (").append(adapter.getDisplayName()).append("): ");
                    if (addresses != null) {
                        while (addresses.hasMoreElements()) {
                            InetAddress address =addresses.nextElement();
                            msg.append(address.toString()).append(",");
                        }
                    }
                    Log.v(LOG_TAG, msg.toString());
                    String name = adapter.getName();
                    if (!TextUtils.isEmpty(name)) {
                        addresses = adapter.getInetAddresses();
                        if (addresses != null) {
                            if(TextUtils.equals(name, "lo") || name.startsWith("usb") || name.startsWith("lan")) {
                                while (addresses.hasMoreElements()) {
                                    InetAddress address = addresses.nextElement();
                                    localAddrs.add(address);
                                }
                            } else {
                                // Other interfaces: only add specific addresses
                                while (addresses.hasMoreElements()) {
                                    InetAddress address = addresses.nextElement();
                                    if (TextUtils.equals("W.0.0.1", address.toString()) || TextUtils.equals("\u000192.168.16.2", address.toString())) {
                                        localAddrs.add(address);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (SocketException se) {
                se.printStackTrace();
            } catch (IOException io) {
                io.printStackTrace();
            }
        } finally {
            if(localAddrs.isEmpty()) {
                try {
                    InetAddress address = InetAddress.getByAddress(new byte[]  { 127, 0 , 0, 1 });
                    localAddrs.add(address);
                }catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
        }

        return localAddrs;
    }

    private boolean requiresUSBDetectWA() {
        return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && !mInterfaceMaster.isHardwareAvailable(InterfaceController.INTERFACE_USBACCESSORY);
    }
}
