/*
 * Repeats an SSDP announce every 20 seconds while Wi-Fi is enabled, using a Handler bound to the
 * thread that built the scanner. start takes a multicast lock through reflection and posts a task
 * that reschedules itself, and cancel stops that task and releases the lock. Both methods
 * synchronize on the scanner, so the stop flag, the task and the lock change together.
 */
package com.obtazo.android.neroconnect.backgroundservice.ssdpserver;

import android.net.wifi.WifiManager;
import android.os.Handler;

import java.lang.reflect.Method;
import java.util.logging.Logger;

/**
 * Class to periodically trigger (send announce event) network scans to update
 * known clients.
 */
public class SsdpScanner {
    private static final Logger log = Logger.getLogger(SsdpScanner.class.getSimpleName());

    private static final int INTERVAL = 20000; // interval in milliseconds

    private final Handler mHandler;
    private Runnable mScanNetworkRunnable;
    private SsdpServer mSsdpServer;
    WifiManager mWifiManager;
    /**
     * Typed as Object because createMulticastLock is looked up by reflection; it is null when
     * acquiring failed or after cancel.
     */
    private Object mMulticastLock = null;
    private boolean mScanIsStopped = true;

    SsdpScanner(SsdpServer ssdpServer, WifiManager wifiManager) {
        mSsdpServer = ssdpServer;
        mHandler = new Handler();
        mWifiManager = wifiManager;
    }

    public void start() {
        synchronized (this) {
            // Aquire multicast lock
            Class<?> cls = WifiManager.class;
            try {
                Method createMethod = cls.getMethod("createMulticastLock", String.class);
                mMulticastLock = createMethod.invoke(mWifiManager, SsdpScanner.class.getName());
                Method acquireMethod = mMulticastLock.getClass().getMethod("acquire");
                acquireMethod.invoke(mMulticastLock);
            } catch (Exception e) {
                log.severe("Error aquiring multicast lock: " + e.getMessage());
                // A failed lock does not stop scanning, and announces still run without it.
                mMulticastLock = null;
            }

            mScanNetworkRunnable = new Runnable() {

                @Override
                public void run() {
                    try {
                        // Checked on each run, so a task already taken from the queue when cancel
                        // ran does not reschedule itself.
                        if (!mScanIsStopped) {
                            boolean wifienabled = mWifiManager.isWifiEnabled();
                            if (wifienabled) {
                                mSsdpServer.triggerAnnounce();
                            }
                            mHandler.postDelayed(this, INTERVAL);
                        }
                    } catch (Exception e) {
                        // Any error, including one from triggerAnnounce, stops scanning and
                        // releases the lock.
                        log.severe(e.toString());
                        cancel();
                    }
                }
            };
            mScanIsStopped = false;
            mHandler.post(mScanNetworkRunnable);
        }
    }

    public void cancel() {
        synchronized (this) {
            mScanIsStopped = true;
            mHandler.removeCallbacks(mScanNetworkRunnable);
            // Release multicast lock
            if (null != mMulticastLock) {
                try {
                    Method releaseMethod = mMulticastLock.getClass().getMethod("release");
                    releaseMethod.invoke(mMulticastLock);
                } catch (Exception e) {
                }
                // Release errors are ignored and the reference is cleared anyway, so a second
                // cancel skips the release.
                mMulticastLock = null;
            }
        }
    }

}
