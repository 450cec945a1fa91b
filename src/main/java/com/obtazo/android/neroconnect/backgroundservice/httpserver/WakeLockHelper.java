/*
 * Wraps one Android wake lock per helper and uses two static counters to track how many helpers
 * hold a lock; the second counts only service-access helpers, whose key equals the simple name of
 * RPCService or ActivityInputStream. startWakeLock creates the lock on first use, raises the
 * counters and acquires, and stopWakeLock releases once and lowers them, so the two calls are
 * meant to be paired. Per-instance state is guarded by the instance monitor and the counters by
 * the class monitor; isLocked and isLockedForServiceAccess read the counters.
 */
package com.obtazo.android.neroconnect.backgroundservice.httpserver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.obtazo.android.neroconnect.R;
import com.obtazo.android.neroconnect.services.RPCService;

public class WakeLockHelper {
    private static final String LOG_TAG = WakeLockHelper.class.getSimpleName();

    private static final String ACTIVITY_KEY_RPC = RPCService.class
            .getSimpleName();

    private static final String STREAM_ACTIVITY_KEY = ActivityInputStream.class.getSimpleName();

    private final String mKey;

    private final boolean mServiceAccessLock;

    /**
     * Example: one started RPC helper plus one other started helper give 2 here and 1 in
     * serviceAccessWakeLockRefCount.
     */
    private static int wakeLockRefCount = 0;

    private static int serviceAccessWakeLockRefCount = 0;

    private final Context mContext;

    private PowerManager.WakeLock mWakeLock;

    /**
     * Read from preferences only for service-access helpers and used only when the lock object is
     * created, so a changed preference applies only once the lock has been dropped to null.
     */
    private boolean mFullWakeLock;

    private final PowerManager mPowerManager;

    public static boolean isLocked() {
        return wakeLockRefCount > 0;
    }

    public static boolean isLockedForServiceAccess() {
        return serviceAccessWakeLockRefCount > 0;
    }

    WakeLockHelper(Context ctx, String activityKey) {
        mContext = ctx;
        mKey = activityKey;
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // Keys are compared as exact strings; a null key matches neither name and gives a normal
        // lock.
        if (TextUtils.equals(activityKey, STREAM_ACTIVITY_KEY)) {
            mServiceAccessLock = true;
        } else if (TextUtils.equals(activityKey, ACTIVITY_KEY_RPC)) {
            mServiceAccessLock = true;
        } else {
            mServiceAccessLock = false;
        }
    }

    protected void startWakeLock(String tag) {
        if (mServiceAccessLock) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext
                    .getApplicationContext());
            mFullWakeLock = prefs
                    .getBoolean(
                            mContext.getString(R.string.libneroconnect_pref_full_wakelock_key),
                            false);
        }

        boolean counted = false;
        try {
            // Acquire WakeLock
            synchronized (this) {
                if (mPowerManager != null) {
                    if (mWakeLock == null) {
                        // A partial lock keeps only the CPU running; the full variant keeps the
                        // screen on dimmed, wakes the device on acquire and keeps the screen on
                        // briefly after release.
                        int flags = PowerManager.PARTIAL_WAKE_LOCK;
                        if (mFullWakeLock) {
                            flags = PowerManager.SCREEN_DIM_WAKE_LOCK
                                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                                    | PowerManager.ON_AFTER_RELEASE;
                        }
                        mWakeLock = mPowerManager.newWakeLock(flags, tag);
                    }

                    synchronized (WakeLockHelper.class) {
                        if (mWakeLock != null) {
                            // The counters rise on every start call, even when an existing lock
                            // object is reused.
                            increaseRefCount();
                            counted = true;
                        }
                    }
                }
            }

            if (mWakeLock != null) {
                mWakeLock.acquire();
                Log.v(LOG_TAG, "Wake lock aquired: " + tag);
            }
        } catch (UnsupportedOperationException ex) {
            Log.w(LOG_TAG, "Failed to acquire WiFi Lock (" + tag + "): " + ex.getMessage());
            // If acquire throws UnsupportedOperationException, the count taken above is undone and
            // the lock object dropped, so the next start builds a new one.
            if (counted) {
                synchronized (WakeLockHelper.class) {
                    decreaseRefCount();
                }
            }
            mWakeLock = null;
        }
    }

    protected void stopWakeLock() {
        synchronized (this) {
            if (mWakeLock != null) {
                mWakeLock.release();

                // Android wake locks are reference counted by default, so after several acquires
                // one release can leave the lock held; the object is kept until the last release
                // frees it.
                if (!mWakeLock.isHeld()) {
                    mWakeLock = null;
                }

                synchronized (WakeLockHelper.class) {
                    decreaseRefCount();
                }

                Log.v(LOG_TAG, "Wake lock released.");
            }
        }
    }

    private void increaseRefCount() {
        ++wakeLockRefCount;
        if (mServiceAccessLock) {
            ++serviceAccessWakeLockRefCount;
        }
    }

    private void decreaseRefCount() {
        --wakeLockRefCount;
        if (mServiceAccessLock) {
            --serviceAccessWakeLockRefCount;
        }
    }
}
