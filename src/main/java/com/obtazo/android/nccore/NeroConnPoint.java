/*
 * Runs one worker thread that logs in to a registrar and then loops while running: it adds this
 * device once per registrar user, re-registers it, lists devices for the device manager, and waits
 * on this object's monitor for the interval the registrar returned or until woken. From a device
 * list it picks this device's notification service and polls it on an executor, and each new
 * request id in a reply starts a NeroConnSession. miState moves from stopped to running in start,
 * to stopping in stop or when the loop ends, and back to stopped at the end of run. stop wakes the
 * worker and aborts pending HTTP requests and sessions, and waitForStopping joins the thread.
 * Listeners are copied under the lock and told of login, start, logout and termination.
 */
package com.obtazo.android.nccore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.obtazo.android.common.LogHelper;
import com.obtazo.android.nccore.ncmsgs.MyNeroDataUser;
import com.obtazo.android.nccore.ncmsgs.MyNeroDeviceSpec;
import com.obtazo.android.nccore.ncmsgs.MyNeroRoute;
import com.obtazo.android.nccore.ncmsgs.MyNeroServiceSpec;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.AbortableHttpRequest;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * A background thread is established for performing the registration and synchronization of
 * devices periodically.
 */
public class NeroConnPoint implements Runnable, INCNetwork, INCRegistrar {
	// key prefix for storing the added device ID in the shared preferences
	private static final String KEY_ADDEDDEVICEID = "adi";

	/**
	 * Header read from each notification reply; its value is the request id that startSession uses
	 * to key sessions.
	 */
	protected static final String NC_REQUESTIDHEADER = "X-NC-ProxyRequestID";
	public static final int SERVICE_NOTIFCATION = 1;
	public static final int SERVICE_PROXYTUNNELING = 2;

	private static final String LOG_TAG = NeroConnPoint.class.getSimpleName();

	/**
	 * start acts only in the stopped state and stop only in the running state, so a running point
	 * must be stopped and reach the stopped state before it can be started again.
	 */
	private static final int STATE_RUNNING = 1;
	private static final int STATE_STOPPING = 2;
	private static final int STATE_STOPPED = 3;

