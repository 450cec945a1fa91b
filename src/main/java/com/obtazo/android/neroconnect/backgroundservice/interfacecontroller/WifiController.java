/*
 * Tracks Wi-Fi connectivity for the background service and reports it to a single listener through
 * one InterfaceStatus object. enableInterface creates a Wi-Fi lock, registers a receiver for
 * network-state broadcasts and may switch Wi-Fi on. Each broadcast then resolves the connection's
 * IPv4 address and pushes a new status through updateStatus. Whether the radio may be switched on
 * or off comes from a shared preference that defaults to false. disableInterface unregisters the
 * receiver and releases the lock, and cleanup drops the WifiManager, after which the support and
 * hardware queries all report false.
 */
package com.obtazo.android.neroconnect.backgroundservice.interfacecontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obtazo.android.neroconnect.R;
import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Class to handle Wireless network connectivity.
 */
public class WifiController implements InterfaceController {

    public static final int TYPE = INTERFACE_WIFI;
    private static final String LOG_TAG = WifiController.class.getSimpleName();

    private final AbstractBackgroundService mBgService;
    private BroadcastReceiver mNetworkStateChangedReceiver = null;
    private WifiManager mWifiManager;
    private WifiManager.WifiLock mWifiLock;

    private InetAddress mAddress;
    /**
     * The one status object is changed in place by updateStatus and returned by getStatus, so
     * anyone holding it sees later changes without asking again.
     */
    private InterfaceStatus mStatus;
    /**
     * Set only through notifyWiFiChanged; triggerStatusUpdate passes its negation to the listener.
     */
    private boolean mWiFiStateIsEnabled;
    private boolean mWiFiIsConnected;
    private OnStateChangeListener mOnStateChangeListener;

    public WifiController(AbstractBackgroundService bgService) {
        Log.d(LOG_TAG, "Setup controller " + this.getClass().getSimpleName());
        mBgService = bgService;
        mStatus = InterfaceStatus.getDefaultStatus();
        if (null == mWifiManager) {
            mWifiManager = (WifiManager) mBgService.getSystemService(Context.WIFI_SERVICE);
        }
    }

    /**
     * With the manager gone, isSupported turns false, so the hardware checks return false and the
     * receiver reports not connected.
     */
    synchronized public void cleanup() {
        if (null != mWifiManager) {
            mWifiManager = null;
        }
    }

    private void intializeNetworkStateChangedReceiver() {
        if (null == mNetworkStateChangedReceiver) {
            IntentFilter wifiBroadcastFilter = new IntentFilter();
            wifiBroadcastFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mNetworkStateChangedReceiver = new NetworkStateChangedReceiver();
            mBgService.registerReceiver(mNetworkStateChangedReceiver, wifiBroadcastFilter);
        }
    }

    private void cleanupNetworkStateChangedReceiver() {
        if (null != mNetworkStateChangedReceiver) {
            mBgService.unregisterReceiver(mNetworkStateChangedReceiver);
            mNetworkStateChangedReceiver = null;
        }
    }

    /**
     * Does nothing until enableInterface has created the lock, and the isHeld check keeps repeated
     * calls from acquiring it again.
     */
    public void lockInterface() {
        try {
            if (null != mWifiLock && !mWifiLock.isHeld()) {
                mWifiLock.acquire();
                Log.d(LOG_TAG, "Wi-Fi lock aquired.");
            }
        } catch (UnsupportedOperationException e) {
            Log.w(LOG_TAG, "Failed to acquire Wi-Fi Lock: " + e.getMessage());
        }
    }

    public void unlockInterface() {
        if (null != mWifiLock && mWifiLock.isHeld()) {
            mWifiLock.release();
            Log.d(LOG_TAG, "Wi-Fi lock released.");
        }
    }

