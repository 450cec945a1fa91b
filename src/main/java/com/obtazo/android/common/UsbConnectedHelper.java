/*
 * Reports USB cable connect and disconnect to one callback object, choosing its source by API
 * level. It uses the USB state broadcasts on API 11 to 13 and the battery plug state everywhere
 * else. start registers the matching broadcast receiver with the given context, each broadcast is
 * turned into calls on UsbConnectedReceiver, and stop must be called on the same instance to
 * unregister it.
 */
package com.obtazo.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

public class UsbConnectedHelper {
	private static final String LOG_TAG = UsbConnectedHelper.class.getSimpleName();
	private Context mContext;
	private UsbConnectedReceiver mReceiver;
	private BroadcastReceiver mBatteryStateReceiver;
	private BroadcastReceiver mUsbStateReceiver;

	/**
	 * Action and extra names used when filtering and reading the USB state broadcasts.
	 */
	public static class Usb {
		public static final String ACTION_USB_STATE = "android.hardware.action.USB_STATE";
		public static final String USB_CONNECTED = "connected";
		public static final String USB_FUNCTION_ENABLED = "enabled";

		public static final String ACTION_USB_CONNECTED = "android.hardware.action.USB_CONNECTED";
		public static final String ACTION_USB_DISCONNECTED = "android.hardware.action.USB_DISCONNECTED";
		
		public static final String USB_FUNCTION_DISABLED = "disabled";
		public static final String USB_FUNCTION_ADB = "adb";
		public static final String USB_FUNCTION_MASS_STORAGE = "mass_storage";
		public static final String USB_FUNCTION_MTP = "mtp";
		public static final String USB_FUNCTION_RNDIS = "rndis";
	}

	/**
	 * Callbacks can repeat the same state: every battery-changed broadcast, including one for a
	 * level change, calls onUsbConnected or onUsbDisconnected again.
	 */
	public interface UsbConnectedReceiver {
		public void onUsbConnected();

		public void onUsbDisconnected();

		public void onUsbFunctions(HashMap<String, String> functions);

	}

