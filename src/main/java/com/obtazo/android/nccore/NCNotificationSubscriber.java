/*
 * Long-polls a notification service over HTTP GET on a background thread and turns "FSChanged"
 * events into a delayed broadcast intent. Each request carries the ETag and Last-Modified values
 * from the previous response as conditional headers. The body is read as newline-separated event
 * names. Each FSChanged event cancels any pending broadcast and posts a new one on the given
 * handler, so a burst of events produces a single broadcast. start launches the worker thread.
 * stopAsync interrupts it and aborts the in-flight request under mLockRequest, and stop
 * additionally waits for the thread to exit.
 */
package com.obtazo.android.nccore;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Acquires notifications from a backend service and sends a
 * broadcast when a file system change notification is received.
 */
public class NCNotificationSubscriber {

	
	/**
	 * Delay in milliseconds before the broadcast is sent; each new FSChanged event inside this
	 * window restarts it.
	 */
	private static final int NOTIFICATION_TRESHOLD = 800;
	private static final String NOTIFY_EVENT_FILECHANGED="FSChanged";
	private static final String _PACKAGE_NAME = NCNotificationSubscriber.class.getPackage().getName();
	
	/**
	 * Built from the package name, so the action here is
	 * "com.obtazo.android.nccore.ncnotifications_fschanged".
	 */
	public static final String INTENT_NCNOTIFICATIONS_FSCHANGED = _PACKAGE_NAME+".ncnotifications_fschanged";
	
	private static final String LOG_TAG =NCNotificationSubscriber.class.getSimpleName();
	
	private String			mServiceUrl;
	private HttpClient		mHttpClient;
	private HttpContext		mHttpContext;
	private Context			mContext;
	/**
	 * Guarded by mLockRequest; it exposes the blocking request to stopAsync on another thread so
	 * the request can be aborted.
	 */
	private HttpRequestBase	mHttpRequestCurrent=null;
	private ReentrantLock   mLockRequest = new ReentrantLock();	
	private Thread 		   	mThread;
	private Handler 		mHandler = null;	
	private Lock			mLockSendFsChange = new ReentrantLock();
	/**
	 * Guarded by mLockSendFsChange; it holds the broadcast task currently waiting in the handler,
	 * or null if none is waiting.
	 */
	private Runnable 		mTaskSendFsChange =null;
	/**
	 * Milliseconds since the epoch, where 0 means no date is known; the worker thread updates it
	 * from Last-Modified headers.
	 */
	private long 			mLastRequestDate=0;
	
	
	/** Creates a notification subscriber that
	 * repeatedly opens an HTTP GET request to the notification service at the given 
	 * url and, when a file system change is reported, sends a delayed
	 * broadcast with the action {@link #INTENT_NCNOTIFICATIONS_FSCHANGED}.
	 * 
	 * @param context	 the context for broadcasting the intents.
	 * @param mainHandler the handler used to post the delayed broadcast.
	 * @param notificationServiceUrl the url of the notification service.
	 * @param httpClient the http client for sending requests.
	 * @param httpContext the http context for opening requests.
	 */
	public NCNotificationSubscriber(Context context, 
						   			Handler mainHandler,
								    String notificationServiceUrl, 
								    HttpClient httpClient,
								    HttpContext httpContext) {
		this.mContext=context;
		this.mServiceUrl=notificationServiceUrl;
		this.mHttpClient=httpClient;
		this.mHttpContext=httpContext;
		this.mHandler=mainHandler;
	}
	
	
	/**
	 * onRun reads this value only once when it begins, so a change takes effect at the next start.
	 */
	public void setLastRequestDate(long value) {
		this.mLastRequestDate=value;
	}
	
	public long getLastRequestDate() {
		return this.mLastRequestDate;
	}
	