	/**
	 * Shared by every notification poll in receiveNotifications, while registrar requests through
	 * sendRequestImpl use the per-start mHttpContext instead.
	 */
	private static HttpContext notifyHttpContext;
	static {
		notifyHttpContext = new BasicHttpContext();
		notifyHttpContext.setAttribute(CoreConnectionPNames.SO_TIMEOUT, 60000);
		notifyHttpContext.setAttribute(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
	}

	private Context mCtx;

	private String msRegistrarUsername = "";

	// synchronize related data
	private int miState = STATE_STOPPED;
	/**
	 * Zero means no failure. run keeps the first nonzero reason, sendRequestImpl may set it from
	 * any thread on an I/O failure, and the final value is passed to listeners.
	 */
	private int miTerminationReason = 0;
	private Thread mWorkerThread = null;
	/**
	 * Guarded by this. Callers iterate only over copies, so listener callbacks run outside the
	 * lock and may add or remove listeners.
	 */
	private HashSet<INeroConnPointListener> mListeners = new HashSet<INeroConnPointListener>();
	/**
	 * When null, fireTerminated calls the listeners directly on the worker thread.
	 */
	private Handler mListenerHandler = null;
	/**
	 * Every request in flight through sendRequest or receiveNotifications, kept so that stop can
	 * abort calls that are blocked.
	 */
	private Set<AbortableHttpRequest> pendingRequests = new HashSet<AbortableHttpRequest>();

	// thread specific data
	private HttpClient mHttpClient = null;
	private HttpContext mHttpContext = null;
	private RegistrarClient mRegistrarClient = null;
	private DocumentBuilderFactory mDocumentFactory = null;
	private Set<NeroConnSession> mSessions = new HashSet<NeroConnSession>();
	/**
	 * Request ids that a session already holds. startSession skips any id in here, and
	 * sessionTerminted drops the ids of a finished session.
	 */
	private HashSet<String> pendingNotifications = new HashSet<String>();
	/**
	 * True until the registrar accepts addDevice. start sets it from the id stored in shared
	 * preferences.
	 */
	private boolean mbShouldAddDevice = false;
	/**
	 * Set by forceDeviceUpdateBroadcast and cleared by the next loop pass once the known devices
	 * are replayed.
	 */
	private boolean mForceDeviceUpdateBoradcast;
	private String msDeviceName;
	private String msDeviceID;
	/**
	 * Closed by stop if set.
	 */
	private Socket mFinalTunnelSocket = null;
	private MyNeroDeviceSpec mDeviceSpec = null;
	private ExecutorService mExecutor = null;
	private String msPIMServerAddr;
	private int miPIMServerPort;
	/**
	 * Null until listenForRequests finds the notification service. Once set, later calls return at
	 * once, so each start gets at most one poller.
	 */
	private String msNotificationUrl;

	/**
	 * Most recent device list, replayed when a broadcast is forced and cleared when the worker
	 * ends.
	 */
	private MyNeroDeviceSpec[] mKnownDevices;

	private DefaultNCDeviceManager mDevicesManager = null;

	// a pure client only provides the INCRegistrar interface
	private boolean mbPureClient = false;

	/**
	 * @param sDeviceID the NeroDevice id.
	 * @param listenerHandler the handler on which listeners are notified of termination, or null.
	 * @param bPureClient if true, this is a pure client which provides the INCRegistrar interface
	 * only.
	 */
	public NeroConnPoint(Context ctx, String sDeviceID, int iPIMServerPort,
			Handler listenerHandler, boolean bPureClient) {
		mCtx = ctx;
		this.mListenerHandler = listenerHandler;
		msDeviceID = sDeviceID;
		mDocumentFactory = DocumentBuilderFactory.newInstance();
		mDocumentFactory.setValidating(false);
		mDocumentFactory.setNamespaceAware(true);
		mDevicesManager = new DefaultNCDeviceManager(sDeviceID);
		mbPureClient = bPureClient;
		miPIMServerPort = iPIMServerPort;
	}

	public synchronized void start(
			String sPIMServerAddr,
			HttpClient httpClient,
			HttpContext httpContext,
			String sDeviceName,
			String sRegistrarHost,
			int iRegistrarPort,
			boolean bUsingSSL,
			String sRegistrarUsername,
			String sRegistrarPassword,
			String sAuthRealm,
			int servicesPolicy) {
		// Calls made while running or stopping are ignored, so a restart needs stop followed by
		// waitForStopping.
		if(miState == STATE_STOPPED) {
			msDeviceName = sDeviceName;
			mDevicesManager.reset();
			mHttpClient = httpClient;
			mHttpContext = httpContext;
			msRegistrarUsername = sRegistrarUsername;
			pendingNotifications.clear();
			msPIMServerAddr = sPIMServerAddr;
			msNotificationUrl = null;
			// A new pool is created on each start because run shuts the previous one down with
			// shutdownNow.
			mExecutor = Executors.newCachedThreadPool();
			miState = STATE_RUNNING;
			mDeviceSpec = new MyNeroDeviceSpec();
			mDeviceSpec.id = msDeviceID;
			mDeviceSpec.name = msDeviceName;
			mDeviceSpec.deviceType = "androidphone";
			// With a null address the spec is sent with no routes.
			if(sPIMServerAddr != null) {
				MyNeroRoute route = new MyNeroRoute();
				mDeviceSpec.routes = new ArrayList<MyNeroRoute>();
				// The single route is the PIM server's plain HTTP port with a hop count of 1.
				route.uri = "http://" + sPIMServerAddr + ":" + miPIMServerPort;
				route.hopCount = 1;
				mDeviceSpec.routes.add(route);
			}
			// The key is the prefix plus the registrar username, for example "adi" + "u1". The add
			// step is skipped only when this device id was stored under that same user, so a
			// different user or a new device id triggers addDevice.
			SharedPreferences pref = mCtx.getSharedPreferences(
					NeroConnPoint.class.getName(), Context.MODE_PRIVATE);
			String sRegistrarDeviceID = pref.getString(
					KEY_ADDEDDEVICEID + sRegistrarUsername, "");
			mbShouldAddDevice = !sRegistrarDeviceID.equals(msDeviceID);
			mRegistrarClient = new RegistrarClient(
					sRegistrarHost,
					iRegistrarPort,
					bUsingSSL,
					mDeviceSpec,
					sRegistrarUsername,
					sRegistrarPassword,
					this);
			mWorkerThread = new Thread(this);
			// Thread.start throws IllegalThreadStateException, an IllegalArgumentException, in
			// which case the state is reset so a later start can proceed, and the exception is
			// rethrown.
			try {
				mWorkerThread.start();
			} catch (IllegalArgumentException ignore) {
				miState = STATE_STOPPED;
				throw ignore;
			}
		}
	}

	public void stop() {
		synchronized (this) {
			if(miState == STATE_RUNNING) {
				// The state changes first so that every loop checking miState exits. notifyAll
				// wakes the worker from wait(iTimeout), and the aborts unblock polls and registrar
				// calls.
				miState = STATE_STOPPING;
				this.notifyAll();
				this.terminateUrlConns();
				// Iterates over a copy so the set can change while the sessions are being stopped.
				for (NeroConnSession session : new HashSet<NeroConnSession>(mSessions)) {
					session.stop();
				}
				pendingNotifications.clear();
				if (mFinalTunnelSocket != null) {
					try {
						mFinalTunnelSocket.close();
					} catch (Exception ignore) {
					}
				}
			}
		}
	}

	public void waitForStopping() {
		Thread worker = null;
		synchronized (this) {
			// Only a stopping point is joined; if stop was never called, the method returns at
			// once.
			if(miState == STATE_STOPPING) {
				worker = mWorkerThread;
			} 
		}
		try {
			if(worker != null && worker.isAlive()) {
				worker.join();
			}
		} catch(Exception ignore) {
			Log.e(LOG_TAG, ignore.getMessage());
		}
		Log.d(LOG_TAG, "Thread has stopped.");
	}

	public void initRequest(HttpRequest msg) {
		// Added to every registrar and notification request before it is executed.
		msg.setHeader("Connection", "keep-alive");
	}

	public synchronized void addListener(INeroConnPointListener listener) {
		mListeners.add(listener);
	}

	public synchronized void removeListener(INeroConnPointListener listener) {
		mListeners.remove(listener);
	}

	protected void fireTerminated(int iReason) {
		if(mListenerHandler == null) {
			fireTerminatedImpl(iReason);
		} else {
			// The reason is captured in the runnable, so the value passed to listeners is the one
			// at termination time even though the post runs later.
			class TerminatedRunnable implements Runnable {
				private int miReason;
				public TerminatedRunnable(int iReason) {
					miReason = iReason;
				}
				public void run() {
					fireTerminatedImpl(miReason);
				};
			}
			mListenerHandler.post(new TerminatedRunnable(iReason));
		}
	}

	protected void fireTerminatedImpl(int iReason) {
		// A snapshot taken under the lock lets listener callbacks run without holding it.
		HashSet<INeroConnPointListener> listeners = new HashSet<INeroConnPointListener>();
		synchronized (this) {
			listeners.addAll(mListeners);
		}
		for(INeroConnPointListener listener : listeners) {
			listener.terminated(iReason);
		}
	}

	private int login() {
		// Returns 0 on success or when there is no HTTP client, REASON_USER_REGISTRATION_FAILURE
		// when the registrar returns no user, and REASON_INTERNAL_ERROR on any exception.
		int result = 0;
		HashSet<INeroConnPointListener> listeners = new HashSet<INeroConnPointListener>();
		if (mHttpClient != null) {
			Log.e(LOG_TAG,
					"thread-id: "
							+ String.valueOf(Thread.currentThread().getId())
							+ " registering");
			try {
				MyNeroDataUser dataUser = mRegistrarClient.login();
				if (dataUser == null) {
					Log.e(LOG_TAG, "failed to log in the user!");
					result = INeroConnPointListener.REASON_USER_REGISTRATION_FAILURE;
				} else {
					synchronized (this) {
						listeners.clear();
						listeners.addAll(mListeners);
					}
					for (INeroConnPointListener listener : listeners) {
						listener.onLogin(dataUser);
					}
				}
			} catch (Exception any) {
				Log.e(LOG_TAG, "NeroConnPoint.login()", any);
				any.printStackTrace();
				result = INeroConnPointListener.REASON_INTERNAL_ERROR;
			}
		}
		return result;
	}
	
	private int logout() {
		int result = 0;
		// The device is unregistered before logging out. An exception from either call skips
		// onLogout and yields REASON_INTERNAL_ERROR.
		try {
			mRegistrarClient.unregisterDevice();
			mRegistrarClient.logout();
			
			HashSet<INeroConnPointListener> listeners = new HashSet<INeroConnPointListener>();
			synchronized (this) {
				listeners.addAll(mListeners);
			}
			for(INeroConnPointListener listener : listeners) {
				listener.onLogout();
			}
		} catch (Exception any) {
			Log.e(LOG_TAG, "NeroConnPoint.logout()", any);
			any.printStackTrace();
			result = INeroConnPointListener.REASON_INTERNAL_ERROR;
		}
		return result;
	}

	@Override
	public void run() {
		HashSet<INeroConnPointListener> listeners = new HashSet<INeroConnPointListener>();
		miTerminationReason = 0;
		if (mHttpClient != null) {
			try {
				int resultLogin = login();
				// A connect error that sendRequestImpl recorded during login takes priority over
				// login's own result.
				if (miTerminationReason == 0)
					miTerminationReason = resultLogin;

				if (miTerminationReason == 0) {
					while (miState == STATE_RUNNING) {
						// By default the list is refreshed unless the device still has to be
						// added, and the pass waits 5000 ms.
						boolean bUpdateDeviceList = !mbShouldAddDevice;
						int iTimeout = 5000;
						LogHelper.logSimplePos(Log.DEBUG, LOG_TAG, 0);

						if(mForceDeviceUpdateBoradcast) {
							if (mKnownDevices != null) {
								mDevicesManager
										.forceDeviceUpdateBroadcast(mKnownDevices);
							}
							mForceDeviceUpdateBoradcast = false;
						}

						LogHelper.logSimplePos(Log.DEBUG, LOG_TAG, 0);
						// A pure client skips adding and registering and lists the devices on
						// every pass.
						if(!mbPureClient) {
							if (mbShouldAddDevice) {
								LogHelper.logSimplePos(Log.DEBUG, LOG_TAG, 0);
								Log.i(LOG_TAG, "Trying to add the device");
								String[] usts = mRegistrarClient.addDevice();
								// A non-null result means the device was added; storing the id
								// means the next start under this user skips the add step.
								if (usts != null) {
									mbShouldAddDevice = false;
									bUpdateDeviceList = true;

									SharedPreferences pref = mCtx
											.getSharedPreferences(
													NeroConnPoint.class
															.getName(),
													Context.MODE_PRIVATE);
									pref.edit()
											.putString(
													KEY_ADDEDDEVICEID
															+ msRegistrarUsername,
													msDeviceID).commit();
								}
							}

							LogHelper.logSimplePos(Log.DEBUG, LOG_TAG, 0);
							if (!mbShouldAddDevice) {
								LogHelper.logSimplePos(Log.DEBUG, LOG_TAG, 0);
								// The return value is the wait in ms. For example, 30000 lists the
								// devices and then waits 30 s, while 0 or less is treated as a
								// failure that skips the list and retries after 3000 ms.
								iTimeout = mRegistrarClient.registerDevice();
								if (iTimeout <= 0) {
									// could be a communication failure
									iTimeout = 3000;
									bUpdateDeviceList = false;
								} else {
									bUpdateDeviceList = true;
								}
							}
						} else {
							bUpdateDeviceList = true;
						}

						LogHelper.logSimplePos(Log.DEBUG, LOG_TAG, 0);
						if (bUpdateDeviceList) {
							LogHelper.logSimplePos(Log.DEBUG, LOG_TAG, 0);
							MyNeroDeviceSpec[] devices = mRegistrarClient.listDevices();
							mDevicesManager.fullUpdateDevices(devices);
							mKnownDevices = devices;
							// Only the first list that contains this device's notification service
							// starts polling.
							listenForRequests(devices);
						}

						// started() fires on every pass while no failure is recorded, not only on
						// the first pass.
						if (miTerminationReason == 0) {
							synchronized (this) {
								listeners.clear();
								listeners.addAll(mListeners);
							}
							LogHelper.logSimplePos(Log.DEBUG, LOG_TAG, 0);
							for (INeroConnPointListener listener : listeners) {
								listener.started();
							}
						}

						LogHelper.logSimplePos(Log.DEBUG, LOG_TAG, 0);
						// If a broadcast was requested during this pass, the wait is skipped so
						// the next pass handles it at once. Checking the state under the lock
						// means a stop made between the loop test and the wait still prevents the
						// wait.
						if (!mForceDeviceUpdateBoradcast) {
							synchronized (this) {
								if (miState == STATE_RUNNING) {
									this.wait(iTimeout);
								}
							}
						}
					}

					// Reached only after the state has left running; logout's result replaces any
					// earlier reason.
					miTerminationReason = logout();
				}
			} catch (Exception any) {
				Log.e(LOG_TAG, "NeroConnPoint.run()", any);
				any.printStackTrace();
				if (miTerminationReason == 0)
					miTerminationReason = INeroConnPointListener.REASON_INTERNAL_ERROR;
			}
			synchronized (this) {
				// After an exception the state may still be running, so it is moved to stopping
				// before being finalized below.
				if (miState == STATE_RUNNING) {
					miState = STATE_STOPPING;
				}
				mKnownDevices = null;
			}
		}
		// Also reached when there is no HTTP client. shutdownNow interrupts the poller's sleep and
		// any other executor tasks.
		synchronized (this) {
			miState = STATE_STOPPED;
			mWorkerThread = null;
			mExecutor.shutdownNow();
		}
		
		// Called outside the lock so listeners may call back into this object.
		fireTerminated(miTerminationReason);
	}

	/**
	 * The registrar lists this device too, with the notification service where it tells of PCs'
	 * requests waiting in the tunnel; it is polled once per start.
	 */
	private void listenForRequests(MyNeroDeviceSpec[] devices) {
		// A null list or an already started poller ends the search.
		if (devices == null || msNotificationUrl != null) {
			return;
		}
		for (MyNeroDeviceSpec device : devices) {
			// Only this device's own entry is searched, and only for a service of the notification
			// type.
			if (msDeviceID.equals(device.id) && device.services != null) {
				for (MyNeroServiceSpec service : device.services) {
					if (MyNeroServiceSpec.SERVICETYPE_NOTIFICATION.equals(service.serviceType)) {
						final String sUrl = msNotificationUrl = NCUtils.getServiceUrl(device, service);
						mExecutor.submit(new Runnable() {
							public void run() {
								receiveNotifications(sUrl);
							}
						});
						return;
					}
				}
			}
		}
	}

	/**
	 * Each reply carrying a request id that no session holds yet starts a tunnel session on the
	 * same URL for it.
	 */
	private void receiveNotifications(String sUrl) {
		// Each GET blocks until a reply arrives or the request fails. The state is rechecked under
		// the lock before registering the request, so stop's abort sweep cannot miss a request
		// added after it.
		while (miState == STATE_RUNNING) {
			HttpGet request = new HttpGet(sUrl);
			initRequest(request);
			synchronized (this) {
				if (miState != STATE_RUNNING) {
					break;
				}
				pendingRequests.add(request);
			}
			try {
				HttpResponse resp = mHttpClient.execute(request, notifyHttpContext);
				Header header = resp.getFirstHeader(NC_REQUESTIDHEADER);
				// The body is consumed before the status check so the connection is released even
				// for error replies.
				if (resp.getEntity() != null) {
					resp.getEntity().consumeContent();
				}
				// Any non-2xx status is handled like an I/O failure. For example, 503 / 100 = 5,
				// which leads to an abort, a 3 s sleep and a retry.
				if (resp.getStatusLine().getStatusCode() / 100 != 2) {
					throw new IOException(resp.getStatusLine().toString());
				}
				if (header != null) {
					startSession(sUrl, header.getValue());
				}
			} catch (IOException e) {
				request.abort();
				if (miState == STATE_RUNNING) {
					Log.e(LOG_TAG, "Failed to receive notifications", e);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException stopped) {
						// An interrupt, such as the one from shutdownNow, ends the poller.
						break;
					}
				}
			} finally {
				synchronized (this) {
					pendingRequests.remove(request);
				}
			}
		}
	}

