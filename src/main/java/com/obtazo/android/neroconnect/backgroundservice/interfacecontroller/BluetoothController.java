/*
 * Adapts a BtConnPoint to the InterfaceController contract so Bluetooth is handled like the other
 * interfaces. Nearly every query reduces to whether a connection point was created: with none, the
 * interface reports unsupported, cannot be enabled and never changes state. Enabling starts the
 * point and requests discoverability; the point's state callbacks, handled by
 * MyBtConnPointListener, then start listening on the configured HTTP port, update the shared
 * InterfaceStatus and pass it to the registered OnStateChangeListener. onCleanup disables the
 * point and drops it.
 */
package com.obtazo.android.neroconnect.backgroundservice.interfacecontroller;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obtazo.android.neroconnect.Globals;
import com.obtazo.android.neroconnect.R;
import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;
import com.obtazo.mobilesync.bluetooth.BtConnPoint;
import com.obtazo.mobilesync.bluetooth.IBtConnPointListener;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class BluetoothController implements InterfaceController {

    public static final int TYPE = INTERFACE_BLUETOOTH;

    private static final String LOG_TAG = BluetoothController.class.getSimpleName();

    /**
     * The HTTP port setting, stored as a string with default "8080". A value that is not a number
     * falls back to 8080.
     */
    static int getHttpPort(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            return Integer.parseInt(prefs.getString(context.getString(R.string.libneroconnect_pref_httpPort_key), "8080"));
        } catch (NumberFormatException e) {
            Log.w(LOG_TAG, "Invalid HTTP port preference, using 8080.");
            return 8080;
        }
    }

    /**
     * Null when Bluetooth is unsupported, the SDK is older than Eclair, construction failed, or
     * after onCleanup; isSupported, canEnableHardware and isHardwareAvailable all follow from this
     * field.
     */
    private BtConnPoint mBtConnPoint = null;

    private final AbstractBackgroundService mBgService;

    private final Handler mHandler;

    /**
     * One status object is kept and changed in place, so listeners receive the same instance on
     * every notification.
     */
    private InterfaceStatus mStatus;

    private OnStateChangeListener mOnStateChangeListener;

    public BluetoothController(AbstractBackgroundService service, Handler handler) {
        Log.d(LOG_TAG, "Setup controller " + this.getClass().getSimpleName());
        mBgService = service;
        mHandler = handler;
        mStatus = InterfaceStatus.getDefaultStatus();
        try {
            // Catching Throwable stops any error from the support check or the BtConnPoint
            // constructor from failing construction; the field then stays null and the controller
            // reports itself unsupported.
            if (Globals.SDK_VERSION >= Build.VERSION_CODES.ECLAIR && BtConnPoint.bluetoothSupported()) {
                mBtConnPoint = new BtConnPoint(mBgService, mHandler, new MyBtConnPointListener(
                        service), "D00C29FE-C334-4e9a-98BF-75EC82F840A8");
                try {
                    // The recorded address is the local host address from InetAddress, not a value
                    // read from the Bluetooth adapter.
                    mStatus.mAddress = InetAddress.getLocalHost();
                } catch (UnknownHostException e) {
                    Log.w(LOG_TAG, "Failed to get Bluetooth address.");
                }
            } else {
                Log.d(LOG_TAG, "Bluetooth not supported.");
            }
        } catch (Throwable e) {
            Log.w(LOG_TAG, "Failed to get Bluetooth address.");
        }
    }

    @Override
    public String getName() {
        return "BT";
    }

    /**
     * @see InterfaceController#enableInterface()
     */
    @Override
    public boolean enableInterface() {
        boolean enabled;
        // Because canEnableHardware is true exactly when a connection point exists, this returns
        // true then and false otherwise.
        if (isHardwareEnabled() || canEnableHardware()) {
            enableHardware();
            enabled = true;
        } else {
            enabled = false;
        }
        return enabled;
    }

    /**
     * @see InterfaceController#disableInterface()
     */
    @Override
    public void disableInterface() {
    }

    /**
     * @see InterfaceController#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        return isHardwareEnabled();
    }

    /**
     * @see InterfaceController#enableHardware()
     */
    @Override
    public boolean enableHardware() {
        boolean enabled;
        // Without a connection point isHardwareEnabled is also false, so this branch returns
        // false.
        if (!canEnableHardware()) {
            enabled = isHardwareEnabled();
        } else {
            enabled = true;
            // The result of start() does not change the returned state
            if (mBtConnPoint != null) {
                mBtConnPoint.start();
            }
            if (mBtConnPoint != null) {
                // Discoverability is requested right after start, with a duration argument of 60.
                mBtConnPoint.enableBTDiscoverable(60);
            }
        }
        return enabled;
    }

    /**
     * @see InterfaceController#disableHardware()
     */
    @Override
    public void disableHardware() {
        if (!canEnableHardware()) {
        }
    }

    /**
     * @see InterfaceController#isHardwareEnabled()
     */
    @Override
    public boolean isHardwareEnabled() {
        // Delegates to the connection point and reports false when there is none.
        return mBtConnPoint != null ? mBtConnPoint.isEnabled() : false;
    }

    /**
     * @see InterfaceController#isHardwareAvailable()
     */
    @Override
    public boolean isHardwareAvailable() {
        return isSupported();
    }

    /**
     * @see InterfaceController#canEnableHardware()
     */
    @Override
    public boolean canEnableHardware() {
        return isSupported();
    }

    @Override
    public InterfaceStatus getStatus() {
        return mStatus;
    }

    @Override
    public void getHardwareLock() {
    }

    @Override
    public void releaseHardwareLock() {
    }

    @Override
    public void onCleanup() {
        // Nulling the field after disable makes every later query report unsupported and turns
        // enable and scan calls into no-ops.
        if (mBtConnPoint != null) {
            mBtConnPoint.disable();
            mBtConnPoint = null;
        }
    }

    @Override
    public boolean isSupported() {
        return mBtConnPoint != null;
    }

    @Override
    public boolean requiresSsdp() {
        return false;
    }

    @Override
    public void triggerScan() {
        // Discovery results go to MyBtConnPointListener, whose device and discovery callbacks are
        // empty, so nothing is recorded.
        if (mBtConnPoint != null) {
            mBtConnPoint.startDiscovery();
        }
    }

    @Override
    public void notifyUsbChanged(boolean state) {
    }

    @Override
    public void notifyWiFiChanged(boolean enabled) {
    }

    @Override
    public void setListener(OnStateChangeListener onChangedListener) {
        mOnStateChangeListener = onChangedListener;
    }
    
    /**
     * Non-static so its callbacks can reach the controller's connection point, status and
     * listener; mContext supplies the preferences read for the HTTP port.
     */
    protected class MyBtConnPointListener implements IBtConnPointListener {
        Context mContext = null;

        public MyBtConnPointListener(Context service) {
            mContext = service;
        }

        @Override
        public void bluetoothDiscoverable(boolean bDiscoverable) {
        }

        @Override
        public void deviceFound(BluetoothDevice btDevice) {
        }

        @Override
        public void discoveryEnded(List<BluetoothDevice> foundDevices) {
        }

        @Override
        public void discoveryStarted() {
        }

        @Override
        public void stateChanged(int iNewState) {
            // STATE_STARTED starts listening on the port from getHttpPort (8080 when the
            // preference is unset or not a number) and marks the interface available; interrupted
            // or stopped marks it unavailable; any other state leaves mState unchanged but still
            // notifies.
            if (iNewState == BtConnPoint.STATE_STARTED) {
                // Start listening on the configured HTTP port
                mBtConnPoint.startListening(getHttpPort(mContext));
                mStatus.mState = InterfaceStatus.STATE_AVAILABLE;
            } else if (iNewState == BtConnPoint.STATE_INTERRUPTED || 
                       iNewState == BtConnPoint.STATE_STOPPED) {
                mStatus.mState = InterfaceStatus.STATE_UNAVAILABLE;
            }
            // Copying the field to a local means a concurrent setListener(null) between the check
            // and the call cannot cause a NullPointerException.
            OnStateChangeListener listener = mOnStateChangeListener;
            if (listener != null) {
                listener.onStateChange(TYPE, mStatus, false);
            }
        }


    }
}