    /**
     * The state becomes AVAILABLE only when connected and an address was resolved; being connected
     * without an address, or not connected at all, gives UNKNOWN. The listener's third argument is
     * always false here, unlike in triggerStatusUpdate.
     */
    private void updateStatus(boolean connected, InetAddress receivedAddress) {
        Log.d(LOG_TAG, "Update WiFi status (connected:" + connected + ", address: "
                + (receivedAddress != null ? receivedAddress.toString() : null) + ") - enabled: " + mWiFiStateIsEnabled);

        int wifiState = InterfaceStatus.STATE_UNKNOWN;
        if (connected && null != receivedAddress) {
            wifiState = InterfaceStatus.STATE_AVAILABLE;
        }

        mWiFiIsConnected = connected;
        mAddress = receivedAddress;
        mStatus.mAddress = mAddress;
        mStatus.mState = wifiState;

        if (null != mOnStateChangeListener) {
            mOnStateChangeListener.onStateChange(TYPE, mStatus, false);
        }
    }

    private class NetworkStateChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOG_TAG, String.format("Received WiFi Network State Event: %s (%s)\n", intent.getAction(),
                    intent.getDataString()));
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                boolean isConnected = false;
                InetAddress address = null;
                WifiManager wifiManager = mWifiManager;
                // If the manager was cleaned up or Wi-Fi is off or not fully enabled, isConnected
                // and address keep their defaults and the status is still pushed as not connected.
                if (null != wifiManager) {
                    // Make sure wireless is enabled and active before trying
                    // to use it.
                    if (wifiManager.isWifiEnabled()
                            && WifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState()) {
                        NetworkInfo netInfo = (NetworkInfo) intent.getExtras().get(WifiManager.EXTRA_NETWORK_INFO);
                        if (null != netInfo && netInfo.isConnected()) {
                            isConnected = true;
                            Log.v(LOG_TAG, "WiFi is connected");
                            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                            int ipAddr = dhcpInfo.ipAddress;

                            // The DHCP address is passed in, but getInetAddress reads the address
                            // from the current connection info and uses that instead.
                            address = getInetAddress(ipAddr, wifiManager);

                            if (null != address) {
                                Log.i(LOG_TAG, "WiFi address: " + address.toString());
                            } else {
                                Log.w(LOG_TAG, "WiFi is connected but has no address.");
                            }
                        } else {
                            Log.v(LOG_TAG, "WiFi is not connected");
                            mWiFiIsConnected = false;
                        }
                    }
                }
                updateStatus(isConnected, address);
            }
        }
    }

    /**
     * Builds an IPv4 InetAddress from the address of the current Wi-Fi connection, replacing the
     * ipAddr argument before use, and returns null when that address is 0 or the conversion fails.
     */
    public static InetAddress getInetAddress(int ipAddr, WifiManager wifiManager) {
        InetAddress address = null;

        WifiInfo wifiConnection = wifiManager.getConnectionInfo();
        ipAddr = wifiConnection.getIpAddress();

        // For example, 0x0100A8C0 splits into the bytes C0, A8, 00, 01, which gives 192.168.0.1.
        if (0 != ipAddr) {
            // The address is stored with its first octet in the lowest byte
            byte[] ipByteArray = { (byte) (ipAddr & 0xff), (byte) (ipAddr >> 8 & 0xff),
                    (byte) (ipAddr >> 16 & 0xff), (byte) (ipAddr >> 24 & 0xff) };
            try {
                // No lookup is done for a raw address, and UnknownHostException is thrown only for
                // an array of the wrong length, which four bytes never are.
                address = InetAddress.getByAddress(ipByteArray);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return address;
    }

    /**
     * Re-sends the stored status without refreshing it, together with the negation of the last
     * value given to notifyWiFiChanged.
     */
    void triggerStatusUpdate() {
        if (null != mOnStateChangeListener) {
            mOnStateChangeListener.onStateChange(TYPE, mStatus, !mWiFiStateIsEnabled);
        }
    }

    @Override
    public String getName() {
        return "WiFi";
    }

    @Override
    synchronized public void onCleanup() {
        cleanup();
    }

    @Override
    public boolean isSupported() {
        return null != mWifiManager && true;
    }

    @Override
    public boolean enableInterface() {
        boolean success = false;
        // Goes ahead only if Wi-Fi is already on or the preference allows switching it on;
        // otherwise nothing is registered and false is returned.
        if (isHardwareEnabled() || canEnableHardware()) {
            Log.d(LOG_TAG, " enableInterface");
            // The lock is created once and kept across disable and enable cycles, and with
            // reference counting off a single release frees it.
            if (null == mWifiLock && null != mWifiManager) {
                mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, getClass().getSimpleName());
                mWifiLock.setReferenceCounted(false);
            }
            intializeNetworkStateChangedReceiver();
            enableHardware();
            // This sends the stored status; fresh address data arrives only through broadcasts
            // handled by the receiver.
            triggerStatusUpdate();
            success = true;
        }

        return success;
    }

    @Override
    public void disableInterface() {
        Log.d(LOG_TAG, " disbleInterface");
        // The listener is told before the receiver is removed; the lock is released but kept, so a
        // later enableInterface reuses it.
        triggerStatusUpdate();
        cleanupNetworkStateChangedReceiver();

        if (null != mWifiLock && mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    @Override
    public boolean isEnabled() {
        // True even while Wi-Fi is off, as long as the preference would let it be switched on.
        return isHardwareAvailable();
    }

    @Override
    public boolean enableHardware() {
        // When switching is allowed, true is returned once setWifiEnabled has been requested,
        // whether or not the radio comes on; otherwise the result is just the current on/off
        // state.
        boolean enabled = true;
        if (!canEnableHardware()) {
            enabled = isHardwareEnabled();
        } else {
            Log.v(LOG_TAG, "enableHardware");
            if (null != mWifiManager && !mWifiManager.isWifiEnabled()) {
                mWifiManager.setWifiEnabled(true);
            }
        }
        return enabled;
    }

    @Override
    public void disableHardware() {
        // Wi-Fi is switched off only when the same preference that allows switching it on is set.
        if (canEnableHardware()) {
            Log.v(LOG_TAG, "disableHardware");
            if (null != mWifiManager && mWifiManager.isWifiEnabled()) {
                mWifiManager.setWifiEnabled(false);
            }
        }
    }

    @Override
    public boolean isHardwareEnabled() {
        boolean res = false;
        if (null != mWifiManager) {
            res = mWifiManager.isWifiEnabled();
        }
        return res;
    }

    @Override
    public boolean isHardwareAvailable() {
        return isSupported() && (canEnableHardware() || isHardwareEnabled());
    }

    @Override
    public boolean canEnableHardware() {
        // Reads the enable-on-demand flag from the default shared preferences on every call; it is
        // false if never stored or if there is no manager.
        boolean allow = false;
        if (isSupported()) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mBgService
                    .getApplicationContext());
            allow = sharedPref.getBoolean(mBgService.getString(R.string.libneroconnect_pref_enableWiFiOnDemand_key),
                    false);
        }
        return allow;
    }

    @Override
    public InterfaceStatus getStatus() {
        return mStatus;
    }


    @Override
    public void getHardwareLock() {
        lockInterface();
    }

    @Override
    public void releaseHardwareLock() {
        unlockInterface();
    }

    @Override
    public boolean requiresSsdp() {
        return true;
    }

    @Override
    public void triggerScan() {
    }

    @Override
    public void notifyUsbChanged(boolean connected) {
        // dont care about usb changes
    }

    @Override
    public void notifyWiFiChanged(boolean wiFiStateIsEnabled) {
        // Stores the Wi-Fi state reported from outside and at once forwards the unchanged status
        // with the new flag.
        mWiFiStateIsEnabled = wiFiStateIsEnabled;
        triggerStatusUpdate();
    }

    @Override
    public void setListener(OnStateChangeListener onChangedListener) {
        mOnStateChangeListener = onChangedListener;
    }
}