	private synchronized void startSession(String sUrl, String sRequestId) {
		// A duplicate or already handled id is ignored. The id is recorded before the session
		// starts, so a repeated notification cannot start a second session for it.
		if (miState == STATE_RUNNING && !pendingNotifications.contains(sRequestId)) {
			addRequestId(sRequestId);
			NeroConnSession session = new NeroConnSession(mExecutor, msPIMServerAddr,
					miPIMServerPort, sUrl, sRequestId, this, mHttpClient);
			mSessions.add(session);
			session.start();
		}
	}

	protected synchronized void sessionTerminted(NeroConnSession session) {
		pendingNotifications.removeAll(session.getRequestIDs());
		mSessions.remove(session);
	}

	protected synchronized void addRequestId(String requestId) {
		pendingNotifications.add(requestId);
	}

	private void terminateUrlConns() {
		// Called by stop while it holds the lock, and a failure to abort one request does not stop
		// the rest from being aborted.
		for(AbortableHttpRequest req : pendingRequests) {
			try {
				req.abort();
			} catch(Exception any) {
				any.printStackTrace();
			}
		}
	}

	@Override
	public HttpResponse sendRequest(HttpRequestBase request) {
		HttpClient client;
		// The client is read under the lock and tracked in pendingRequests while the request runs,
		// so stop can abort it. Returns null when there is no client or the request fails.
		synchronized(this) {
			client = mHttpClient;
		}
		HttpResponse resp = null;
		if(client != null) {
			synchronized(this) {
				pendingRequests.add(request);
			}
			resp = sendRequestImpl(client, request);
			synchronized(this) {
				pendingRequests.remove(request);
			}
		}
		return resp;
	}

