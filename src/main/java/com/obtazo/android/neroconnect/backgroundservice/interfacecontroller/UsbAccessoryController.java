/*
 * Tracks one USB accessory whose serial equals a fixed constant, and runs a UsbAccessoryServer
 * over it while the accessory is present and permitted and the ADB setting is off. Broadcasts
 * (permission result, attach, detach, broken mode) and changes to the ADB_ENABLED secure setting
 * all lead to onUsbAccessoryOn, which rescans and starts the server, or to onUsbAccessoryOff,
 * which drops the accessory and stops the server. The shared fields mAccessory,
 * mUsbAccessoryServer and mPermissionRequestPending are changed under the controller's monitor,
 * while server shutdown and listener callbacks run outside it. The constructor registers the
 * receiver and the observer, and onCleanup unregisters both.
 */
package com.obtazo.android.neroconnect.backgroundservice.interfacecontroller;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;

import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;
import com.obtazo.android.neroconnect.usbaccessory.UsbAccessoryServer;
import com.obtazo.android.neroconnect.usbaccessory.UsbaAccessory;
import com.obtazo.android.neroconnect.usbaccessory.UsbaManager;

public class UsbAccessoryController implements InterfaceController{
	
	private static final String ACTION_USB_PERMISSION = "com.google.android.App.action.USB_PERMISSION";
	private static final String ACTION_USB_ACCESSORY_ATTACHED_NERO = "com.obtazo.android.sync.USB_ACCESSORY_ATTACHED";
	public static final String ACTION_USB_ACCESSORY_MODE_BROKEN = "com.obtazo.android.sync.ACTION_USB_ACCESSORY_MODE_BROKEN";
	public static final String EXTRA_SERIAL_NUMBER = "com.obtazo.android.sync.USBA_EXTRA_SERIAL";
	
	static final String LOGGING_TAG = "UsbAccessoryController";
	
	private static final String NEROSYNC_SERIAL = "{CCF96B74-F020-4480-93FF-69CB6142B971}";
	static InterfaceStatus UnknownStatus = new InterfaceStatus(InterfaceStatus.STATE_UNKNOWN, null);
	static InterfaceStatus UnavailableStatus = new InterfaceStatus(InterfaceStatus.STATE_UNAVAILABLE, null);
	static InterfaceStatus DeactivatingStatus = new InterfaceStatus(InterfaceStatus.STATE_DEACTIVATING, null);
	static InterfaceStatus ActivatingState = new InterfaceStatus(InterfaceStatus.STATE_ACTIVATING, null);
	static InterfaceStatus AvailableState = new InterfaceStatus(InterfaceStatus.STATE_AVAILABLE, null);
	
	private UsbaManager mUsbaManager = null;
	private UsbAccessoryServer mUsbAccessoryServer = null;
	private AbstractBackgroundService mContext = null;
	private UsbaAccessory mAccessory = null;
	private OnStateChangeListener mStateChangeListener = null;
	private PendingIntent mPermissionIntent = null;
	private boolean mPermissionRequestPending = false;
	private boolean mbEnabledState = false;
	
	private  Handler mHandler = new Handler();
	private ADBEnabledListener mADBEnabledListener = null;
	
	/**
	 * Forwards every change of the ADB_ENABLED setting to the owning controller; callbacks are
	 * delivered through mHandler, which is bound to the looper of the thread that built the
	 * controller.
	 */
	class ADBEnabledListener extends ContentObserver
	{
		private UsbAccessoryController mInstance = null;
		public ADBEnabledListener(Handler handler, UsbAccessoryController inst)
		{
			super(handler);
			mInstance = inst;
		}
		
		@Override
		 public void onChange(boolean selfChange)
		{
			mInstance.onADBEnabledChanged();
		}
	}
	
