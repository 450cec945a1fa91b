/*
 * Reports battery level, charge status and plug type through a read-only web method, using values
 * cached from battery broadcasts. onRegister registers a receiver for ACTION_BATTERY_CHANGED that
 * rewrites the cached strings and timestamp on each broadcast, and onUnregister removes it.
 * getBatteryStatus only copies the cache, so until the first broadcast after onRegister it returns
 * null fields and an age based on the -1 timestamp.
 */
package com.obtazo.android.neroconnect.services.powermanagerservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.neroconnect.services.RPCService;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@WebService
public class PowerManagerService extends RPCService {
    protected Context mContext;
    /**
     * Non-null only while registered; onUnregister checks it so the receiver is not unregistered
     * twice.
     */
    protected BroadcastReceiver mBatteryBroadcastReceiver = null;

    public PowerManagerService(Context a_context) {
        mContext = a_context;
    }

    /* Start Battery Info section */
    @XmlRootElement(name = "BatteryStatus", namespace = "urn:android.obtazo.com:xsd")
    public class BatteryStatus {
        /**
         * Milliseconds since the last broadcast was received, computed when the request is served.
         */
        public long age;
        public String level;
        public String status;
        public String plugType;
    }

    protected String mBatteryLevel, mBatteryStatus;
    protected String mBatteryPlugType;
    /**
     * A value of -1 means no broadcast has arrived yet; getBatteryStatus then reports an age of
     * the current time plus one millisecond.
     */
    protected long mLastUpdated = -1;

    @Override
    public void onRegister() {
        mBatteryBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // The timestamp is updated for any intent delivered to this receiver, before the
                // action is checked.
                mLastUpdated = System.currentTimeMillis();
                String batteryStatus = "";
                String batteryPlugType = "";

                if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

                    // Scales the raw level to a percentage with integer division: level 45 of
                    // scale 50 gives 90%, and 2 of 3 gives 66%.
                    mBatteryLevel = String.valueOf(((level * 100) / scale)) + "%";
                }

                int plugState = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                int batteryState = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

                batteryStatus = new String();
                batteryPlugType = new String();

                // batteryStatus
                if (batteryState == BatteryManager.BATTERY_STATUS_CHARGING) {
                    batteryStatus = "BatteryManager.BATTERY_STATUS_CHARGING";
                    // Plug type is recorded only while charging, and only for AC or USB; in any
                    // other case it stays empty.
                    if (plugState == BatteryManager.BATTERY_PLUGGED_AC) {
                        batteryPlugType = "BatteryManager.BATTERY_PLUGGED_AC";
                    } else if (plugState == BatteryManager.BATTERY_PLUGGED_USB) {
                        batteryPlugType = "BatteryManager.BATTERY_PLUGGED_USB";
                    }
                } else if (batteryState == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                    batteryStatus = "BatteryManager.BATTERY_STATUS_DISCHARGING";
                } else if (batteryState == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                    batteryStatus = "BatteryManager.BATTERY_STATUS_NOT_CHARGING";
                } else if (batteryState == BatteryManager.BATTERY_STATUS_FULL) {
                    batteryStatus = "BatteryManager.BATTERY_STATUS_FULL";
                } else {
                    batteryStatus = "BatteryManager.BATTERY_STATUS_UNKNOWN";
                }

                mBatteryStatus = batteryStatus;
                mBatteryPlugType = batteryPlugType;
            }
        };

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering normally delivers the
        // current battery state right away.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mContext.registerReceiver(mBatteryBroadcastReceiver, filter);
    }

    @Override
    public void onUnregister() {
        if (mBatteryBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBatteryBroadcastReceiver);
            mBatteryBroadcastReceiver = null;
        }
    }

    @WebMethod(readOnly = true, comment = "Retrieve information about the battery status of the mobile device.")
    public BatteryStatus getBatteryStatus() {
        BatteryStatus batteryStatus = new BatteryStatus();

        batteryStatus.level = mBatteryLevel;
        batteryStatus.status = mBatteryStatus;
        batteryStatus.plugType = mBatteryPlugType;
        // Age shows how old the cached values are; for example, 1500 means the last broadcast
        // arrived 1.5 seconds ago.
        batteryStatus.age = System.currentTimeMillis() - mLastUpdated;

        return batteryStatus;
    }
    /* End Battery Info section */
}