	protected HttpResponse sendRequestImpl(HttpClient client, HttpRequestBase request) {
		HttpResponse resp = null;
		
		if(client != null) {
			initRequest(request);
						
			try {
				// A failure to close expired connections is only logged, and the request is still
				// sent.
				client.getConnectionManager().closeExpiredConnections();
			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception closing expired connections: " + e.getMessage(), e);
			}
			
			try {
				resp = client.execute(request, mHttpContext);
			} catch (IOException e) {
				// An I/O failure records a connect error, which run keeps as the termination
				// reason if no other reason is set.
				miTerminationReason = INeroConnPointListener.REASON_CONNECT_ERROR;
				request.abort();
				Log.e(LOG_TAG, "Failed to send request", e);
			}
		}
		
		return resp;
	}

	/**
	 * @see INCNetwork#getRegistrarClient
	 */
	public INCRegistrar getRegistrarClient() {
		// This object acts as its own registrar and forwards calls to the current RegistrarClient.
		return this;
	}

	/**
	 * @see INCNetwork#getDeviceManager
	 */
	public INCDeviceManager getDeviceManager() {
		return mDevicesManager;
	}

	/**
	 * Returns the nickname from the registrar client while running, otherwise null.
	 */
	public String getNickname() {
		RegistrarClient client = null;
		synchronized (this) {
			// The client is read only while running, so a stopped point returns null.
			if (miState == STATE_RUNNING) {
				client = mRegistrarClient;
			}
		}
		return client != null ? client.getNickname() : null;
	}

