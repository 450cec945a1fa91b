/*
 * Controls one networking interface by starting and stopping a NeroConnPoint on a private looper
 * thread. The constructor builds the point, registers a listener for its start and termination,
 * spawns the thread and blocks until that thread's handler exists. Callers set a target state
 * through enableInterface or disableInterface, and each call posts MSG_UPDATE_STATE. The handler
 * then moves the current state toward the target, reading proxy, registrar, SSL, device and
 * credential preferences on each start. The point's started and terminated callbacks set the
 * settled state, update the shared InterfaceStatus and notify the state listener; on termination
 * they also report failure to the server controller and disable the interface.
 */
package com.obtazo.android.neroconnect.backgroundservice.interfacecontroller;

import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.obtazo.android.nccore.INeroConnPointListener;
import com.obtazo.android.nccore.NCUtils;
import com.obtazo.android.nccore.NeroConnPoint;
import com.obtazo.android.nccore.ncmsgs.MyNeroDataUser;
import com.obtazo.android.neroconnect.R;
import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;
import com.obtazo.android.neroconnect.backgroundservice.ServerController;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public class NeroConnPointController implements InterfaceController, Runnable {

    public final static int TYPE = INTERFACE_NEROCONNECT;

    public final static String DEFAULT_HTTPPROXYSERVERADDR = null;
    public final static String DEFAULT_HTTPPROXYPORT = "3128";
    public final static String DEFAULT_REGISTRARADDRESS = "registrar.example";
    public final static String DEFAULT_REGISTRARPORT = "80";

    private final static String LOG_TAG = OnStateChangeListener.class.getSimpleName();

    /**
     * States of the point as the handler sees them. DOWN and UP are settled. STARTING lasts from
     * the start call until the started or terminated callback. STOPPING lasts from the stop call
     * until something sets DOWN.
     */
    private final static int STATE_DOWN = 0;
    private final static int STATE_STARTING = 1;
    private final static int STATE_UP = 2;
    private final static int STATE_STOPPING = 3;

    private InetAddress mAddress;
    private final NeroConnPoint mNeroConnPoint;
    private final AbstractBackgroundService mBgService;
    private ServerController mServerController;
    private InterfaceStatus mStatus;
    private HttpClient mHttpClient;
    private HttpContext mHttpContext;

    /**
     * Progress the point has actually made; written both by the handler thread and by the point's
     * callbacks.
     */
    private int mCurrentState;

    /**
     * State callers asked for; each MSG_UPDATE_STATE compares it with mCurrentState and acts only
     * when a start or stop can close the gap.
     */
    private int mTargetState;
    private boolean mIsEnabled;
    private final Thread mTask;
    /**
     * Only message the handler acts on; any other what value passes through without effect.
     */
    private static final int MSG_UPDATE_STATE = 88;
    private Handler mHandler;
    /**
     * Released by run once mHandler exists, so the constructor returns only after the handler that
     * enableInterface and disableInterface post to has been created.
     */
    private final CountDownLatch mHandlerCreated = new CountDownLatch(1);
    private WifiManager mWifiManager;
    private OnStateChangeListener mOnStateChangeListener;

    public NeroConnPointController(AbstractBackgroundService bgService, ServerController serverController, HttpClient httpClient, HttpContext httpContext) {

        Log.d(LOG_TAG, "Setup controller " + getClass().getSimpleName());
        mBgService = bgService;
        mServerController = serverController;
        mStatus = InterfaceStatus.getDefaultStatus();

        mHttpClient = httpClient;
        mHttpContext = httpContext;

        // The point gets the device id and the port from BluetoothController.getHttpPort. Because
        // it is created here and the field is final, isSupported, and with it canEnableHardware,
        // always returns true.
        mNeroConnPoint = new NeroConnPoint(bgService, NCUtils.getDeviceId(bgService), BluetoothController.getHttpPort(bgService), null, false);
        mNeroConnPoint.addListener(new INeroConnPointListener() {

            @Override
            public void onLogin(MyNeroDataUser dataUser) {
            }

            @Override
            public void onLogout() {
            }

            @Override
            public void started() {
                // Status becomes available before the listener is called, so the listener reads
                // the new state; the false argument contrasts with the true passed on termination.
                mStatus.mState = InterfaceStatus.STATE_AVAILABLE;
                mCurrentState = STATE_UP;

                Log.d(LOG_TAG, "Started.");
                OnStateChangeListener crL = mOnStateChangeListener;
                if (crL != null) {
                    crL.onStateChange(TYPE, mStatus, false);
                }

                // If disableInterface ran while the start was in flight, the target is now DOWN;
                // posting another update makes the handler stop the point that just came up.
                if (mCurrentState != mTargetState) {
                    Log.d(LOG_TAG,
                            "Trigger MSG_UPDATE_STATE for current state ("
                                    + getCurrentStateName() + ") is not target state ("
                                    + getTargetStateName() + ").");
                    mHandler.sendEmptyMessage(MSG_UPDATE_STATE);
                }
            }

            @Override
            public void terminated(int iReason) {

                // Leaves the point DOWN whatever state it was in, and the listener is told with
                // its last argument set to true.
                mStatus.mState = InterfaceStatus.STATE_UNAVAILABLE;
                mCurrentState = STATE_DOWN;

                Log.d(LOG_TAG, "Failed(" + iReason + ").");

                OnStateChangeListener crListener = mOnStateChangeListener;
                if (crListener != null) {
                    crListener.onStateChange(TYPE, mStatus, true);
                }

                // Reports the failure, then disableInterface sets the target to DOWN so no later
                // update restarts the point; since the current state is already DOWN, that posted
                // update does nothing. This is skipped once onCleanup has cleared
                // mServerController.
                synchronized (this) {
                    if (mServerController != null) {
                        try {
                            mServerController.NotifyEnableInterfaceFailed(TYPE);
                            releaseHardwareLock();
                            disableInterface();
                        } catch (ServerController.ServerStateControlerException e) {
                            e.printStackTrace();
                            Log.e(LOG_TAG, e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        if (mWifiManager == null){
            // "wifi" is the value of Context.WIFI_SERVICE; the field has no initializer, so this
            // lookup runs on every construction.
            mWifiManager = (WifiManager) bgService.getSystemService("wifi");
        }

        mCurrentState = STATE_DOWN;
        // The controller itself is the Runnable, so run() executes on this new thread and turns it
        // into a looper thread.
        mTask = new Thread(this);
        mTask.start();
        // enableInterface may follow at once, and it posts to mHandler.
        try {
            mHandlerCreated.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early; the flag is restored for the caller rather than
            // swallowed.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public String getName() {
        return "NC";
    }

    @Override
    public void onCleanup() {
        // Clearing mServerController stops later failure reports. Quitting the looper ends
        // Looper.loop in run() and so the thread, and messages posted afterwards are not
        // delivered.
        synchronized (this) {
            mServerController = null;
            if (mHandler != null && mHandler.getLooper() != null) {
                mHandler.getLooper().quit();
            }
        }
    }

    @Override
    public boolean enableInterface() {

        boolean bSuccess = true;
        // isHardwareEnabled always returns true, so the inner check never runs and the call always
        // succeeds. The target is written before posting, so the handler reads UP.
        if (!isHardwareEnabled()) {
            if (!canEnableHardware()) {
                bSuccess = false;
            }
        }

        if (bSuccess == true) {
            mTargetState = STATE_UP;

            Log.d(LOG_TAG,
                    "Trigger MSG_UPDATE_STATE at current state ("
                            + getCurrentStateName() + ") to enable interface.");
            mHandler.sendEmptyMessage(MSG_UPDATE_STATE);
            mIsEnabled = true;
        }

        return bSuccess;
    }

    @Override
    public void disableInterface() {

        // Unlike enableInterface, there is no hardware check. The request always goes to the
        // handler, which does nothing if the point is already DOWN.
        mIsEnabled = false;
        mTargetState = STATE_DOWN;

        Log.d(LOG_TAG,
                "Trigger MSG_UPDATE_STATE at current state ("
                        + getCurrentStateName() + ") to disable interface.");
        mHandler.sendEmptyMessage(MSG_UPDATE_STATE);
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public boolean enableHardware() {
        // Returns true through canEnableHardware because the point always exists;
        // isHardwareEnabled would also return true.
        return (canEnableHardware()) ? true : isHardwareEnabled();
    }

    @Override
    public void disableHardware() {
        if (canEnableHardware()){
        }
    }

    @Override
    public boolean isHardwareEnabled() {
        return true;
    }

    @Override
    public boolean isHardwareAvailable() {
        return isSupported();
    }

    @Override
    public boolean canEnableHardware() {
        return isSupported();
    }

    @Override
    public void getHardwareLock() {
    }

    @Override
    public void releaseHardwareLock() {
    }

    @Override
    public InterfaceStatus getStatus() {
        return mStatus;
    }

    @Override
    public boolean isSupported() {
        return (mNeroConnPoint != null);
    }

    @Override
    public boolean requiresSsdp() {
        return false;
    }

    @Override
    public void triggerScan() {
    }

    @Override
    public void run() {

        Looper.prepare();

        // Created after Looper.prepare, so the no-argument Handler binds to this thread's looper,
        // and every message is handled here one at a time.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_UPDATE_STATE: {
                    // A start is issued only from DOWN or STOPPING. STARTING and UP are already
                    // heading to or at the target, so repeated enable requests do nothing.
                    if (mTargetState == STATE_UP) {

                        switch (mCurrentState) {
                        case STATE_STOPPING:
                        case STATE_DOWN:
                            if (mCurrentState == STATE_STOPPING) {
                                Log.w(LOG_TAG, "Called starting while in state stopping.");
                            }
                            Log.d(LOG_TAG, "Starting(" + getCurrentStateName() + ").");

                            mCurrentState = STATE_STARTING;
                            // If no address is found this is null; getHostAddress below then
                            // throws inside the try, and the catch handles that as a failed start.
                            mAddress = getNeroConnAddress();
                            // This is the only assignment to the status address in this class, so
                            // it stays null after each start.
                            mStatus.mAddress = null;

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mBgService);
                            String sHttpProxyAddr = prefs.getString(mBgService.getString(R.string.libneroconnect_pref_httpProxyAddr_key), mBgService.getString(R.string.libneroconnect_pref_httpProxyAddr_default));
                            // An empty preference means no proxy, which leaves the HttpHost below
                            // null.
                            if (TextUtils.isEmpty(sHttpProxyAddr)) {
                                sHttpProxyAddr = null;
                            }

                            String sHttpProxyPort = prefs.getString(mBgService.getString(R.string.libneroconnect_pref_httpProxyPort_key), mBgService.getString(R.string.libneroconnect_pref_httpProxyPort_default));
                            // Fallback used when the stored port does not parse; for example,
                            // "abc" leaves 3128, while "8080" gives 8080.
                            int iHttpProxyPort = 3128;
                            try {
                                iHttpProxyPort = Integer.parseInt(sHttpProxyPort);
                            } catch (NumberFormatException e) {
                            }
                            boolean bUsingSSL = prefs.getBoolean(mBgService.getString(R.string.libneroconnect_pref_neroConnectSsl_key), false);

                            String sRegistrarAddr = prefs.getString(mBgService.getString(R.string.libneroconnect_pref_registrarHost_key), mBgService.getString(R.string.libneroconnect_pref_registrarHost_default));
                            String sRegistrarPort = prefs.getString(mBgService.getString(R.string.libneroconnect_pref_registrarPort_key), mBgService.getString(R.string.libneroconnect_pref_registrarPort_default));

                            // When the stored value does not parse, the port follows the scheme:
                            // "x" yields 443 with SSL on and 80 with it off. A valid number always
                            // wins, even 80 with SSL.
                            int iRegistrarPort = bUsingSSL ? 443 : 80;
                            try {
                                iRegistrarPort = Integer.parseInt(sRegistrarPort);
                            } catch (NumberFormatException ignore) {
                            }

                            String sDeviceName = prefs.getString(mBgService.getString(R.string.libneroconnect_pref_deviceName_key), mBgService.getString(R.string.libneroconnect_pref_devicename_default));

                            String sUsername = prefs.getString(mBgService.getString(R.string.libneroconnect_pref_registrarUsername_key), "");
                            String sPassword = prefs.getString(mBgService.getString(R.string.libneroconnect_pref_registrarPassword_key), "");
                            String sAuthRealm = prefs.getString(mBgService.getString(R.string.libneroconnect_pref_authrealm_key), mBgService.getString(R.string.libneroconnect_pref_authrealm_default));

                            if (mNeroConnPoint != null) {
                                try {
                                    // A proxy address with port 8080 gives an http HttpHost on
                                    // 8080; without an address, connections go out directly.
                                    HttpHost httpProxy = (TextUtils.isEmpty(sHttpProxyAddr)) ? null : new HttpHost(sHttpProxyAddr, iHttpProxyPort,
                                            "http");
                                    // The server's own client exists only while its HTTP server runs,
                                    // so the point gets one of its own that outlives the stop's logout.
                                    mHttpClient = NCUtils.createHttpClient(mBgService, httpProxy);

                                    // The point receives the host string of the chosen address,
                                    // the freshly created client, the shared context and the
                                    // registrar, device and credential settings read above.
                                    mNeroConnPoint.start(mAddress.getHostAddress(), mHttpClient, mHttpContext, sDeviceName,
                                            sRegistrarAddr, iRegistrarPort, bUsingSSL, sUsername, sPassword,
                                            sAuthRealm, 0);
                                    // Leaves the switch with the state still STARTING, skipping
                                    // the DOWN assignment below; only the started or terminated
                                    // callback settles it.
                                    break;

                                } catch (Exception any) {
                                    any.printStackTrace();
                                    Log.e(LOG_TAG, any.getClass().getSimpleName() + ": " + any.getMessage());
                                    // Any exception from building the client or starting the point
                                    // returns the state to DOWN and reports the failure unless
                                    // mServerController was cleared. The target stays UP, so a
                                    // later update retries the start.
                                    mCurrentState = STATE_DOWN;
                                    synchronized (this) {
                                        if (mServerController != null) {
                                            try {
                                                mServerController.NotifyEnableInterfaceFailed(TYPE);
                                            } catch (ServerController.ServerStateControlerException e) {
                                                Log.e(LOG_TAG, e.getMessage());
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    break;
                                }
                            }

                            mCurrentState = STATE_DOWN;

                            break;

                        case STATE_STARTING:
                        case STATE_UP:
                            break;
                        }
                    }

                    // Checked after the UP branch so that one message handles whichever target is
                    // set. STOPPING is included, so a repeated disable calls stop again.
                    if (mTargetState == STATE_DOWN) {
                        switch (mCurrentState) {
                        case STATE_STARTING:
                        case STATE_UP:
                        case STATE_STOPPING:
                            Log.d(LOG_TAG, "Stopping(" + getCurrentStateName() + ").");
                            mCurrentState = STATE_STOPPING;
                            if (mNeroConnPoint != null) {
                                try {
                                    // If stop throws, the state is forced DOWN and the server
                                    // controller is told; waitForStopping is called in both cases.
                                    mNeroConnPoint.stop();
                                } catch (Exception any) {
                                    Log.e(LOG_TAG, any.getMessage());
                                    mCurrentState = STATE_DOWN;
                                    if (mServerController != null) {
                                        mServerController.stopServiceFailed(TYPE);

                                    }
                                }
                                mNeroConnPoint.waitForStopping();
                            }
                            else {
                                mCurrentState = STATE_DOWN;
                            }

                            // After a stop that does not throw, the state remains STOPPING here
                            // until a callback or a later message changes it.
                            disableHardware();
                            break;
                        case STATE_DOWN:
                            break;
                        }
                    }
                }
                    break;
                }
            }
        };
        mHandlerCreated.countDown();

        Looper.loop();
    }

    @Override
    public void notifyUsbChanged(boolean bConnected) {
    }

    @Override
    public void notifyWiFiChanged(boolean mReceivedWifiEnabled) {
    }

    @Override
    public void setListener(OnStateChangeListener listener) {
        mOnStateChangeListener = listener;
    }

    /**
     * Name helpers used only to build log messages.
     */
    private String getCurrentStateName() {
        return getStateName(mCurrentState);
    }

    private String getTargetStateName() {
        return getStateName(mTargetState);
    }

    private static String getStateName(int iState) {
        String sName;
        switch (iState) {
        case STATE_DOWN:
            sName = "DOWN";
            break;
        case STATE_STARTING:
            sName = "STARTING";
            break;
        case STATE_UP:
            sName = "UP";
            break;
        case STATE_STOPPING:
            sName = "STOPPING";
            break;
        default:
            // Values outside the four states print as their number; for example, 7 gives "7".
            sName = new Integer(iState).toString();
            break;
        }
        return sName;
    }

    /**
     *  Get the network address of the device running Nero connect,
     *  this method will return IP address of wi-fi first, if it is not assigned
     *  then it will return the address of localhost or 127.0.0.1, otherwise it
     *  returns null.
     *
     * @return the current address from which the Nero connect is accessible, Nero connect
     *         point is not active if this address is null.
     */
    InetAddress getNeroConnAddress() {

        // Order of preference: the Wi-Fi address, then the host's own address, then the loopback
        // bytes.
        InetAddress addr = null;

        // first check for the wi-fi address
        if (mWifiManager != null) {
            try {
                // Any exception from the DHCP lookup or the conversion is ignored, so a failure
                // falls through to the localhost fallback just as a null result does.
                addr = WifiController.getInetAddress(
                        mWifiManager.getDhcpInfo().ipAddress,   // the wi-fi ip address
                        mWifiManager                   // the wi-fi manager
                );
            } catch (Exception ignore) { }
        }

        // no wi-fi address, so fall back to localhost to be reachable at least from local clients
        if (addr == null) {
            try {
                addr = InetAddress.getLocalHost();

            } catch (UnknownHostException e) {
                try {
                    // Used when resolving the local host fails; the four bytes are the IPv4
                    // loopback address.
                    addr = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
                } catch (UnknownHostException e1) {
                    addr = null;
                }
            }
        }

        return addr;
    }
}
