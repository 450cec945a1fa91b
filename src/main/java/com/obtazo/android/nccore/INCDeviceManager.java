/*
 * Gives read access to known network devices by id and registers listeners for their add, change
 * and remove events.
 */
package com.obtazo.android.nccore;

import com.obtazo.android.nccore.ncmsgs.MyNeroDeviceSpec;

public interface INCDeviceManager {
	public MyNeroDeviceSpec[] getAllDevices();

	public MyNeroDeviceSpec getDevice(String sDeviceId);

	public void addListener(INCDeviceManagerListener listener);

	public void removeListener(INCDeviceManagerListener listener);
}
