/*
 * Ties Bluetooth handling to the owning background service: start builds an instance and binds it
 * to the service and its application context, returning null when that binding throws. isSupported
 * decides support from the SDK level alone.
 */
package com.obtazo.android.neroconnect.backgroundservice.bluetoothserver;

import android.content.Context;
import android.os.Build;

import com.obtazo.android.neroconnect.Globals;
import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;

import java.lang.ref.WeakReference;
import java.util.logging.Logger;

public class BluetoothServer {

	private static final long SCAN_DURATION = 2 * 60 * 1000;

	private static final Logger log = Logger.getLogger(BluetoothServer.class.getSimpleName());

	private Context mContext;

	/**
	 * A weak reference does not keep the service from being collected, so any reader of it must
	 * handle a null result.
	 */
	private WeakReference<AbstractBackgroundService> mService;

	/**
	 * Returns null instead of an instance when internalStart fails, so callers must check the
	 * result before use.
	 */
	public static BluetoothServer start(AbstractBackgroundService service) {
		boolean success = true;
		final BluetoothServer btServer = new BluetoothServer();
		if (!btServer.internalStart(service)) {
			success = false;
		}

		return success ? btServer : null;
	}

	private boolean internalStart(AbstractBackgroundService service) {
		boolean result = true;
		try {
			mService = new WeakReference<AbstractBackgroundService>(service);
			// Any exception from getting the application context is logged and turns into a false
			// result, which makes start return null.
			mContext = service.getApplicationContext();
		} catch (Exception e) {
			log.warning("Failed to initialize local bluetooth device: " + e.getMessage());
			result = false;
		}
		return result;
	}

	public void stop() {
	}

	public boolean isSupported() {
		// Support is decided only by comparing Globals.SDK_VERSION with the ECLAIR API level; no
		// adapter is queried.
		return Globals.SDK_VERSION >= Build.VERSION_CODES.ECLAIR;
	}

	public boolean isEnabled() {
		return false;
	}

	public void setEnabled(boolean enabled) {
		if (isSupported()) {
		}
	}

	public boolean startScanning() {
		try {
			isEnabled();
		} catch (Exception e) {
			log.warning("Failed to start scanning: " + e.getMessage());
		}
		return false;
	}
}
