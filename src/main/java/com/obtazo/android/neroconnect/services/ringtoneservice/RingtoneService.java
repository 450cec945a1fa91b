package com.obtazo.android.neroconnect.services.ringtoneservice;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;
import com.obtazo.android.neroconnect.services.RPCService;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.neroconnect.services.mediaservice.MediaService;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.io.File;
import java.util.logging.Logger;

/**
 * Web service that reads and sets the device's default ringtone, notification or alarm sound.
 */
@WebService
public class RingtoneService extends RPCService
{
	private Context mContext;
	public static Logger log = Logger.getLogger(MediaService.class.getSimpleName());

	public RingtoneService(AbstractBackgroundService service)
	{
		super();
		mContext = service;
	}

	/****************** 
	 * private methods
	 *****************/
	static  String EmptyTitleSelection = "title IS NULL OR title=''";
	
	/**
	 * Update is_ringtone, is_alarm or is_notification in the MediaStore 
	 * database by ContentResolver.update() instead of MediaScanner.scanFile(). Currently only one ringtoneType could be set.
	 * 
	 * @param resolver ContentResolver which could access the MediaStore database by using content resolve <URI>
	 * @param iRingtoneType only one ringtoneType at one time
	 * @param ringtoneUri MediaStore Uri of the file to update
	 */
	static private void updateRingtonType(ContentResolver resolver, int iRingtoneType, Uri ringtoneUri)
	{
		String toSetType = null;
		ContentValues quickDirtyValues = new ContentValues();
		// Any type other than the three below leaves toSetType null, and nothing is written.
		switch (iRingtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:	  toSetType = MediaStore.Audio.Media.IS_RINGTONE; break;
			case RingtoneManager.TYPE_ALARM: 	  toSetType = MediaStore.Audio.Media.IS_ALARM; break;
			case RingtoneManager.TYPE_NOTIFICATION: toSetType = MediaStore.Audio.Media.IS_NOTIFICATION; break;
		}
		if (toSetType != null)
		{
			quickDirtyValues.put(toSetType, true);
			resolver.update(ringtoneUri, quickDirtyValues, null, null);
		}
	}


