/*
 * Abstract Android service that owns a ServerController, a ServiceManager and a SyncDatabase,
 * feeds device state (USB link, battery plug, WiFi, external storage) to the controller as
 * messages, and gives bound clients control and status through an IBackgroundService binder.
 * onCreate builds the database and service manager. onStart may run many times: null checks make
 * it create the main-looper handler, the USB helper, the battery, WiFi and media-shared receivers
 * and the controller only the first time. The controller is asked to initialize right after it is
 * created. Controller events come back through the on*Event methods, which mostly turn into
 * package-scoped broadcasts. Once no client is bound and no server runs, a delayed check stops the
 * service unless USB autostart is enabled. onDestroy tears the pieces down and drops its
 * references.
 */
package com.obtazo.android.neroconnect.backgroundservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PatternMatcher;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.obtazo.android.common.UsbConnectedHelper;
import com.obtazo.android.common.VolumeInfo;
import com.obtazo.android.neroconnect.R;
import com.obtazo.android.neroconnect.services.RegisteredService;
import com.obtazo.android.neroconnect.services.ServiceActivityRegistrar;
import com.obtazo.android.neroconnect.services.ServiceManager;
import com.obtazo.android.neroconnect.services.contentproviderservice.ContentProviderService;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.neroconnect.services.pimservice.SyncDatabase;

import java.io.File;
import java.net.BindException;
import java.util.HashMap;

/**
 * Also serves as the ServiceActivityRegistrar: activity registration is passed on to the
 * controller, and is dropped while none exists.
 */
public abstract class AbstractBackgroundService extends Service implements ServiceActivityRegistrar{
	
	private    static final String LOG_TAG = AbstractBackgroundService.class.getSimpleName();
	
	public static final String ACTION_START_SERVICE 			= "com.obtazo.android.neroconnect.ACTION_START_SERVICE";
	
	/**
	 * Broadcast by the on*Event methods through sendSimpleBroadcast, which adds the package name
	 * as a category, so a receiver's filter must list that category to match.
	 */
	public static final String ACTION_SERVICE_STARTED 			= "com.obtazo.android.neroconnect.ACTION_SERVICE_STARTED";
	public static final String ACTION_SERVICE_STOPPED 			= "com.obtazo.android.neroconnect.ACTION_SERVICE_STOPPED";
	public static final String ACTION_SERVER_STARTED 			= "com.obtazo.android.neroconnect.ACTION_SERVER_STARTED";
	public static final String ACTION_SERVER_STOPPED 			= "com.obtazo.android.neroconnect.ACTION_SERVER_STOPPED";
	public static final String ACTION_SERVER_RESTART 			= "com.obtazo.android.neroconnect.ACTION_SERVER_RESTART";
	public static final String ACTION_SERVER_INACTIVE 			= "com.obtazo.android.neroconnect.ACTION_SERVER_INACTIVE";
	public static final String ACTION_SERVER_FAILED 			= "com.obtazo.android.neroconnect.ACTION_SERVER_FAILED";
	public static final String ACTION_SERVER_TIMEOUT 			= "com.obtazo.android.neroconnect.ACTION_SERVER_TIMEOUT";
	public static final String ACTION_CLIENT_CONNECTED 			= "com.obtazo.android.neroconnect.ACTION_CLIENT_CONNECTED";
	public static final String ACTION_ACTIVITY_STARTED 			= "com.obtazo.android.neroconnect.ACTION_ACTIVITY_STARTED";
	public static final String ACTION_ACTIVITY_STOPPED 			= "com.obtazo.android.neroconnect.ACTION_ACTIVITY_STOPPED";
	public static final String ACTION_SERVICE_ACTIVITY_STARTED	= "com.obtazo.android.neroconnect.ACTION_SERVICE_ACTIVITY_STARTED";
	public static final String ACTION_SERVICE_ACTIVITY_STOPPED	= "com.obtazo.android.neroconnect.ACTION_SERVICE_ACTIVITY_STOPPED";
	public static final String ACTION_INITIALZE_FAILED			= "com.obtazo.android.neroconnect.ACTION_INITIALZE_FAILED";
	
	public static final String ACTION_SERVER_STATE_CHANGED		= "com.obtazo.android.neroconnect.ACTION_SERVER_STATE_CHANGED";
	
	/**
	 * Codes returned by the binder's getLastServerFailureCode, derived from the controller's last
	 * server exception.
	 */
	public static final int ERROR_NO_ERROR = 0;
	public static final int ERROR_UNKNOWN = 1;
	public static final int ERROR_PORT_IN_USE = 2;
	public static final int ERROR_BIND_FAILED = 3;