	/**
	 * @see INCRegistrar#addDevice
	 */
	@Override
	public String[] addDevice() {
		RegistrarClient client = null;
		synchronized (this) {
			// Returns null when not running or when the registrar call throws.
			if (miState == STATE_RUNNING) {
				client = mRegistrarClient;
			}
		}
		if (client != null) {
			try {
				return client.addDevice();
			} catch (ProtocolException e) {
				Log.e(LOG_TAG, "addDevice", e);
			} catch (IOException e) {
				Log.e(LOG_TAG, "addDevice", e);
			}
		}
		return null;
	}

	/**
	 * Request for forcing the notification of updates of device. That is: all
	 * previously recognized devices with updated states will be notified.
	 */
	public void forceDeviceUpdateBroadcast() {
		Log.d(LOG_TAG, "Request update broadcast for current devices.");
		synchronized (this) {
			// The flag makes the next pass replay the known devices, and notify wakes the worker
			// if it is waiting.
			if (miState == STATE_RUNNING) {
				mForceDeviceUpdateBoradcast = true;
				this.notify();
			}
		}
	}

	@Override
	public void triggerUpdateDevices() {
		synchronized(this) {
			if(miState == STATE_RUNNING) {
				// Only wakes the worker early; the next pass then adds, registers and lists
				// devices as usual.
				this.notify();
			}
		}
	}

	@Override
	public void removeDevice() {
		RegistrarClient client = null;
		synchronized (this) {
			// Does nothing when not running; protocol and I/O failures are only logged.
			if (miState == STATE_RUNNING) {
				client = mRegistrarClient;
			}
		}
		if (client != null) {
			try {
				client.removeDevice();
			} catch (ProtocolException e) {
				Log.e(LOG_TAG, "removeDevice", e);
			} catch (IOException e) {
				Log.e(LOG_TAG, "removeDevice", e);
			}
		}
	}
}
