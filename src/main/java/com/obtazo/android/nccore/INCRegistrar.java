package com.obtazo.android.nccore;

/**
 * Non-platform specific device registration.
 */
public interface INCRegistrar {
	/**
	 * Counterpart of removeDevice. This interface does not define the returned strings.
	 */
	public String[] addDevice();

	public void removeDevice();

	public void triggerUpdateDevices();
}