	/**
	 * Bit flags that can be OR-ed together; for example MASKALL is 0x01|0x02|0x04|0x08|0x10 =
	 * 0x1F.
	 */
	public static final int SERVICE_INTERFACE_NONE			= 0x00000000;
	public static final int SERVICE_INTERFACE_USB 			= 0x00000001;
	public static final int SERVICE_INTERFACE_WIFI 			= 0x00000002;
	public static final int SERVICE_INTERFACE_BLUETOOTH 	= 0x00000004;
	public static final int SERVICE_INTERFACE_NEROCONNECT  	= 0x00000008;
	public static final int SERVICE_INTERFACE_USBACCESSORY 	= 0x00000010;
	
	public static final int SERVICE_INTERFACE_MASKALL		= SERVICE_INTERFACE_USB | SERVICE_INTERFACE_WIFI | SERVICE_INTERFACE_BLUETOOTH | SERVICE_INTERFACE_NEROCONNECT | SERVICE_INTERFACE_USBACCESSORY;
	
	/**
	 * Message codes handled by mHandler on the main looper.
	 */
	public static final int	MSG_SERVER_STOPPED = 0;
	public static final int	MSG_SERVER_REQUEST_RESTART = 12;
	
 	/**
 	 * Created on the first onStart and nulled in onDestroy; nearly every method checks for null,
 	 * so calls before start or after destroy fall back to defaults or do nothing.
 	 */
 	private ServerController 				mServerController;
 	/**
 	 * Bound to the main looper; a null value marks a first start in onStart, and it is nulled in
 	 * onDestroy so later stop checks schedule nothing.
 	 */
 	private Handler 						mHandler;
 	private SyncDatabase					mSyncDatabase = null;
 	private UsbConnectedHelper 				mUsbConnectedHelper = null;
 	private BroadcastReceiver 				mBatteryStateReceiver = null; 
 	private BroadcastReceiver 				mWifiStateChangedReceiver = null; 
 	private BroadcastReceiver 				mExternalMediaReceiver = null; 	
 	/**
 	 * Set by the USB helper callbacks and read through isUsbPluggedIn.
 	 */
 	private boolean							mUsbConnected;
 	/**
 	 * Raw EXTRA_PLUGGED value from the last battery broadcast: 0 before any arrives, -1 if the
 	 * extra is missing.
 	 */
 	private int 							mBatteryPlugged;
 	private boolean 						mIsWifiEnabled;
 	/**
 	 * Set by onBind and onRebind, cleared by onUnbind; while true the delayed shutdown check keeps
 	 * the service alive.
 	 */
 	private boolean 						mIsServiceBound;
 	/**
 	 * Set only after the content provider service initializes, so initializeServices does its work
 	 * at most once per instance.
 	 */
 	private boolean							mAreServicesInitialized;
	private ServiceManager					mServiceManager;

	/**
	 * Null before the first onStart and after onDestroy.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * The lookup uses the name ServiceManager derives from the service; on a match it logs and
	 * calls unregisterService with the incoming service before registering that service.
	 */
	public void registerService(RegisteredService service) {
		RegisteredService existingService = mServiceManager.findServiceByName(ServiceManager.getServiceName(service));
		if (existingService != null) {
			Log.e(LOG_TAG, "Attempt to register service \"" + ServiceManager.getServiceName(service) + "\" twice. Unregistering previous service.");
			mServiceManager.unregisterService(service);
		}
		mServiceManager.registerService(service);
	}

	public void unregisterService(RegisteredService service) {
		mServiceManager.unregisterService(service);
	}
	
	/**
	 * Null before onCreate and after onDestroy.
	 */
	public SyncDatabase getSyncDatabaseInstance() {
		return mSyncDatabase;
	}

 	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.v(LOG_TAG, "onStart()");
		
		final Looper  mainLooper = getMainLooper();
  
		// A null handler means this is the first start, so ACTION_SERVICE_STARTED is broadcast
		// exactly once per service instance.
		if (null == mHandler) {
			onBgServiceStartedEvent();
    		mHandler = new Handler(mainLooper) {
    			@Override
    			public void handleMessage(Message msg) {
    				switch (msg.what) {
    				  case MSG_SERVER_STOPPED:
    					  // A stopped server may leave nothing keeping the service alive, so a
    					  // shutdown check runs in 5000 ms.
    					  evaluateServiceStopAfter(5000);
    					  break;
    				  case MSG_SERVER_REQUEST_RESTART:
    					  Log.v(LOG_TAG,"Requested server restart");
    					  // A restart request that arrives while no server runs is only logged;
    					  // this check also guarantees mServerController is non-null for
    					  // restartPIMServer.
    					  if (isHttpServerRunning()) {
    						  Log.d(LOG_TAG,"Initiate service restart.");
    						  restartPIMServer();
    					  }
    					  break;
    			    }
    				super.handleMessage(msg);			
    			}
    		};
		}
		Log.i(LOG_TAG, "Service started.");
		
