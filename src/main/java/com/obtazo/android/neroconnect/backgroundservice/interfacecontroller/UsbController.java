/*
 * Reports USB as an interface that needs no hardware activation. Enabling is allowed unless the
 * preference that requires a USB connection is set, and the interface counts as available when
 * enabling is allowed or when notifyUsbChanged has recorded a connected state. The single
 * InterfaceStatus object is changed in place and passed to the listener on each real change, so
 * anyone holding it sees later updates.
 */
package com.obtazo.android.neroconnect.backgroundservice.interfacecontroller;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obtazo.android.neroconnect.R;
import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;
import com.obtazo.android.neroconnect.backgroundservice.ServerController;

public class UsbController implements InterfaceController {
	
	public static final int TYPE = INTERFACE_USB;
	
	/**
	 * Logs under the background service's class name, not this class's name.
	 */
	private static final String LOG_TAG = AbstractBackgroundService.class.getSimpleName();

	private final AbstractBackgroundService mBgService;
	private OnStateChangeListener mOnStateChangeListener;
	
	private InterfaceStatus mStatus;
	
	public UsbController(AbstractBackgroundService bgService, ServerController serverController)
	{
		Log.d(LOG_TAG, "Setup controller "+getClass().getSimpleName());
		mBgService = bgService;
		// The status stays unknown until the first notifyUsbChanged call.
		mStatus = new InterfaceStatus(InterfaceStatus.STATE_UNKNOWN, null);
	}
	
	@Override
	public String getName() {
		return "USB";
	}

	@Override
	public void onCleanup() {
		
	}

	@Override
	public boolean enableInterface() {
		if (isHardwareEnabled()||canEnableHardware())
        {
            Log.d(LOG_TAG, "enable interface");
            return true;
        }
        else
        {
            return false;
        }
	}

	@Override
	public void disableInterface() {
		Log.d(LOG_TAG, "disable interface");
	}

	@Override
	public boolean isEnabled() {
		return isHardwareAvailable();
	}

	/**
     * Calls {@link #canEnableHardware}.
     */
    @Override
    public boolean enableHardware() {
        // When the preference blocks enabling, the result falls back to isHardwareEnabled, which
        // is always true, so every call returns true.
        if (!canEnableHardware())
        {
            return isHardwareEnabled();
        }
        return true;
    }

    @Override
    public void disableHardware() {
        if (!canEnableHardware())
            return;
    }

    /**
     * USB doesn't need to be doing anything to start working.
     */
	@Override
	public boolean isHardwareEnabled() {
		return true;
	}

	@Override
	public boolean isHardwareAvailable() {
		// Example: with the requiresConnectUsb preference set, canEnableHardware is false, so the
		// interface is available only after notifyUsbChanged(true) has set the state to available.
		return isSupported() && (canEnableHardware() || mStatus.mState == InterfaceStatus.STATE_AVAILABLE);
	}

	@Override
	public boolean canEnableHardware() {
		boolean available = isSupported();
        if (available)
        {
            // The default shared preferences are read on every call; a missing key counts as
            // false, which allows enabling.
            SharedPreferences libPreferences = PreferenceManager.getDefaultSharedPreferences(mBgService.getApplicationContext());
            available = !libPreferences.getBoolean(mBgService.getString(R.string.libneroconnect_pref_requiresConnectUsb_key), false);
        }
        return available;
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
	public boolean isSupported() {
		return true;
	}

	@Override
	public boolean requiresSsdp() {
		return false;
	}

	@Override
	public void triggerScan() {
		
	}

	@Override
	public void notifyUsbChanged(boolean connected) {
		Log.d(LOG_TAG, getClass().getSimpleName() + ": Recieved USB status change (" + (connected ? "" : "dis") + "connected).");
        // Only an actual change of state is recorded and reported, so repeating the same
        // connection value does nothing. The removed flag passed to the listener is true on
        // disconnect.
        int newStatus = connected ? InterfaceStatus.STATE_AVAILABLE : InterfaceStatus.STATE_UNAVAILABLE;
        if (newStatus != mStatus.mState)
        {
            Log.v(LOG_TAG, getClass().getSimpleName() + ": new status: " + (newStatus == InterfaceStatus.STATE_AVAILABLE ? "" : "un") + "available.");

            mStatus.mState = newStatus;
            OnStateChangeListener listener = mOnStateChangeListener;
            if (listener != null)
            {
                listener.onStateChange(TYPE, mStatus, !connected);
            }
        }
	}

	@Override
	public void notifyWiFiChanged(boolean mReceivedWifiEnabled) {
		
	}

	@Override
	public void setListener(OnStateChangeListener onChangedListener) {
		mOnStateChangeListener = onChangedListener;
	}
}