	/**
	 * Private, so instances come only from start, which registers at once.
	 */
	private UsbConnectedHelper(Context context, UsbConnectedReceiver rcv) {
		mContext = context;
		mReceiver = rcv;
		// USB state broadcasts are only used on API 11-13; otherwise the battery plug state is watched
		if(Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 14) {
			IntentFilter intentFilter2 = new IntentFilter();
			intentFilter2.addAction(Usb.ACTION_USB_STATE);
			intentFilter2.addAction(Usb.ACTION_USB_CONNECTED);
			intentFilter2.addAction(Usb.ACTION_USB_DISCONNECTED);
			
			mUsbStateReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context receiverContext, Intent intent) {
					Log.v(LOG_TAG, "Info: received ACTION_USB_STATE");
					receivedUsbChangedEvent(receiverContext, intent);
	
				}
			};
			context.registerReceiver(mUsbStateReceiver, intentFilter2);	
		} else {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			mBatteryStateReceiver = new BroadcastReceiver() {
	
				@Override
				public void onReceive(Context receiverContext, Intent intent) {
					Log.v(LOG_TAG, "Info: received ACTION_BATTERY_CHANGED");
					receivedBatteryChangedEvent(receiverContext, intent);
				}
			};
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registration delivers the current
			// plug state right away instead of waiting for the next change.
			context.registerReceiver(mBatteryStateReceiver, intentFilter);
		}
	}

	public static UsbConnectedHelper start(Context context, UsbConnectedReceiver handler) {
		return new UsbConnectedHelper(context, handler);
	}

	/**
	 * Each field is nulled after unregistering, so a second stop unregisters nothing.
	 */
	public void stop() {
		if(mBatteryStateReceiver != null) {
			mContext.unregisterReceiver(mBatteryStateReceiver);
		}
		mBatteryStateReceiver = null;

		if(mUsbStateReceiver != null) {
			mContext.unregisterReceiver(mUsbStateReceiver);
		}
		mUsbStateReceiver = null;
	}

	protected void receivedUsbChangedEvent(Context context, Intent intent) {
		String action = intent.getAction();

		Log.e(LOG_TAG, "received ACTION_USB_STATE: " + action);
		Log.d(LOG_TAG,String.format("Received UsbState Event: %s (%s)\n",intent.getAction(),intent.getDataString()));

		// These checks are independent, but an intent has one action, so at most one branch runs.
		if(action.equals(Usb.ACTION_USB_CONNECTED)) {
			Log.v(LOG_TAG, "USB_CONNECTED" );
			mReceiver.onUsbConnected();
		}
		if(action.equals(Usb.ACTION_USB_DISCONNECTED)) {
			Log.v(LOG_TAG, "USB_DISCONNECTED" );
			mReceiver.onUsbDisconnected();
		}
		if(action.equals(Usb.ACTION_USB_STATE)) {
			Bundle extras = intent.getExtras(); 
			// A missing "connected" extra reads as false and is reported as disconnected.
			boolean connected = extras.getBoolean(Usb.USB_CONNECTED);
			logStatus("USB", connected);
			if(connected) {
				mReceiver.onUsbConnected();
			} else {
				mReceiver.onUsbDisconnected();
			}
			// A function whose extra is absent is still put in the map, with a null value.
			HashMap<String, String> functions = new HashMap<String, String>();
			functions.put(Usb.USB_FUNCTION_ADB, extras.getString(Usb.USB_FUNCTION_ADB));
			functions.put(Usb.USB_FUNCTION_MASS_STORAGE, extras.getString(Usb.USB_FUNCTION_MASS_STORAGE));
			functions.put(Usb.USB_FUNCTION_MTP, extras.getString(Usb.USB_FUNCTION_MTP));
			functions.put(Usb.USB_FUNCTION_RNDIS, extras.getString(Usb.USB_FUNCTION_RNDIS));
			for(String key: functions.keySet()) {
				Log.v(LOG_TAG, "USB function " + key + ": " + functions.get(key));
			}		
			mReceiver.onUsbFunctions(functions);
		}
	}

	protected void receivedBatteryChangedEvent(Context context, Intent intent) {
		String action = intent.getAction();

		Log.d(LOG_TAG,String.format("Received BatteryChanged Event: %s (%s)\n",intent.getAction(),intent.getDataString()));

		if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			Bundle extras = intent.getExtras();

			// Missing extras read as -1 (false for "present"), and the -1 plug value takes the
			// undefined branch below.
			int plugged = extras.getInt("plugged", -1);
			int health = extras.getInt("health", -1);
			int icon = extras.getInt("icon-small", -1);
			int level = extras.getInt("level", -1);
			boolean present = extras.getBoolean("present");
			int scale = extras.getInt("scale", -1);
			int status = extras.getInt("status", -1);
			String technology = extras.getString("technology");
			int temperature = extras.getInt("temperature", -1);
			int voltage = extras.getInt("voltage", -1);

			Log.d(LOG_TAG,String.format("updateBattery level:%d status:%d health:%d present:%s voltage:%d temperature:%d technology:%s icon:%d scale:%d",
					level,status,health,Boolean.toString(present),voltage,temperature,technology,icon,scale));

			// Only USB power counts as connected. For example, plugged 2 (BATTERY_PLUGGED_USB)
			// calls onUsbConnected, while AC, wireless, 0 (on battery) and -1 all call
			// onUsbDisconnected. Case labels match by value, so -1 and 0 reach their own branch
			// even though default comes before them.
			switch (plugged) {
			case BatteryManager.BATTERY_PLUGGED_AC:
				Log.v(LOG_TAG, "BATTERY_PLUGGED_AC" );
				mReceiver.onUsbDisconnected();
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				Log.v(LOG_TAG, "BATTERY_PLUGGED_USB" );
				mReceiver.onUsbConnected();
				break;
			case BatteryManager.BATTERY_PLUGGED_WIRELESS:
			default:
				Log.v(LOG_TAG, "BATTERY_("+plugged+") - other" );
				mReceiver.onUsbDisconnected();
				break;
			case -1:
			case 0:
				Log.e(LOG_TAG, "BATTERY_("+plugged+") - undefined" );
				mReceiver.onUsbDisconnected();
				break;
			}
		}
	}

	/**
	 * Logs the text "USB is not connected" for ("USB", false) and "USB is connected" for ("USB",
	 * true).
	 */
	private void logStatus(String mode, boolean connected) {
		StringBuffer sb = new StringBuffer(mode);
		sb.append(" is ");
		sb.append(connected ? "" : "not ");
		sb.append("connected");
		Log.v(LOG_TAG, sb.toString());
	}

}