	/**
	 * Start response acquisition.
	 */
	public void start() {
		// stopAsync does not wait, so the old thread may still be finishing when the new one
		// starts.
		if (mThread!=null) {
			stopAsync();
		}
		
		mThread = new Thread(new Runnable() {
			public void run() {
				onRun();
			}
		});
		
		mThread.setName("NotificationSubscriber");
		mThread.start();
	}
	
	private void onRun() {
		String lastHttpResponseEtag = null;
		
		String lastRequestDate=null;
		
		// Without a stored date, the first request asks only for changes since one second before
		// now.
		if(mLastRequestDate!=0) {
			Date date=new Date(mLastRequestDate);
			lastRequestDate=DateUtils.formatDate(date, "EEE, dd MMM yyyy HH:mm:ss zzz");
		} else {
			Date date=new Date(System.currentTimeMillis()-1000);
			lastRequestDate=DateUtils.formatDate(date, "EEE, dd MMM yyyy HH:mm:ss zzz");
		}
		
		// Loops until the interrupt flag is seen between requests; Thread.interrupted also clears
		// the flag.
		while(!Thread.interrupted()) {
			HttpGet request = null;
			
			try {
				request = new HttpGet(mServiceUrl);
				
				if (!TextUtils.isEmpty(lastRequestDate)) {
					request.addHeader("If-Modified-Since", lastRequestDate);
				}
				
				if (!TextUtils.isEmpty(lastHttpResponseEtag)) {
					request.addHeader("If-None-Match", lastHttpResponseEtag);
				}
				
				// The request is published before execute blocks, so stopAsync can abort it.
				mLockRequest.lock();
				try { 
					mHttpRequestCurrent=request;
				} finally {
					mLockRequest.unlock();
				}
				
				Log.v(LOG_TAG, "Connect to notifications service "+mServiceUrl);
				HttpResponse response = mHttpClient.execute(request,
															mHttpContext);
				
				mLockRequest.lock();
				try { 
					mHttpRequestCurrent=null;
				} finally {
					mLockRequest.unlock();
				}
				
				// The ETag is reset to null when absent, so a stale tag is never sent with the
				// next request.
				if (response.containsHeader("ETag")) {
					lastHttpResponseEtag=
						response.getLastHeader("ETag").getValue();
				} else {
					lastHttpResponseEtag = null;
				}
				
				// The header is echoed back as If-Modified-Since exactly as received. Its parsed
				// value is also stored so a later start resumes from that point.
				if (response.containsHeader("Last-Modified")) {
					lastRequestDate=
						response.getLastHeader("Last-Modified").getValue();
					
					if (!TextUtils.isEmpty(lastRequestDate)) {
						Date dateLast=NCUtils.parseDate(lastRequestDate);
						
						if (dateLast!=null) {
							mLastRequestDate=dateLast.getTime();
						}
					}
					
				} else {
					lastRequestDate = null;
				}
				
				HttpEntity entity=response.getEntity();
				
				if (entity!=null) {
					// UTF-8 is the fallback when the entity declares no charset.
					String contentCharset="UTF-8";
					
					if (EntityUtils.getContentCharSet(entity)!=null) {
						contentCharset=EntityUtils.getContentCharSet(entity);
					}
					
					InputStream instream=entity.getContent();
					String responseRaw = readStreamToString(instream, contentCharset);
					
					if (!TextUtils.isEmpty(responseRaw)) {
						
						Log.v(LOG_TAG, "received response: "+responseRaw);
						
						// The set removes duplicates, and trim strips any trailing "\r". For
						// example, "FSChanged\r\nFSChanged" schedules only one broadcast.
						HashSet<String> receivedNotifications = 
								new HashSet<String>(2);
						
						TextUtils.SimpleStringSplitter
						splitter=
						new TextUtils.SimpleStringSplitter('\n');
						splitter.setString(responseRaw);
						for(String line:splitter) {
							receivedNotifications.add(line.trim());
						}
						
						for(String notificationName: receivedNotifications) {
							if (TextUtils.equals(notificationName, 
												 NOTIFY_EVENT_FILECHANGED)) {
								// coalesce bursts of change events into one delayed broadcast
								mLockSendFsChange.lock();
								try {
									// Replacing the pending task restarts the delay: events at 0
									// ms and 500 ms produce one broadcast at about 1300 ms.
									if (mTaskSendFsChange!=null) {
										mHandler.removeCallbacks(mTaskSendFsChange);
										mTaskSendFsChange=null;
									}
									mTaskSendFsChange=new SendFsChange();
									mHandler.postDelayed(mTaskSendFsChange , NOTIFICATION_TRESHOLD);
								} finally {
									mLockSendFsChange.unlock();
								}
							}
						}
						
					}
				}
			} catch (ClientProtocolException e) {
				Log.e(LOG_TAG, "Could not communicate with notifications service", e);
			} catch (SocketTimeoutException e) {
				// A timeout is treated as "nothing new", and the loop sends the next request
				// immediately.
				Log.i(LOG_TAG, "No new notification available: " + e);
			} catch (IOException e) {
				Log.e(LOG_TAG, "Could not communicate with notifications service", e);
			} catch (NullPointerException e) {
				Log.e(LOG_TAG, "Could not communicate with notifications service", e);
			} finally {
					// The request is aborted in every outcome, which releases the connection
					// before the next poll.
					if(request != null) {
						request.abort();
					}
			}
		}
	}
	