	/**
	 * Set the file as the default ringtone or notification or alarm sound, the file should be already
	 * transferred to the device in external storage, where it can be scanned by MediaScanner, maybe
	 * at any position. 
	 * This method always overwrites any previously set file into corresponding ringtone type.
	 * 
	 * @param iRingtoneType One of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM.
	 * @param sAbsPathOfFile The file must exist and be absolute in a MediaScanner scannable place.
	 * @return 'true' if the ringtone is successfully set
	 * @throws ServiceException if the file does not exist or the ringtone type is invalid
	 */
	@WebMethod
	@XmlRootElement(name="setFileToCurrentDefaultRingtoneResult", namespace="urn:android.obtazo.com:xsd")
	public boolean setFileToCurrentDefaultRingtone(
			@WebParam(name="ringtoneType", type=WebParam.Type.QUERY)  int iRingtoneType,
			@WebParam(name="absPathOfFile", type=WebParam.Type.QUERY) String sAbsPathOfFile) 
					throws ServiceException
	{
		boolean bSuccess = false;
		File fileToSet = new File(sAbsPathOfFile);
		// The file must exist, be a regular file rather than a directory, and be given as an
		// absolute path.
		if (!fileToSet.exists() || !fileToSet.isFile() || !fileToSet.isAbsolute())
			throw new ServiceException("RingontService.setFileToCurrentDefaultRingtone: the path of the ringtone file does not exist or is not absolute!");

		if (iRingtoneType != RingtoneManager.TYPE_RINGTONE && 
			iRingtoneType != RingtoneManager.TYPE_NOTIFICATION &&
			iRingtoneType != RingtoneManager.TYPE_ALARM)
		{
			throw new ServiceException("RingontService.setCurrentDefaultRingtone: the RingtoneType must be one of {1, 2, 4}!");
		}

		// Order matters: scanFile may only be called once the scanner connection is up, so this
		// blocks until onMediaScannerConnected fires.
		MyConnectionListener connectionListener = new MyConnectionListener();
		MediaScannerConnection scannerConn = new MediaScannerConnection(this.mContext, connectionListener);
		scannerConn.connect();
		connectionListener.waitForConnected();
		scannerConn.scanFile(sAbsPathOfFile, null);		// mimeType = null

		// Blocks the calling thread until onScanCompleted delivers the MediaStore Uri, at most
		// SCAN_TIMEOUT. That Uri is null if the scanner could not add the file or did not answer.
		Uri ringtoneUri = connectionListener.waitForScanResult(); // wait for getting the scanned Uri
		scannerConn.disconnect(); // disconnect as soon as possible

		// An unscanned file is only logged, and the method returns false instead of throwing.
		if (ringtoneUri == null)
			log.severe("The file \"" + sAbsPathOfFile + "\" cannot be located in the MediaStore.Audio.Media database!");
		else
		{
			ContentResolver resolver = mContext.getContentResolver();
			ContentValues quickDirtyValues = new ContentValues();
			quickDirtyValues.put(MediaStore.Audio.Media.TITLE, fileToSet.getName());
			resolver.update(ringtoneUri, quickDirtyValues, EmptyTitleSelection, null);
			// The MediaStore row is flagged for this type before it becomes the system default.
			updateRingtonType(resolver, iRingtoneType, ringtoneUri);
			RingtoneManager.setActualDefaultRingtoneUri(this.mContext, iRingtoneType, ringtoneUri);

			// Verification 
			Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this.mContext, iRingtoneType);
			// Reads the setting back, so true means the system now actually reports this Uri as
			// the default.
			bSuccess =  defaultRingtoneUri != null && defaultRingtoneUri.equals(ringtoneUri);
		}
		return bSuccess;
	}


	/**
	 * ringtoneType: The ringtone type whose default ringtone should be returned.
	 * Valid values: TYPE_ALARM, TYPE_NOTIFICATION, TYPE_RINGTONE
	 * 
	 * @return The Uri (URL or URI) of the default ringtone/notification sound/alarm
	 */
	@WebMethod
	public String getCurrentDefaultRingtone(@WebParam(name="ringtoneType", type=WebParam.Type.QUERY) int iRingtoneType) throws ServiceException
	{
		if ((iRingtoneType != RingtoneManager.TYPE_RINGTONE) &&
		    (iRingtoneType != RingtoneManager.TYPE_NOTIFICATION) &&
			(iRingtoneType != RingtoneManager.TYPE_ALARM))
			throw new ServiceException("RingontService.getCurrentDefaultRingtone: the RingtoneType must be one of {1, 2, 4}!");

		Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this.mContext, iRingtoneType);
		return ringtoneUri == null ? null : ringtoneUri.toString(); 
	}

	/**
	 * Turns the scanner's asynchronous callbacks into blocking waits. Each callback sets its flag
	 * under the same lock before notify, so a callback that arrives before the wait starts is not
	 * lost.
	 */
	class MyConnectionListener implements MediaScannerConnection.MediaScannerConnectionClient
	{
		/** The waits give up after this long (ms) without a callback. */
		static final long SCAN_TIMEOUT = 30000L;
		boolean mConnected = false;
		boolean mScanned = false;
		Uri mScannedUri = null;

		@Override
		public void onMediaScannerConnected()
		{
			synchronized (this)
			{
				this.mConnected = true;
				this.notify();
			}
		}

		public void waitForConnected()
		{
			synchronized (this)
			{
				// Skips waiting if the connection callback has already run.
				if (!mConnected)
				{
					try { this.wait(SCAN_TIMEOUT);} 
					catch (Exception e){}
				}
			}
		}

		@Override
		public void onScanCompleted(String path, Uri uri)
		{
			synchronized (this)
			{
				this.mScanned = true;
				this.mScannedUri = uri;
				this.notify();
			}
		}

		public Uri waitForScanResult()
		{
			synchronized (this)
			{
				if (!mScanned)
				{//indicate error state
					try {this.wait(SCAN_TIMEOUT);}
					catch (Exception e){mScanned = true;}
				}
				return this.mScannedUri;
			}
		}
	}

	@Override
	public void onRegister()
	{
	}

	@Override
	public void onUnregister()
	{
	}
}
