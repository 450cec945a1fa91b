package com.obtazo.mobilesync.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * Receives Bluetooth connection point events: state changes, discoverability changes and device
 * discovery progress.
 */
public interface IBtConnPointListener {
	/**
	 * Notification of BT connection point state changed, new state include OFF, TURNING_ON, ON,
	 * TURNING_OFF.
	 */
	public void stateChanged(int newState);

	public void bluetoothDiscoverable(boolean discoverable);

	public void discoveryStarted();

	public void deviceFound(BluetoothDevice device);

	public void discoveryEnded(List<BluetoothDevice> devices);
}