	private static String readStreamToString(InputStream instream, 
											 String streamEnc) {
        String result=null;
        
        // A null result is treated by the caller's isEmpty check as no content.
        if (instream==null) {
        	return result;
        }
        
    	if (TextUtils.isEmpty(streamEnc)) {
    		streamEnc="UTF-8";
    	}
    	
		try {
			char[] buffer = new char[1024];
			StringBuilder out = new StringBuilder();
			
	    	Reader stream_reader = new InputStreamReader(instream,streamEnc);
			
			// Only a return of -1 ends the loop; a read of 0 simply repeats.
			while(true) {
				int read = stream_reader.read(buffer, 0, buffer.length);
				
				if(read > 0) {
					out.append(buffer, 0, read);
				}
				
				if(read < 0) {
					break;
				}
			}
			
			result=out.toString();
			
		} catch(UnsupportedEncodingException e) {
			Log.e(LOG_TAG, "Could not read notification content", e);
		} catch (IOException e) {
			Log.e(LOG_TAG, "Could not read notification content", e);
		} finally  {
			// The stream is closed even when reading fails; in that case result stays null.
			try {
				instream.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, "Could not close notification content stream", e);
			}
		}
		
		return result;
	}
	
	/**
	 * Stop response acquisition and wait for the thread to finish.
	 */
	public void stop() {
		
		if (mThread!=null) {
			stopAsync();
			try {
				// Blocks the caller until onRun returns.
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Interrupts thread for stop response acquisition, but 
	 * does not wait for the thread to finish.
	 */
	public void stopAsync() {
		if (mThread!=null) {
			Log.v(LOG_TAG, "Trigger thread interrupt");
			// An interrupt alone does not unblock execute, so the current request is also aborted.
			mThread.interrupt();
			mLockRequest.lock();
			try {
				if (mHttpRequestCurrent!=null) {
					mHttpRequestCurrent.abort();
				}
			} finally {
				mLockRequest.unlock();
			}
		}
	}
	
	/**
	 * Runs on the handler's thread and sends the broadcast.
	 */
	private class SendFsChange implements Runnable {
		
		public void run() {
			mLockSendFsChange.lock();
			try {
					Intent intentSend = 
						new Intent(INTENT_NCNOTIFICATIONS_FSCHANGED);
					mContext.sendBroadcast(intentSend);     
					// The field is cleared only if no newer task has replaced this one; the lock
					// keeps this check atomic with the worker's replacement.
					if (mTaskSendFsChange==this) mTaskSendFsChange=null;
				} finally {
					mLockSendFsChange.unlock();
				}
		}
		
	}
	
}
