package com.obtazo.android.nccore;

/**
 * The listener interface to receive all network device changed events
 */
public interface INCDeviceManagerListener {
	/**
	 * Notify that a device is added or appeared on network
	 */
	public void onDeviceAdded(String sDeviceId);

	/**
	 * Notify that a device on network registration has changed or device info has changed
	 */
	public void onDeviceChanged(String sDeviceId);

	/**
	 * Notify that a device is removed from network or disconnected from network
	 */
	public void onDeviceRemoved(String sDeviceId);
}
