/*
 * Derives this device's UPnP uuid from its serial with name-based (MD5, version 3) UUID
 * generation, so the same serial always yields the same uuid.
 */
package com.obtazo.android.neroconnect.backgroundservice.ssdpserver;

import android.content.Context;

import com.obtazo.android.common.DeviceSerial;

import java.util.UUID;

public class SsdpUtils {
	
	public static String getUPnPDeviceUuid(Context context) {
		String deviceID = getUPnPDeviceSerial(context);

		return UUID.nameUUIDFromBytes(deviceID.getBytes()).toString();
	}

	public static String getUPnPDeviceSerial(Context context) {
		return DeviceSerial.getDeviceSerial(context);
	}
}