	/**
	 * A value of 0 (ADB off) triggers a rescan that may start the server; any other value tears
	 * down the current accessory by its serial. The serial is read under the lock, but
	 * onUsbAccessoryOff is called after the lock is released, because that method takes the lock
	 * itself and then stops the server without holding it. If the setting is missing, the
	 * exception is only logged.
	 */
	protected void onADBEnabledChanged()
	{
		ContentResolver cr = mContext.getContentResolver();
		try {
			int value = Settings.Secure.getInt(cr, Settings.Secure.ADB_ENABLED);
			if(value == 0)
			{
				onUsbAccessoryOn();
			}
			else
			{
				String serial = null;
				synchronized(this)
				{
					if(mAccessory!=null)
						serial = mAccessory.getSerial();
				}
				if(serial != null)
				{
					onUsbAccessoryOff(serial);
				}
			}
		} catch (Settings.SettingNotFoundException e) {
			Log.d(LOGGING_TAG, e.getMessage());
		}
	}
	
	public UsbAccessoryController(AbstractBackgroundService bgService)
	{
		Log.d(LOGGING_TAG, "UsbAccessoryController.<init>()");
		mContext = bgService;
		mUsbaManager = UsbaManager.getInstance(bgService);
		// The receiver registered below listens for this same action, so the answer to a
		// permission request comes back as a broadcast that runs onUsbAccessoryOn.
		mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
		IntentFilter intentFilter = new IntentFilter(ACTION_USB_PERMISSION);
		intentFilter.addAction("android.hardware.usb.action.USB_ACCESSORY_DETACHED");
		intentFilter.addAction(ACTION_USB_ACCESSORY_ATTACHED_NERO);
		intentFilter.addAction(ACTION_USB_ACCESSORY_MODE_BROKEN);
		bgService.registerReceiver(mUsbReceiver, intentFilter);
		mADBEnabledListener = new ADBEnabledListener(mHandler, this);
		ContentResolver cr = mContext.getContentResolver();
		// Passing false for descendants means only the exact ADB_ENABLED URI is observed.
		cr.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ADB_ENABLED), false, mADBEnabledListener);
	}

	@Override
	public String getName() {
		return "USBA";
	}
	
	@Override
	public synchronized void onCleanup() {
		logDebug("UsbAccessoryController.onCleanup");
		Log.d(LOGGING_TAG, "UsbAccessoryController.onCleanup");
		mContext.unregisterReceiver(mUsbReceiver);
		if(mPermissionIntent != null)
		{
			mPermissionIntent.cancel();
			mPermissionIntent = null;
		}
		if(mAccessory != null)
		{
			onUsbAccessoryOff(mAccessory.getSerial());
		}
		ContentResolver cr = mContext.getContentResolver();
		cr.unregisterContentObserver(mADBEnabledListener);
	}
	
	
	@Override
	public synchronized boolean isHardwareAvailable() {
		return true;
	}
	/**
	 * Scans only when no accessory is held, so an existing one is reused. The result is true only
	 * when there is an accessory and its permission is granted. enableHardware calls this while
	 * holding the lock.
	 */
	boolean isHardwareAvailableImpl()
	{
		if(mAccessory == null)
			mAccessory = scanAccessories(mUsbaManager, mPermissionIntent);
		logDebug("isHardwareAvailableImpl: mAccessory = "+ (mAccessory==null?"null":mAccessory.getSerial()));
		boolean available = mAccessory != null && mUsbaManager.hasPermission(mAccessory);
		logDebug("UsbAccessory Available: "+ available);
		Log.d(LOGGING_TAG, "UsbAccessory Available: "+ available);
		return available;
	}
	
	/**
	 * Returns the first accessory with the matching serial that already has permission, or null.
	 * Each matching accessory without permission gets a permission request and sets
	 * mPermissionRequestPending, which stays set until the next scan clears it at the start. A
	 * nonzero ADB_ENABLED value returns null before any scan; a missing setting is treated as ADB
	 * off.
	 */
	UsbaAccessory scanAccessories(UsbaManager manager, PendingIntent permissionIntent)
	{
		mPermissionRequestPending = false;
		ContentResolver cr = mContext.getContentResolver();
		try {
			int value = Settings.Secure.getInt(cr, Settings.Secure.ADB_ENABLED);
			if(value != 0)
				return null;
		} catch (Settings.SettingNotFoundException e) {
			Log.d(LOGGING_TAG, e.getMessage());
		}
		
		Log.d(LOGGING_TAG, "scanning usb accessories ...");
		
		UsbaAccessory accessory = null;
		UsbaAccessory[] accessories = manager.getAccessoryList();
		if(accessories != null)
		{
			for(UsbaAccessory acc : accessories)
			{
				if(NEROSYNC_SERIAL.equals(acc.getSerial()))
				{
					logDebug("Accessory is found: "+acc.getSerial());
					if(manager.hasPermission(acc))
					{
						logDebug("The accessory has the permission!");
						accessory = acc;
						break;
					}
					logDebug("Request permission for the Accessory: "+acc.getSerial());
					manager.requestPermission(acc, permissionIntent);
					mPermissionRequestPending = true;
				}
			}
		}
		return accessory;
	}


	@Override
	public synchronized boolean enableInterface() {
		if(!mbEnabledState)
		{
			mbEnabledState = true;
			enableHardware();
		}
		return true;
	}

	@Override
	public synchronized void disableInterface() {
		mbEnabledState = false;
		disableHardware();
	}

	@Override
	public boolean isEnabled() {
		// Needs both the enable flag and a permitted accessory with a running server.
		return mbEnabledState && isHardwareEnabled();
	}

	@Override
	public boolean canEnableHardware() {
		return true;
	}

	@Override
	public synchronized boolean enableHardware() {
		logDebug("enableHardware");
		Log.d(LOGGING_TAG, "enableHardward");
		boolean available = isHardwareAvailableImpl();
		if(!available)
		{
			return false;
		}
		if(mUsbAccessoryServer == null)
		{
			mUsbAccessoryServer = new UsbAccessoryServer(mContext);
			mUsbAccessoryServer.start(BluetoothController.getHttpPort(mContext), mAccessory);
		}
		return true;
	}

	@Override
	public void disableHardware() {
		logDebug("disableHardware");
		Log.d(LOGGING_TAG, "disableHardware");
		try
		{
			UsbaAccessory accessory = mAccessory;
			if(accessory != null)
			{
				onUsbAccessoryOff(accessory.getSerial());
			}
		}catch (Exception e) {
			Log.e(LOGGING_TAG, e.toString());
		}
	}

	@Override
	public synchronized boolean isHardwareEnabled() {
		return mAccessory != null && mUsbaManager.hasPermission(mAccessory) && mUsbAccessoryServer != null;
	}

	@Override
	public void getHardwareLock() {

	}

	@Override
	public void releaseHardwareLock() {

	}

	@Override
	public synchronized void triggerScan() {
		if(mAccessory == null)
		{
			mAccessory = scanAccessories(mUsbaManager, mPermissionIntent);
		}
	}

	@Override
	public boolean requiresSsdp() {
		return false;
	}

	@Override
	public synchronized InterfaceStatus getStatus() {
		InterfaceStatus status = UnknownStatus;
		if(mAccessory == null)
		{
			status = UnavailableStatus;
		}
		else
		{
			if(mPermissionRequestPending)
			{
				status = ActivatingState;
			}
			else
			{
				if(!mUsbaManager.hasPermission(mAccessory))
				{
					status = UnavailableStatus;
				}
				else
				{
					if(mUsbAccessoryServer != null)
					{
						status = AvailableState;
					}
				}
			}
		}
		Log.w(LOGGING_TAG, "UsbAccessoryControl.getStatus: unknown status");
		return status;
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public void notifyUsbChanged(boolean connected) {

	}

	@Override
	public void notifyWiFiChanged(boolean mReceivedWifiEnabled) {

	}

	@Override
	public void setListener(OnStateChangeListener onChangedListener) {
		mStateChangeListener = onChangedListener;
	}
	
	/**
	 * Permission results and the app's own attach action both trigger a full rescan instead of
	 * using the accessory carried in the intent. A detach takes the accessory from the "accessory"
	 * extra and falls back to UsbaManager.getAccessory. A broken-mode broadcast carries the serial
	 * in EXTRA_SERIAL_NUMBER.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			logDebug(action + " Received!");
			
			String serial = null;
			if (ACTION_USB_PERMISSION.equals(action)||ACTION_USB_ACCESSORY_ATTACHED_NERO.equals(action)) 
			{
				Log.d(LOGGING_TAG, "Usb Accessory Attached");
				onUsbAccessoryOn();
			}
			else if ("android.hardware.usb.action.USB_ACCESSORY_DETACHED".equals(action))
			{
				UsbaAccessory accessory = null;
				Log.d(LOGGING_TAG, "Usb Accessory Detached!!");
				try{
					Parcelable parcelable = intent.getParcelableExtra("accessory");
					if(parcelable != null)
						accessory = new UsbaAccessory(parcelable);
				}catch (Exception e) {
					Log.d(LOGGING_TAG, e.getMessage());
					accessory = null;
				}
				if(accessory == null)
				{
					try{
						accessory = UsbaManager.getAccessory(intent);
					}
					catch (Exception e) {
						Log.d(LOGGING_TAG, e.getMessage());
						accessory = null;
					}
				}
				if(accessory != null)
					onUsbAccessoryOff(accessory.getSerial());
			}
			else if(ACTION_USB_ACCESSORY_MODE_BROKEN.equals(action))
			{
				try 
				{
					Log.d(LOGGING_TAG, "Usb Accessory broken!!");
					serial = intent.getStringExtra(EXTRA_SERIAL_NUMBER);
					onUsbAccessoryOff(serial);
				} catch (Exception e) {
					Log.d(LOGGING_TAG, e.getMessage());
				}
			}
		}
	};
	
	/**
	 * Replaces mAccessory with a fresh scan result and reads the status before enableHardware
	 * runs, so a newly found accessory is reported with the status it had before its server
	 * started.
	 */
	protected void onUsbAccessoryOn()
	{
		InterfaceStatus status = null;
		synchronized(this)
		{
			mAccessory = scanAccessories(mUsbaManager, mPermissionIntent);
			status = getStatus();
			if(mAccessory == null)
			{
			}
			else
			{
				// While a permission request is pending, startup is left to the permission
				// broadcast, which calls this method again.
				if(!mPermissionRequestPending)
				{
					enableHardware();
				}
			}
		}
		// The listener is copied to a local and called outside the lock.
		OnStateChangeListener listener = mStateChangeListener;
		if(status != null && listener != null)
			listener.onStateChange(INTERFACE_USBACCESSORY, status, false); //notify interface available
	}
	
	/**
	 * Acts only on the matching serial, so a null serial or any other device does nothing. The
	 * server reference is detached under the lock and stopped afterwards, so Stop runs without
	 * holding the monitor. The listener is then told the interface became unavailable, with the
	 * removed flag set to true.
	 */
	protected void onUsbAccessoryOff(String serial)
	{
		OnStateChangeListener listener = null;
		InterfaceStatus status = null;
		UsbAccessoryServer server = null;
		Log.d(LOGGING_TAG, "Usb Accessory Off: "+serial);
		synchronized(this)
		{
			//only the NeroSync accessory is handled
			if(!NEROSYNC_SERIAL.equals(serial))
			{
				return;
			}
			if(mUsbAccessoryServer != null)
			{
				server = mUsbAccessoryServer;
				mUsbAccessoryServer = null;
			}
			mAccessory = null;
			status = UnavailableStatus;
			listener = mStateChangeListener;
		}
		if(server!=null)
			server.Stop();
		if(listener!=null)
			listener.onStateChange(INTERFACE_USBACCESSORY, status, true); //notify interface unavailable
	}
	
	protected void logDebug(String msg)
	{
		Log.d(LOGGING_TAG, msg);
	}
	
}
