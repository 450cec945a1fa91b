/*
 * Exposes phone, wallpaper and connection-status operations as web methods that run on the device,
 * using the background service that constructs it. Call and dial both turn a number into a "tel:"
 * URI and start an activity. The wallpaper methods delegate to WallpaperSupport. The status
 * methods either signal the background service or report device identity and storage state. Every
 * failure from an Android call is rethrown as a ServiceException that keeps the original as its
 * cause.
 */
package com.obtazo.android.neroconnect.services.diverseservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;
import com.obtazo.android.neroconnect.backgroundservice.ServerController;
import com.obtazo.android.neroconnect.services.RPCService;
import com.obtazo.android.neroconnect.services.RootDeviceInfo;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.io.InputStream;
import java.util.logging.Logger;

@WebService
public class DiverseService extends RPCService
{
    public static Logger log = Logger.getLogger(DiverseService.class.getSimpleName());

	private Context mContext;
	private AbstractBackgroundService mBackgroundService;
	private RootDeviceInfo mRootDeviceInfo;
	
	/**
	 * The device info is read once here and cached, so keepAlive and keepAliveEx report the
	 * identity as it was at construction, while getRootDeviceInfo reads it again on each call.
	 */
	public DiverseService(AbstractBackgroundService backgroundService)
	{
		mBackgroundService = backgroundService;
		// The background service doubles as the Context for preferences, intents and wallpaper
		// access.
		mContext = backgroundService;
		
	    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	    mRootDeviceInfo = ServerController.getCurrentDeviceInfo(mContext, sharedPrefs);
	}
	
	@Override
	public void onRegister()
	{
	}
	
	@Override
	public void onUnregister()
	{
	}

	/**
	 * Phone call numbers
	 */
	
	@WebMethod(method=WebMethod.Method.POST)
	public void call(@WebParam(name="number") String number)
			throws ServiceException
	{
		try
        {
            String uriString = "tel:" + number;
            Uri numberUri = Uri.parse(uriString);
            Intent myIntent = new Intent(Intent.ACTION_CALL, numberUri);
            // Android requires this flag when the Context starting the activity is not an
            // Activity.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(myIntent);
        }
        catch (Exception e)
        {
            // Only the localized message is forwarded as the text, and the cause keeps the full
            // exception.
            throw new ServiceException(e.getLocalizedMessage(), e);
        }
	}
	
	@WebMethod(method=WebMethod.Method.POST)
	public void dial(@WebParam(name="number") String number)
			throws ServiceException
	{
		try
        {
            String uriString = "tel:" + number;
            Uri numberUri = Uri.parse(uriString);
            Intent myIntent = new Intent(Intent.ACTION_DIAL, numberUri);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(myIntent);
        }
        catch (Exception e)
        {
            throw new ServiceException(e.getLocalizedMessage(), e);
        }
	}
	
	
	/**
	 * Get and set wall paper...
	 */

	@WebMethod()
	public InputStream getWallpaper()
		throws ServiceException
	{
        try
        {
            // The returned stream reads a cache file written by WallpaperSupport, and the caller
            // is responsible for closing it.
            return WallpaperSupport.getWallpaper(mContext);
        }
        catch (Exception e)
        {
            throw new ServiceException(e.getLocalizedMessage(), e);
        }
	}
	
	@WebMethod(method=WebMethod.Method.POST)
	public void setWallpaper(
			@WebParam(name="body", type = WebParam.Type.BODY) InputStream inputStream)
		throws ServiceException
	{
        try
        {
            // WallpaperSupport.setWallpaper prints any IOException instead of throwing it, so this
            // catch only sees unchecked exceptions.
            WallpaperSupport.setWallpaper(mContext, inputStream);
        }
        catch (Exception e)
        {
        	throw new ServiceException(e.getLocalizedMessage(), e);
        }
	}
	
	@WebMethod(method=WebMethod.Method.POST, readOnly=true, comment="Get this to enshure the service stays alive.")
	public void alive()
	{
		// The alive and connect methods have the same effect on the background service.
		connect();
	}
	
	@WebMethod(method=WebMethod.Method.POST, readOnly=true, comment="Call this to notify the server about a new client.")
	public void connect()
	{
		mBackgroundService.onServerConnectedEvent();
	}
	
	@WebMethod(method=WebMethod.Method.POST, readOnly=true, comment="Call this to force the server to restart and wait for a new client.")
	public void requestRestart()
	{
		Handler handler = mBackgroundService.getHandler();
		// When the background service has no handler, the restart request is silently dropped.
		if (null != handler)
			handler.sendEmptyMessage(AbstractBackgroundService.MSG_SERVER_REQUEST_RESTART);
	}
	
	@WebMethod(method=WebMethod.Method.GET, readOnly=true)
	public String keepAlive()
	{
		// Returns the uuid cached in the constructor.
		return mRootDeviceInfo.uuid;
	}
	
	@WebMethod(readOnly=true)
	public DeviceStatus keepAliveEx()
	{
		// Copies the cached uuid into the shared status object before each report.
		if (mRootDeviceInfo!= null && s_deviceStatus.uuid != mRootDeviceInfo.uuid)
			s_deviceStatus.uuid = mRootDeviceInfo.uuid;
		
		String sdCardState = Environment.getExternalStorageState();
		// This is true only for MEDIA_MOUNTED, so a card mounted read-only
		// (MEDIA_MOUNTED_READ_ONLY) is reported as false.
		s_deviceStatus.sdCardMounted = sdCardState.equals(Environment.MEDIA_MOUNTED);
		return s_deviceStatus;
	}
	
	@WebMethod(readOnly=true)
	public RootDeviceInfo getRootDeviceInfo()
	{
	    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	    return ServerController.getCurrentDeviceInfo(mContext, sharedPrefs);
	}
	
	/**
	 * A single static instance is shared by every DiverseService and mutated on each keepAliveEx
	 * call, and the same object is returned each time.
	 */
	private static DeviceStatus s_deviceStatus = new DeviceStatus();
	
	@XmlRootElement(name="DeviceStatus", namespace="urn:android.obtazo.com:xsd")
	public static class DeviceStatus
	{
		@XmlElement
		public Boolean sdCardMounted = null;
		@XmlElement
		public String uuid = null;
	}
}