 		/*-- register for the USB, battery, wifi and media state change events --*/
 		if (null ==  mUsbConnectedHelper) {
 			// Each USB change updates mUsbConnected, then tells the controller that both the USB
 			// and the power state changed.
 			mUsbConnectedHelper = UsbConnectedHelper.start(getApplicationContext(), new UsbConnectedHelper.UsbConnectedReceiver() {
				
				@Override
				public void onUsbDisconnected() {
					mUsbConnected = false;
					if (mServerController != null) {
						sendUsbPluggedMessage();
						sendPowerPluggedMessage();
					}
				}
				
				@Override
				public void onUsbConnected() {
					mUsbConnected = true;
					if (mServerController != null) {
						sendUsbPluggedMessage();
						sendPowerPluggedMessage();
					}
				}
				
				@Override
				public void onUsbFunctions(HashMap<String,String> functions) {
					// Only an "mtp" entry equal to "enabled" matters; a missing entry is null and
					// does not match.
					String mtpEnabled  = functions.get("mtp");
					
					if (TextUtils.equals(mtpEnabled,"enabled")) {
						// Locks the anonymous callback object, not the service.
						synchronized (this) {
							if ( (mServerController != null) && !mServerController.isUsbAutostartMode()) {
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
								// Off unless the user turned the preference on; when on, MTP stops
								// the server with the USB autostart flag set and reports the USB
								// state.
								boolean  mtpForcesUsbMode = prefs.getBoolean(getString(R.string.libneroconnect_pref_mtp_forces_usb_mode_key), false);
								if (mtpForcesUsbMode) {
									disablePIMServer(true);
									sendUsbPluggedMessage();
								}
							}
						}
					}
				}
			});
 		}
 	
		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state right
		// after registration and mBatteryPlugged fills early.
		if (null == mBatteryStateReceiver) {
			 IntentFilter batteryIntentFilter = new IntentFilter();
			 batteryIntentFilter
					.addAction(Intent.ACTION_BATTERY_CHANGED);

			 mBatteryStateReceiver = new BroadcastReceiver() {
			 @Override
			 	public void onReceive(Context context,
						Intent intent) {
			 		receivedBatteryChangedEvent(context, intent);			 		
			 	}
			 };
			 registerReceiver(mBatteryStateReceiver, batteryIntentFilter);
		}
		
		if (null == mWifiStateChangedReceiver) {
	 		 IntentFilter wifiStateChangedFilter = new IntentFilter();
	 		 wifiStateChangedFilter
	 				.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
	 		 
	 		 mWifiStateChangedReceiver = new BroadcastReceiver() {
	 		 	@Override
	 			public void onReceive(Context context,
	 					Intent intent) {
	 		 		receivedWiFiStateChangedEvent(context, intent);	 
	 			}
	 		 };
	 		 registerReceiver(mWifiStateChangedReceiver, wifiStateChangedFilter);
		}
			
		// The same receiver object is registered again below with a second filter, so one receiver
		// handles both the shared and the removal-type actions.
		if (null == mExternalMediaReceiver) {
	 		 IntentFilter mediaEventFilter = new IntentFilter();
	 		 mediaEventFilter
	 				.addAction(Intent.ACTION_MEDIA_SHARED);
	 		 mExternalMediaReceiver = new BroadcastReceiver() {
	 		 	@Override
	 			public void onReceive(Context context,
	 					Intent intent) {
	 		 		receivedExternalMediaEvent(intent);	 
	 			}
	 		 };
			 
			registerReceiver(mExternalMediaReceiver, mediaEventFilter);		
		}
		
		// Eject, removal and unmount broadcasts carry a file URI, so this filter needs the file
		// scheme, any authority and the external storage root as a literal path, or those intents
		// would not match.
		IntentFilter mediaEventForExternalDirectoryFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
		mediaEventForExternalDirectoryFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		mediaEventForExternalDirectoryFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mediaEventForExternalDirectoryFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		mediaEventForExternalDirectoryFilter.addDataScheme("file");
		mediaEventForExternalDirectoryFilter.addDataAuthority("*", null);				
		mediaEventForExternalDirectoryFilter.addDataPath(Environment.getExternalStorageDirectory().getAbsolutePath(), PatternMatcher.PATTERN_LITERAL);
		
		registerReceiver(mExternalMediaReceiver, mediaEventForExternalDirectoryFilter);
		
		/* create the server controller and let it initialize the services */
		if (mServerController == null) {
			mServerController = new ServerController(this, mServiceManager);
			// MSG_TRIGGER_START_INITIALIZATION is sent only here, straight after the controller is created.
			mServerController.sendEmptyMessage(ServerController.MSG_TRIGGER_START_INITIALIZATION);
		}
			
		VolumeInfo.initializeVolumeIDs();
 	}

 	
 	@Override
 	public IBinder onBind(Intent intent) {
 		mIsServiceBound = true;
 		return mBinder;
 	}
 	
 	@Override
 	public void onRebind(Intent intent) {
 		 super.onRebind(intent);
 		 mIsServiceBound = true;
 	}
 	
 	
 	@Override
 	public boolean onUnbind(Intent intent) {
 		mIsServiceBound = false;
 		evaluateServiceStopAfter(5000);
 		return super.onUnbind(intent);
 	}
 	
 	/**
 	 * Conditions are tested twice: now, to decide whether to schedule, and again when the runnable
 	 * fires, because a client may bind or the server may start during the delay. timeout is in
 	 * milliseconds; the log divides by 1000 as integers, so 1500 shows as 1.
 	 */
 	private void evaluateServiceStopAfter(int timeout) {
 		Log.d(LOG_TAG,"Service unbound. Checking for service shutdown in " + (timeout/1000) + " seconds");
 		 if (!mIsServiceBound &&
 				 !isHttpServerRunning() &&
 				 (mHandler != null)) {
 			 // With a null handler (after onDestroy) nothing is scheduled.
 			 mHandler.postDelayed(new Runnable() {
 	 			   
 					@Override
 					public void run() {
 						Log.v(LOG_TAG,"Checking for service shutdown.");
 						if (!mIsServiceBound && !isHttpServerRunning()) {
 							if (mServerController != null) {
 								// Enabled USB autostart keeps the service running even when
 								// unbound and idle.
 								if (!mServerController.isEnabledAutostartUSB() ) {
 									Log.i(LOG_TAG,"Shutdown the service.");
 									// The stopped broadcast goes out before stopSelf, while the
 									// application context is still used by this service.
 									onBgServiceStoppedEvent();
 									stopSelf();
 								} else {
 									Log.v(LOG_TAG,"Service is in USB autostart mode.");
 								}
 							}
 						} else {
 						   Log.v(LOG_TAG,"Service is boud or running.");
 						}
 					}
 				}, timeout);	
 		 }
 	}

	@Override
	public void onCreate() {
		super.onCreate();

		mAreServicesInitialized = false;

		mSyncDatabase = new SyncDatabase(this);
		mServiceManager = new ServiceManager(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mServerController != null) {
  			mServerController.onDestroy();
  			mServerController = null;
  		}

		if (mUsbConnectedHelper != null) {
			mUsbConnectedHelper.stop();
			mUsbConnectedHelper = null;
 		}
 		if (mBatteryStateReceiver != null) {
 			unregisterReceiver(mBatteryStateReceiver);
 			mBatteryStateReceiver = null;
		}
		if (mWifiStateChangedReceiver != null) {
			unregisterReceiver(mWifiStateChangedReceiver);
			mWifiStateChangedReceiver = null;
		}
		
		if (mExternalMediaReceiver != null) {
			unregisterReceiver(mExternalMediaReceiver);
			mExternalMediaReceiver = null;
		}	
		if (mHandler != null) {
			// shutdownService is posted to the main looper and runs after onDestroy returns; the
			// handler reference is then dropped.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					shutdownService();
				}
			});
			mHandler = null;
		}
		stopServiceManager();
		
		// The database is closed last, after the controller and service manager are shut down.
		mSyncDatabase.close();
		mSyncDatabase = null;
	}
	
	/**
	 * The reference is nulled even if it was already null, so a second call does nothing.
	 */
	private void stopServiceManager() {
		if (mServiceManager != null) {
			mServiceManager.shutdown();
		}
		mServiceManager = null;
	}

	/**
	 * Fetches the ContentProviderService from the manager and initializes it. A lookup exception,
	 * a null manager or an absent service all end in ServiceException. The flag is set only after
	 * initialize returns, so a failing initialize leaves it false and the next call tries again.
	 */
	protected void initializeServices() throws ServiceException {
		if (!mAreServicesInitialized) {

			ContentProviderService cps = null;
			if (mServiceManager != null) {
				try {
					Object service = mServiceManager.getService(ContentProviderService.class);
					if (service != null) {
						cps = (ContentProviderService) service;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new ServiceException("Failed too initialize service.", e);
				}
			}

			if (cps == null) {
				throw new ServiceException("Failed too initialize service.");
			}

			cps.initialize();
			mAreServicesInitialized = true;
		}
	}

	/**
	 * Passes false, so the stop does not request USB autostart.
	 */
	private void shutdownService() {
		/* stop REST Service */
		disablePIMServer(false);
		Log.i(LOG_TAG, "Service stopped.");
	}
	
	/**
	 * Does nothing while a server runs; otherwise the mode goes on to enablePIMServer.
	 */
	void startServer(int mode) {
		if (!isHttpServerRunning()) {
			enablePIMServer(mode);
		}
	}

	
	protected void enablePIMServer(int mode) {
		
		Log.i(LOG_TAG, "Enable PIM server.");

		// The mode travels as arg1 of MSG_TRIGGER_ACTIVATE_SERVER.
		if (mServerController != null) {
			// arg2 is unused and set to 0.
			mServerController.sendMessage(ServerController.MSG_TRIGGER_ACTIVATE_SERVER, mode,0);
		}
	}
	
	/**
	 * useUSBAutostart is sent as arg1 (1 or 0) of MSG_TRIGGER_STOP_SERVER. With no controller this only logs.
	 */
	void disablePIMServer(boolean useUSBAutostart) {
		Log.i(LOG_TAG, "Disable PIM server.");

		if (mServerController != null) {
			mServerController.sendMessage(ServerController.MSG_TRIGGER_STOP_SERVER, useUSBAutostart ? 1 : 0 ,0);
		}
		
		// This log runs right after the message is queued; the controller handles the stop later
		// on its own message queue.
		Log.i(this.getClass().getSimpleName(), "Server stopped.");
	}

	
	/**
	 * Has no null check; its only caller in this class is the handler, which first checks
	 * isHttpServerRunning, and that implies a controller exists.
	 */
	protected void restartPIMServer() {
		mServerController.sendEmptyMessage(ServerController.MSG_TRIGGER_RESTART_SERVER);
	}

	
	boolean isHttpServerRunning() {
		// False before the first onStart and after onDestroy, because the controller is null then.
		return ((mServerController != null) && !mServerController.isStopped());
	}

	
	public int getInterfaceMask() {
		// Needs a live controller; the binder's getCurrentInterfaceMask checks for one first.
		return (mServerController.getInterfaceMask());
	}
	
	
	protected void receivedBatteryChangedEvent(Context context,	Intent intent) {
		final String action = intent.getAction();
		Log.d(LOG_TAG,String.format("Received BatteryChanged Event: %s (%s)\n" ,intent.getAction(),intent.getDataString()));
		
		// Only the plug source is kept; the other extras are read just for logging, each
		// defaulting to -1 when missing.
		if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			Bundle extras = intent.getExtras();
			 int plugged = extras.getInt(BatteryManager.EXTRA_PLUGGED, -1);
		    	int health = extras.getInt(BatteryManager.EXTRA_HEALTH, -1);
		    	int icon_small = extras.getInt(BatteryManager.EXTRA_ICON_SMALL, -1);
		    	int level = extras.getInt(BatteryManager.EXTRA_LEVEL, -1);
		    	boolean present = extras.getBoolean(BatteryManager.EXTRA_PRESENT);
		    	int scale = extras.getInt(BatteryManager.EXTRA_SCALE, -1);
		    	int status = extras.getInt(BatteryManager.EXTRA_STATUS, -1);
		    	String technology = extras.getString(BatteryManager.EXTRA_TECHNOLOGY);
		    	int temperature = extras.getInt(BatteryManager.EXTRA_TEMPERATURE, -1);
		    	int voltage = extras.getInt(BatteryManager.EXTRA_VOLTAGE, -1);
		    	Log.d(LOG_TAG,String.format("updateBattery level:%d status:%d health:%d present:%s voltage:%d temperature:%d technology:%s icon:%d scale:%d",level,status,health,Boolean.toString(present),voltage,temperature,technology,icon_small,scale));		
		    	mBatteryPlugged = plugged;
		}
 	}
	
	protected void receivedWiFiStateChangedEvent(Context context, Intent intent) {
		Log.d(LOG_TAG,String.format("Received WiFiStateChanged Event: %s (%s)\n" ,intent.getAction() ,intent.getDataString()));
		if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) { 
			int state = intent.getExtras().getInt(WifiManager.EXTRA_WIFI_STATE); 

			Log.v(LOG_TAG,"WIFI_STATE_CHANGED_ACTION - state: " + state);
			
			// Only WIFI_STATE_ENABLED yields true; ENABLING and UNKNOWN fall through into default,
			// so every other state leaves the flag false.
			mIsWifiEnabled = false;
			
			switch (state) {
				case WifiManager.WIFI_STATE_DISABLING: case WifiManager.WIFI_STATE_DISABLED: 
					mIsWifiEnabled = false;
					break;
				case WifiManager.WIFI_STATE_ENABLING: case WifiManager.WIFI_STATE_UNKNOWN: 
					mIsWifiEnabled = false;
				default:
					mIsWifiEnabled = false;
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					mIsWifiEnabled = true;
					break;
			}

			// The message reports the new flag, so the controller is told of every WiFi broadcast,
			// including ones with no change.
			if (mServerController != null) {
				sendWiFiEnabledMessage();
			}
		}
	}
	
	/**
	 * Every action in either branch stops the server with the USB autostart flag set, unless the
	 * controller is already in USB autostart mode.
	 */
	private void receivedExternalMediaEvent(Intent intent) {
		final String action = intent.getAction();
		Log.w(LOG_TAG,"Recieved external media event" + action + " (" + intent.getDataString() + ")\n");
		if ((action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)||
				action.equals(Intent.ACTION_MEDIA_EJECT) ||
				action.equals(Intent.ACTION_MEDIA_REMOVED) ||
				action.equals(Intent.ACTION_MEDIA_UNMOUNTED))  && (mServerController != null)) {
			if (!mServerController.isUsbAutostartMode()) {
				disablePIMServer(true);
			}
		}
		
		if (action.equals(Intent.ACTION_MEDIA_SHARED) &&  (mServerController != null)) {
			if (!mServerController.isUsbAutostartMode()) {
				disablePIMServer(true);
			}
		}
	}
	
	public boolean isUsbPluggedIn() {
		return mUsbConnected;
	}
	
	/**
	 * Maps the raw plug value: BATTERY_PLUGGED_AC (1) or BATTERY_PLUGGED_USB (2) give true; 0, -1
	 * and any other source give false.
	 */
	public boolean isPowerPluggedIn() {
	    	boolean isPlugged = false;
	    	switch (mBatteryPlugged){
        	case BatteryManager.BATTERY_PLUGGED_AC:
        	case BatteryManager.BATTERY_PLUGGED_USB:
        		isPlugged = true;
        		break;
	        }
	  	
	    	return isPlugged;
	}

	
	public boolean isWifiEnabled() {
		return mIsWifiEnabled;
	}
	
	
	/**
	 * The message carries no data; the state it reports sits in mUsbConnected, exposed through
	 * isUsbPluggedIn.
	 */
	void sendUsbPluggedMessage() {
		if (mServerController != null) {
			Log.v(LOG_TAG,"Send USB connection changed to server controller.");
			mServerController.sendEmptyMessage(ServerController.MSG_NOTIFY_UPDATE_USB_STATE);
		}
	}
	
	/**
	 * Power state comes from mBatteryPlugged through isPowerPluggedIn.
	 */
	void sendPowerPluggedMessage() {
		if (mServerController != null) {
			Log.v(LOG_TAG,"Send power state changed to server controller.");
			mServerController.sendEmptyMessage(ServerController.MSG_NOTIFY_UPDATE_POWER_STATE);
		}
	}

	/**
	 * WiFi state comes from mIsWifiEnabled through isWifiEnabled.
	 */
	void sendWiFiEnabledMessage() {
		if (mServerController != null) {
			Log.v(LOG_TAG,"Send WiFi state changed to server controller.");
			mServerController.sendEmptyMessage(ServerController.MSG_NOTIFY_UPDATE_WIFI_STATE);
		}
	}
	
	@Override
	public void registerActivity(String activityName) {
		if (mServerController != null) {
			mServerController.registerActivity(activityName);
		}
	}


	@Override
	public void unregisterActivity(String activityName) {
		if (mServerController != null) {
			mServerController.unregisterActivity(activityName);
		}
	
	}
	
	
	 /**
	  * Each on*Event method below sends one broadcast action through sendSimpleBroadcast, with
	  * onServerConnectedEvent as the one exception.
	  */
	 public void onServerInitializeFailedEvent(){
		 sendSimpleBroadcast(getApplicationContext(), ACTION_INITIALZE_FAILED);
	 }
 	
 	public void onServerStateChangedEvent(){
		sendSimpleBroadcast(getApplicationContext(), ACTION_SERVER_STATE_CHANGED);
 	}
 	
 	public void onBgServiceStoppedEvent(){
		sendSimpleBroadcast(getApplicationContext(), ACTION_SERVICE_STOPPED);
 	}
 	
 	public void onBgServiceStartedEvent(){
		sendSimpleBroadcast(getApplicationContext(), ACTION_SERVICE_STARTED);
 	}
 	 
	/**
	 * Besides the broadcast, a stop outside USB autostart mode asks the media scanner to rescan
	 * external storage.
	 */
	public void onServerStoppedEvent(){
		sendSimpleBroadcast(getApplicationContext(), ACTION_SERVER_STOPPED);
		
		 if ((mServerController != null) && !mServerController.isUsbAutostartMode()) {
			 triggerFullSDCardScan();
		 }
	}
 	
	public void onServerStartedEvent(){
		sendSimpleBroadcast(getApplicationContext(), ACTION_SERVER_STARTED);
 	}
 	
	public void onServerRestartEvent(){
		sendSimpleBroadcast(getApplicationContext(), ACTION_SERVER_RESTART);	
 	}
 	
	public void onServerInactiveEvent(){
		sendSimpleBroadcast(getApplicationContext(), ACTION_SERVER_INACTIVE);
	}
 	
	public void onServerFailedEvent() {
		sendSimpleBroadcast(getApplicationContext(), ACTION_SERVER_FAILED);
	}

	public void onServerTimeoutEvent(){
		sendSimpleBroadcast(getApplicationContext(), ACTION_SERVER_TIMEOUT);
	}

	/**
	 * The package name goes in as a category, so only filters that list that category receive
	 * these actions.
	 */
	private static void sendSimpleBroadcast(Context appContext,String bcEvent){
		Intent intent = new Intent(bcEvent);
		intent.addCategory(appContext.getPackageName());
		appContext.sendBroadcast(intent);		
	}
	
	/**
	 * Sends no broadcast; it forwards the connection to the controller and needs one to exist.
	 * onServerConnectedStateEvent is the method that broadcasts ACTION_CLIENT_CONNECTED.
	 */
	public void onServerConnectedEvent(){
		mServerController.sendEmptyMessage(ServerController.MSG_NOTIFY_SERVER_CONNECTED);
	}

	public void onServerConnectedStateEvent() {
		sendSimpleBroadcast(getApplicationContext(), ACTION_CLIENT_CONNECTED);
	}
	
	private void triggerFullSDCardScan() {
		// send broadcast to scan directories
		String extstorage = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(extstorage) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extstorage)) {
			try {
				 File scanThis = Environment.getExternalStorageDirectory();
				 Intent i  = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + scanThis));		
				 sendBroadcast(i);
			} catch (Exception any) {
				Log.e(LOG_TAG,any.getMessage());
			}
		} 
	}
	
	
	 /**
	  * Calls from other processes run on binder threads, not the main looper. Each method returns
	  * a neutral default while no controller exists.
	  */
	 private final IBackgroundService.Stub mBinder = new IBackgroundService.Stub() {
		 
			
		@Override
		public int getCurrentInterfaceMask() throws RemoteException {
			if (mServerController == null) {
				return SERVICE_INTERFACE_NONE;
			}
			return (getInterfaceMask());
		}
			
		@Override
		public void startRestServer(int mode) throws RemoteException {
			startServer(mode);		
		}
	
		@Override
		public void stopRestServer()	throws RemoteException {
			disablePIMServer(false);
		}

		@Override
		public boolean isUsbSupported() throws RemoteException {
			boolean result = false;
			if (mServerController != null) {
				// isSupported returns an int; any nonzero value counts as supported.
				result = mServerController.isSupported(SERVICE_INTERFACE_USB) != 0;
			}
			return (result);
		}

		@Override
		public boolean isUsbAvailable() throws RemoteException {
			boolean result = false;
			if (mServerController != null) {
				result = mServerController.isAvailable(SERVICE_INTERFACE_USB);
			}
			return (result);
		}

		@Override
		public boolean isWifiSupported() throws RemoteException {
			boolean result = false;
			if (mServerController != null) {
				result = mServerController.isSupported(SERVICE_INTERFACE_WIFI) != 0;
			}
			return (result);
		}

		@Override
		public boolean isWifiAvailable() throws RemoteException {
			boolean result = false;
			if (mServerController != null) {
				result = mServerController.isAvailable(SERVICE_INTERFACE_WIFI);
			}
			return (result);
		}

		 @Override
		 public boolean isBluetoothSupported() {
			boolean result = false;
			if (mServerController != null) {
				result = mServerController.isSupported(SERVICE_INTERFACE_BLUETOOTH) != 0;
			}
			return (result);
		 }


		@Override
		public void abortSsdpScan() throws RemoteException {
			if (mServerController != null) {
				mServerController.abortScan();
			}
		}

		@Override
		public int getRestServerStatus()
				throws RemoteException {
			int result;
			
			if (mServerController != null) {
				result = mServerController.getCurrentState();
			} else {
				result = ServerController.SERVER_STATE_UNINITIALIZED;
			}
			
			return result;
		}

		@Override
		public boolean isUsingSsdp() throws RemoteException {
			boolean result = false;
			
			if (mServerController != null) {
				result = mServerController.isUsingSsdp();
			}
			
			return result;
		}

		
		@Override
		public boolean isScanningSsdp() throws RemoteException {
			boolean result = false;
			
			if (mServerController != null) {
				result = mServerController.isScanning();
			}
			
			return result;
		}


		@Override
		public int getSsdpScanTime() throws RemoteException {
			int result = 0;
			if (mServerController != null) {
				result = mServerController.getScanTime();
			}
			return result;
		}


		@Override
		public int getNetworkLostTime() throws RemoteException {
			int result = 0;
			if (mServerController != null) {
				result = mServerController.getNetworkLostTime();
			}
			return result;
		}


		@Override
		public int getServerIncativeTime() throws RemoteException {
			int result = 0;
			if (mServerController != null) {
				result = mServerController.getInactivityTime();
			}
			return result;
		}


		@Override
		public int getWaitForNetworkTime() throws RemoteException {
			int result = 0;
			if (mServerController != null) {
				result = mServerController.getWaitForNetworkTime();
			}
			return result;
		}
		
		@Override
		public int getSsdpScanTimeout() throws RemoteException {
			// The timeout getters default to Integer.MAX_VALUE while the elapsed-time getters
			// default to 0, so with no controller no timeout appears to have expired.
			int result = Integer.MAX_VALUE;
			if (mServerController != null) {
				result = mServerController.getSsdpScanTimeout();
			}
			return result;
		}


		@Override
		public int getWaitForNetworkTimeout() throws RemoteException {
			int result = Integer.MAX_VALUE;
			if (mServerController != null) {
				result = mServerController.getWaitForNetworkTimeout();
			}
			return result;
		}


		@Override
		public int getNetworkLostTimeout() throws RemoteException {
			int result = Integer.MAX_VALUE;
			if (mServerController != null) {
				result = mServerController.getNetworkLostTimeout();
			}
			return result;
		}

		@Override
		public boolean isNeroConnectEnabled() throws RemoteException {
			// Both NeroConnect checks always return true.
			return true;
		}
		
		@Override
		public boolean isNeroConnectSupported() throws RemoteException {
			return true;
		}

		@Override
		public boolean hasAvailableHardware(int id) throws RemoteException {
			boolean result = false;
			if (mServerController != null) {
				result = mServerController.hasAvailableInterface(id);
			}
			return result;
		}

		@Override
		public void enableHardware(int id, boolean enable)
				throws RemoteException {
			// Requests are dropped while no controller exists.
			if (mServerController != null) {
				if (enable) {
					mServerController.enableHardware(id);
				} else {
					mServerController.disableHardware(id);
				}
			}	
		}

		@Override
		public boolean isHardwareEnabled(int id) throws RemoteException {
			boolean result = false;
			if (mServerController != null) {
				result = mServerController.isHardwareEnabled(id);
			}
			return result;
		}
			
		@Override
		public void reconnectWiFi() {
			// Asks the system WifiManager to reassociate with the current network.
			WifiManager wifiMgr = (WifiManager) AbstractBackgroundService.this.getSystemService(Context.WIFI_SERVICE);
			wifiMgr.reassociate();
		}
		
		@Override
		public void enableScan(int interfaceType) throws RemoteException {
			if (mServerController != null) {
				mServerController.triggerScan(interfaceType);
			}	
		}
		
		@Override
		public int getLastServerFailureCode() throws RemoteException {

			if (mServerController != null) {
				final Exception serverException = mServerController.getLastServerException();

				if (serverException != null) {

					if (serverException != null) {
						if (serverException.getClass().equals(BindException.class)) {

							if (new String("The address is already in use").equals(serverException.getMessage())) {
								return ERROR_PORT_IN_USE;
							}
							return ERROR_BIND_FAILED;

						}
						return ERROR_UNKNOWN;
					}

				}
				return ERROR_NO_ERROR;
			}

			return  ERROR_NO_ERROR;
		}


		@Override
		public boolean isUsbAutostartMode() throws RemoteException {
			// False while no controller exists.
			boolean isAutostart = false;
			if (mServerController != null) {
				isAutostart = mServerController.isUsbAutostartMode();
			}
			return isAutostart;
		}
	};
}
