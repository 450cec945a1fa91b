/*
 * Runs a small HTTP server on a daemon thread. The thread accepts connections, screens each one by
 * local interface, the LAN-only setting and a MAC-address filter, and hands accepted sockets to a
 * cached thread pool. There, Apache HttpCore sends every request to one request handler. The
 * server is also the activity registrar: callers register and unregister keyed activities, which
 * hold per-key wake locks, keep reference counts and send start and stop broadcasts on the first
 * and last activity. When no stream or RPC activity remains, a main-thread handler polls the idle
 * time and asks the ServerController to deactivate the server once the configured limit is passed;
 * start() must run before connections or timeouts work.
 */
package com.obtazo.android.neroconnect.backgroundservice.httpserver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.obtazo.android.common.MacAddressResolver;
import com.obtazo.android.common.MultiSelectListPreference;
import com.obtazo.android.neroconnect.R;
import com.obtazo.android.neroconnect.backgroundservice.ServerController;
import com.obtazo.android.neroconnect.services.RPCService;
import com.obtazo.android.neroconnect.services.ServiceActivityRegistrar;
import com.obtazo.android.neroconnect.services.ServiceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.Key;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ServerSocketFactory;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

/**
 *
 * HttpServer.java
 *
 * A simple HTTP server with service level activity status handling.
 */
public class HttpServer implements ServiceActivityRegistrar {

	//
	// Constants
	//
	protected static final String LOG_TAG = HttpServer.class.getSimpleName();
	
	public static final int HTTP_CONNECTION_POOL = 5;

	/**
	 * Default idle limit in seconds, used until start() reads the server timeout preference; a
	 * negative preference value disables deactivation (see getInactivityTimeout).
	 */
	public static final int INACTIVITY_TIMEOUT_LIMIT_DEFAULT = 10*60;	// 10 min, in seconds
	
	// Message codes
	private static final int MSG_INIACTIVITY_TIMER = 0;
	
	/**
	 * Poll delay in milliseconds while the server has been idle for less than
	 * INACTIVITY_TIMER_LONG, so short idle periods are checked more often.
	 */
	private static final int INACTIVITY_TIMER_SHORT = 10*1000;	// 10 s	
	private static final int INACTIVITY_TIMER_LONG = 30 * 1000;	// 30 s
	
	/**
	 * Activity keys equal to these class names count as service activity; only they decide
	 * isActive() and the service start/stop broadcasts.
	 */
	private static final String ACTIVITY_KEY_RPC = RPCService.class.getSimpleName();
	private static final String STREAM_ACTIVITY_KEY = ActivityInputStream.class.getSimpleName();

	
	//
	// Member variables
	//
	/**
	 * Thread accepting incoming HTTP connections.
	 */
	protected RequestListenerThread mListenerThread;
	
	/**
	 * Network interface that the server should listen on.
	 * Null means all interfaces.
	 */
	protected InetAddress mAddress;

	int mPort;
	
	Context mContext;
	
	ServiceManager mServiceManager;
	
	private Handler mHandler;		// The handler running on the main thread
	
	private Handler mBgHandler;		// The handler running on the background thread
	
	/**
	 * Count of all registered activities of any key; its 0-to-1 and 1-to-0 transitions send the
	 * activity started and stopped broadcasts.
	 */
	private int mActivityCount;
	
	/*
	 * Counts activities of services (streams and RPC requests).
	 */
	private int mServcieActivityCount;
	
	/**
	 * Inactivity timeout handler, running on the main thread
	 */
	private Handler mTimeoutHandler;
	
	protected ServerController mServerController;
	
	protected int mNetworkStatus;
	
	/**
	 * Maps "/"-prefixed remote IP strings to resolved MAC addresses; it is created in start()
	 * before the listener thread so the request handler receives the same map, and it is dropped
	 * in stop().
	 */
	private HashMap<String, String> mMacAddressCache;
	
	private PowerManager mPowerManager;
	
	/**
	 * One wake lock helper per activity key, created on first registration and reused afterwards;
	 * all are stopped in stop().
	 */
	private HashMap<String, WakeLockHelper> mWakeLockHelper = new HashMap<String, WakeLockHelper>();

	private int mInactiveLimit = INACTIVITY_TIMEOUT_LIMIT_DEFAULT;

	/**
	 * Wall-clock millis when the server last became idle; getInactivityTime subtracts it from now.
	 */
	private long mInactivityStartTime;
	
	/*
	 * Keep track of last exception to be able to help with debuging
	 */
	private Exception mLastServerException;

	/**
	 * Written by pool threads on connection errors, so it holds whichever failure was recorded
	 * last across all connections.
	 */
	private Exception mLastConnectionException;

	/**
	 * Null means every local interface is accepted; isAllowedInterface may append USB addresses to
	 * this vector at run time, and the caller that passed it in sees those additions.
	 */
	private final Vector<InetAddress> mAllowedInterfaces;

	/**
	 * Overwritten in start() from preferences, where the default is false.
	 */
	private boolean mAllowLocalIpOnly = true;
	
	public HttpServer(int port, Context context, ServiceManager mgr, Handler handler, Handler bgHandler, Vector<InetAddress> allowedInterfaces) {
		this.mPort = port;
		this.mContext = context;
		this.mServiceManager = mgr;
		this.mHandler = handler;
		this.mBgHandler = bgHandler;
		// The idle clock starts at construction, so the first timeout measurement counts from here
		// if no activity is ever registered.
		mInactivityStartTime = System.currentTimeMillis();
		mLastServerException = null;
		mLastConnectionException = null;
		mAllowedInterfaces = allowedInterfaces;
	}
	
	public Exception getLastServerException() {
		return mLastServerException;
	}

	public Exception getLastConnectionException() {
		return mLastConnectionException;
	}
	
	public void start(ServerController serverController, InetAddress iAddress) throws IOException {
		// Clearing both exceptions makes the getters report only failures of the current run after
		// a restart.
		mLastServerException = null;
		mLastConnectionException = null;
		mServerController = serverController;
		mPowerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
	    mMacAddressCache = new HashMap<String, String>();
	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
	    // The timeout preference is stored as a string in seconds; the current value (600 by
	    // default) is the fallback.
	    mInactiveLimit = Integer.parseInt(prefs.getString(mContext.getString(R.string.libneroconnect_pref_servertimeout_key), String.valueOf(mInactiveLimit)));
	    mAllowLocalIpOnly = prefs.getBoolean(mContext.getString(R.string.libneroconnect_pref_allowLocalIpAddressesOnly_key), false);
	    
	    // For simplicity we assume that the hanlder will only used on the main thread and can simply use a single critical section testing for message presence.
	    mTimeoutHandler = new Handler(mContext.getMainLooper()) {
			
			@Override
			public void handleMessage(Message msg) {
				// Locks the handler object, not the server, so this block only serializes message
				// handling on the main looper.
				synchronized (this) {
				switch (msg.what) {
				// Pending timer messages are removed before the check, so at most one message is
				// queued after the reschedule below.
				case MSG_INIACTIVITY_TIMER:
					// Remove the messages  we are processing
					stopInactivityTimeout();
					
					int inactiveTime = getInactivityTime();
					int inactiveTimeout = getInactivityTimeout();
					// With the default 600 s limit, after 610 s idle the controller deactivates
					// the server; after 300 s a new check is scheduled and the controller is told
					// the idle seconds. While service activity is registered, getInactivityTime
					// returns 0, so this never deactivates.
					if (inactiveTime>inactiveTimeout) {
						mServerController.deactivateInactiveServer();
					} else {
						restartInactivityTimeout();
						mServerController.notifyServerTemporaryInactive(inactiveTime);
					}
					break;
				}
				}
			}
		};
		
		// A null address makes the listener bind to all interfaces.
		mAddress = iAddress;
		try {
			// The thread's constructor binds the server socket, so a port already in use fails
			// here rather than in run().
			mListenerThread = new RequestListenerThread(mAddress, mPort, mContext, mServiceManager, mHandler, this);
			mListenerThread.setDaemon(true);
			mListenerThread.start();
		} catch (Exception e) {
			// With mListenerThread still null, stop() skips the join but clears the timeout
			// handler and controller set above.
			this.stop();	// Clean up partial initalization
			mLastServerException = e;
			throw new IOException("Failed to startup HTTP server: " + e.getMessage());
		}
	}
	
	public void stop() {
		if (mTimeoutHandler!=null) {
			stopInactivityTimeout();
			// Nulling the handler turns later start, restart and stop timeout calls into no-ops,
			// since each checks for null.
			mTimeoutHandler = null;
		}
		mServerController=null;
		
		if (mListenerThread != null) {
			// Blocks until the accept loop has exited, shut its pool down and closed the server
			// socket.
			mListenerThread.shutdown();
		}
		
		synchronized (this) {
			// Wake locks are stopped but the helpers stay in the map; the same lock guards
			// registerActivity and unregisterActivity.
			for (String key : mWakeLockHelper.keySet()) {
				WakeLockHelper w = mWakeLockHelper.get(key);
				w.stopWakeLock();
			}
		}
		
		if (mPowerManager != null) {
			mPowerManager=null;
		}
		mMacAddressCache=null;
	}
	
	public int getServerPort() {
		// -1 means no listener exists, because start() was not called or failed.
		return mListenerThread != null ? mListenerThread.getServerPort() : -1;
	}
	
	public InetAddress getServerAddress() {
		return mAddress;
	}

	protected static ServerSocketFactory createSSLSocketFactory(Context context) throws IOException {
	        InputStream stream = null;
        	stream = context.getResources().openRawResource(R.raw.nconnectcerts);
	        char[] passPhrase = "password".toCharArray();
	        Log.i(HttpServer.class.getSimpleName(), "Creating SSL context.");
	        // The same passphrase opens the keystore and its keys.
	        SSLContext ctx = HttpServer.createSSLContext(context, stream, passPhrase);
	        ServerSocketFactory ssf = ctx.getServerSocketFactory();
	        Log.i(HttpServer.class.getSimpleName(), "Creating SSL listener socket.");
			return ssf;
	}
	
	/**
	 * Builds a TLS context whose key managers come from a keystore of the platform's default type
	 * read from the stream. Trust managers and random source are left to defaults. Every failure
	 * is rethrown as an IOException carrying only the original message.
	 */
	protected static SSLContext createSSLContext(Context context, InputStream stream, char[] passPhrase) throws IOException {
	  try {
		  SSLContext ctx = SSLContext.getInstance("TLS");
		  // Create a default KeyManagerFactory
			String mkAlgortithm = KeyManagerFactory.getDefaultAlgorithm();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(mkAlgortithm);
			String ksType = KeyStore.getDefaultType();
		  KeyStore ks = KeyStore.getInstance(ksType);
		  ks.load(stream, passPhrase);

			// DEBUG: TO test if we have the expected key
		  String alias = "mobilesync keystore";
		  // The alias checks only feed a log line; a missing alias does not stop the context from
		  // being built.
		  boolean hasAlias = ks.containsAlias(alias);
		  boolean isCert = ks.isCertificateEntry(alias);
		  boolean isKey = ks.isKeyEntry(alias);
		  Key key = ks.getKey(alias, passPhrase);
		  if (hasAlias && key!=null) {
			  Log.i(HttpServer.class.getSimpleName(), "Keystore contains our BKS key.");		  
		  }
		  
		  // The key manager factory uses the platform default algorithm and the same passphrase to
		  // unlock private keys.
		  kmf.init(ks, passPhrase);
		  KeyManager[] keyManagers = kmf.getKeyManagers();
		  ctx.init(keyManagers, null, null); // Default trust managers and random source
		  return ctx;
	
	    } catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		} catch (KeyStoreException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		} catch (CertificateException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		} catch (KeyManagementException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
	    }
	}
	
	/**
	 * Adds the app's package name as a category, so receivers match on both action and category.
	 */
	private static void sendSimpleBroadcast(Context c, String broadcastEvent){
		Intent intent = new Intent(broadcastEvent);
		intent.addCategory(c.getPackageName());
		c.sendBroadcast(intent);
	}
	
	/**
	 * Accepts connections on its own thread and forwards each allowed socket to a RequestHandler
	 * in a cached pool; it is also the TLS handshake listener used when the SSL branch is taken.
	 */
	private class RequestListenerThread extends Thread implements HandshakeCompletedListener {
		
		/*
		 * The server socket uses a read timeout to help out checking the thread state during accept()
		 */
		private static final int SERVERSOCKET_SO_TIMEOUT = 200;	// 200 ms
		
		/*
		 * The socket uses a read timeout to allow use to close them after an idle period
		 */
		private static final int HTTPSOCKET_SO_TIMEOUT = 30*1000;	// Set socket timeout to 30 seconds
		
		private static final int HTTPSOCKET_BUFFER_SIZE = 8*1024;

		private final HttpParams mHttpParams;
		private final HttpService mHttpService;
		private final ServerSocket mServerSocket;
		/**
		 * A cached pool gives each accepted connection its own thread and reuses idle threads.
		 */
		private final ExecutorService mPool;
		private boolean mIsSSLSocket = false;
		
		public RequestListenerThread(InetAddress iAddress, int port, Context context, ServiceManager mgr,
				Handler handler, HttpServer httpServer)
				throws IOException {
			this.mPool = Executors.newCachedThreadPool();
			
			ServerSocketFactory ssf;
			// In the TLS branch the port argument is replaced by 4343.
			if (mIsSSLSocket) {
				ssf = createSSLSocketFactory(context);
				port = 4343;
			}
			else {
				ssf = ServerSocketFactory.getDefault();
			}
			if (iAddress==null) {
				// Up to 5 pending connections are queued before the system refuses more.
				mServerSocket = ssf.createServerSocket(port, 5 /*backlog*/);
			} else {
				mServerSocket = ssf.createServerSocket(port, 5 /*backlog*/, iAddress);
			}
			mServerSocket.setReuseAddress(true);
			// The 200 ms accept timeout makes accept() return periodically with
			// SocketTimeoutException, so run() can see the interrupt flag set by shutdown().
			mServerSocket.setSoTimeout(SERVERSOCKET_SO_TIMEOUT);
			
			// Build Server information for HTTP reponses
			String serverName = "Android/" + Build.VERSION.RELEASE;
			// Builds a header such as "Android/<release> <package>/<versionName>"; if the package
			// lookup fails, only "Android/<release>" is sent.
			try {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				String packageName = info.packageName;
				String productVersion = info.versionName;
				serverName = serverName + " " + packageName + "/" + productVersion;
			} catch (PackageManager.NameNotFoundException e) {
				
			}		
			// Each connection gets a 30 s read timeout, 8 KB buffers and a stale-connection check;
			// ResponseServer writes ORIGIN_SERVER as the Server header.
			this.mHttpParams = new BasicHttpParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, HTTPSOCKET_SO_TIMEOUT).setIntParameter(
					CoreConnectionPNames.SOCKET_BUFFER_SIZE, HTTPSOCKET_BUFFER_SIZE)
					.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, true).setParameter(CoreProtocolPNames.ORIGIN_SERVER,
							serverName);
			
			// The interceptors add the Date, Server, content length or chunking, and Connection
			// headers to every response.
			BasicHttpProcessor httpproc = new BasicHttpProcessor();
			httpproc.addInterceptor(new ResponseDate());
			httpproc.addInterceptor(new ResponseServer());
			httpproc.addInterceptor(new ResponseContent());
			httpproc.addInterceptor(new ResponseConnControl());

			// Set up request handlers
			HttpRequestHandlerRegistry reqistry = new HttpRequestHandlerRegistry();
			// Takes mMacAddressCache as it is at construction time, which is why start() creates
			// the map before building this thread.
			HttpServerRequestHandler requestHandler = new HttpServerRequestHandler(context, mgr, handler, httpServer,
					mMacAddressCache);
			// "*" matches every request path, so one handler serves all URIs.
			reqistry.register("*", requestHandler);
			this.mHttpService = new HttpService(httpproc, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
			this.mHttpService.setParams(this.mHttpParams);
			this.mHttpService.setHandlerResolver(reqistry);
		}

		@Override
		public void run() {
			Log.i(LOG_TAG, "HTTP web server listening on port " + this.mServerSocket.getLocalPort());
			// The loop ends when shutdown() interrupts the thread or when a fatal socket error
			// below sets the flag.
			while (!Thread.interrupted()) {
				Socket socket = null;
				try {
					// In the TLS branch the accepted socket is handled from handshakeCompleted, so
					// socket stays null here.
					if (mIsSSLSocket) {
						sslSocketAccept();
					} else {
						socket = this.mServerSocket.accept();
					}
				} catch (SocketTimeoutException ex) {
					// This expected
				} catch (InterruptedIOException ex) {
					// SocketTimeoutException is a subclass of InterruptedIOException and is caught
					// above; other interruptions are only logged, and the loop goes on unless the
					// thread flag is set.
					Log.w(LOG_TAG, "Socket accept interrupted: " + ex.getMessage());
				} catch (SocketException ex) {
					Log.e(LOG_TAG, "Socket accept exception: " + ex.getMessage());
					// A socket error on accept ends the listener by setting its own interrupt
					// flag.
					interrupt();
				} catch (IOException ex) {
					Log.e(LOG_TAG, "I/O error during accept: " + ex.getMessage());
					interrupt();
				}
				
				if (socket!=null) {
					handleIncommingConnection(socket);
				}
			}
			
			// shutdownNow interrupts the handler threads, which ends their request loops; waiting
			// up to 3 s lets them close their sockets first.
			this.mPool.shutdownNow();
			try {
				this.mPool.awaitTermination(3, TimeUnit.SECONDS);
			} catch (InterruptedException ex) {
				Log.e(LOG_TAG, "Failed to shutdown thread pool within given timeout period: " + ex.getMessage());
			}
			
			try {
				// Close errors are ignored since the listener is exiting.
				this.mServerSocket.close();
			} catch (IOException ex) {
			}
			
			Log.i(LOG_TAG, "Stop listening on server port");
			
			assert(this.mPool.isTerminated());
			assert(this.mPool.isShutdown());
			assert(this.mServerSocket.isClosed());
		}

		/**
		 * Handle incoming connection and...
		 * ... accept or reject the connection based on the current configuration options.
		 * ... set socket timeouts used to check busy loops
		 * ... start background handling of the new connection
		 * 
		 * @param socket
		 */
		protected void handleIncommingConnection(Socket socket) {
			try {
				// The 30 s read timeout makes an idle keep-alive connection end with a
				// SocketTimeoutException in RequestHandler.
				socket.setSoTimeout(HTTPSOCKET_SO_TIMEOUT);
			} catch (SocketException e) {
				Log.e(LOG_TAG, "Error setting socket timeout: " + e.getMessage());
			}
			// The access check runs on this listener thread, so MAC resolution delays the next
			// accept.
			if (isAccessAllowed(socket)) {
				byte[] ip = socket.getInetAddress().getAddress();
				// Masking with 0xff turns signed bytes such as -64 and -88 back into 192 and 168
				// for the log line.
				Log.w(LOG_TAG, String.format("Accepting HTTP connection from IP %d.%d.%d.%d",  
						ip[0]&0xff, ip[1]&0xff, ip[2]&0xff, ip[3]&0xff));
				this.mPool.execute(new RequestHandler(socket));
			} else {
				byte[] ip = socket.getInetAddress().getAddress();
				Log.w(LOG_TAG, String.format("Blocked HTTP access from IP %d.%d.%d.%d",  
						ip[0]&0xff, ip[1]&0xff, ip[2]&0xff, ip[3]&0xff));
				try {
					// Rejected sockets are closed at once without an HTTP response.
					socket.close();
					Log.i(LOG_TAG, "socket closed.");
				} catch (IOException ex) {
					Log.e(LOG_TAG, "Unhandled exception while closing socket: " + ex.toString());
				}
			}
		}

		public void shutdown() {
			// Retries when the calling thread is interrupted during join, so shutdown() returns
			// only after the listener has ended; each retry interrupts the listener again.
			boolean retry = true;
			while (retry) {
				try {
					interrupt();
					join();
					retry = false;
				} catch (InterruptedException ex) {
					// NOP
				}
			}
		}

		public int getServerPort() {
			return mServerSocket.getLocalPort();
		}
		
		protected void sslSocketAccept() throws IOException {

			// Only this single cipher suite is enabled on the accepted socket.
			String suites[] = new String[]{"TLS_DHE_RSA_WITH_AES_128_CBC_SHA"};
	        
	        SSLServerSocket ss = (SSLServerSocket) mServerSocket;
	        
	        SSLSocket s;
	        s = (SSLSocket) ss.accept();
	        s.setEnabledCipherSuites(suites);
	        s.addHandshakeCompletedListener(this);
	        // startHandshake runs on the listener thread; on success handshakeCompleted hands the
	        // socket on.
	        s.startHandshake();
		}

		@Override
		public void handshakeCompleted(HandshakeCompletedEvent event) {

			// Get the socket that comleted handshake
	        SSLSocket ss = event.getSocket();
	        
	        // Handle the request
	  	  	Socket socket = ss;
	  	  	// The socket from the completed handshake then follows the same access check and
	  	  	// pooling path as plain sockets.
	  	  	if (socket!=null) {
	  	  		handleIncommingConnection(socket);
	  	  	}
		}

		/**
		 * Runs on a pool thread and owns its socket until it closes it at the end of run().
		 */
		private class RequestHandler implements Runnable {
			private final Socket mSocket;

			public RequestHandler(Socket socket) {
				this.mSocket = socket;
			}

			@Override
			public void run() {
				Log.i(LOG_TAG, "Handle request from connection connection from " + mSocket.getInetAddress().toString() + ":" +
						mSocket.getPort() + " (#" + String.valueOf(mSocket.hashCode()) + ")");
				
				// Binding attaches the socket and mHttpParams to the connection; a failure is
				// recorded as the last connection exception.
				NeroConnectHttpServerConnection conn = null;
				try {
					conn = new NeroConnectHttpServerConnection();
					conn.bind(this.mSocket, mHttpParams);
				} catch (final IOException ex) {
					Log.e(LOG_TAG, "Connection bind error: " + ex.getMessage() + ":" +
							mSocket.getPort() + " (#" + String.valueOf(mSocket.hashCode()) + ")");
					mLastConnectionException = ex;
				}
				
				if (conn != null) {
					// One HttpContext is reused for all requests on this keep-alive connection.
					HttpContext context = new BasicHttpContext(null);
					try {
						// Each handleRequest call serves one request; the loop goes on while the
						// reuse strategy keeps the connection open, and it ends when the pool is
						// shut down.
						while (!Thread.interrupted() && conn.isOpen()) {
							mHttpService.handleRequest(conn, context);
						}
					} catch (ConnectionClosedException ex) {
						// The normal end, when the client closes the connection.
						Log.w(LOG_TAG, "Client closed connection: " + ex.getMessage() + 
								" (#" + String.valueOf(mSocket.hashCode()) + ")");
					} catch (SocketTimeoutException ex) {
						// The idle timeout after HTTPSOCKET_SO_TIMEOUT is logged but not recorded
						// as an error.
						Log.i(LOG_TAG, "Socket timeout while waiting for incoming requests " + mSocket.getInetAddress().toString() + ":" +
								mSocket.getPort() + " (#" + String.valueOf(mSocket.hashCode()) + ")");
					} catch (IOException ex) {
						Log.w(LOG_TAG, "Connection error: " + ex.getMessage() +
								":" + mSocket.getPort() + " (#" + String.valueOf(mSocket.hashCode()) + ")");
						mLastConnectionException = ex;
					} catch (HttpException ex) {
						Log.w(LOG_TAG, "Unrecoverable HTTP protocol violation: " + ex.getMessage() +
								" (#" + String.valueOf(mSocket.hashCode()) + ")");
						mLastConnectionException = ex;
					} catch (Exception ex) {
						ex.printStackTrace();
						// Unexpected exception, close the connection
						Log.e(LOG_TAG, "Unhandled exception in HTTP connection: " + ex.toString() + 
								" (#" + String.valueOf(mSocket.hashCode()) + ")");
						mLastConnectionException = ex;
					} finally {
						try {
							// Buffered response bytes are flushed only while the connection is
							// open, before it is shut down.
							if (conn.isOpen()) {
								conn.flush();
							}
						} catch (Exception ex) {
							mLastConnectionException = ex;
						}
						try {
							conn.shutdown();
						} catch (IOException ex) {
							Log.e(LOG_TAG, "Unhandled exception while shutting down socket: " + ex.toString() + 
									" (#" + String.valueOf(mSocket.hashCode()) + ")");
							mLastConnectionException = ex;
						}
					}
				}
				try {
					// Closed on every path, so the socket is released even after a bind failure.
					this.mSocket.close();
					Log.i(LOG_TAG, "socket closed, port: " + this.mSocket.getPort());
				} catch (IOException ex) {
					Log.e(LOG_TAG, "Unhandled exception while closing socket: " + ex.toString() + 
							" (#" + String.valueOf(mSocket.hashCode()) + ")");
				}
			}
		}
	}
	
	@Override
	public void registerActivity(String key) {
		// Pending idle checks are cancelled first, so the timeout cannot fire while the new
		// activity starts; a repeat registration of a key restarts that key's existing helper.
		synchronized (this) {
			stopInactivityTimeout();
			refcountActivityRegister(key);

			WakeLockHelper wakeLock = mWakeLockHelper.get(key);
			if (wakeLock == null) {
				wakeLock = new WakeLockHelper(mContext, key);
				mWakeLockHelper.put(key, wakeLock);
			}
			// The tag joins the log tag and the key, for example "HttpServer:RPCService".
			wakeLock.startWakeLock(LOG_TAG + ":" + key);
		}
	}
	
	@Override
	public void unregisterActivity(String key) {
		synchronized (this) {
			refcountActivityUnregister(key);
			// A key that was never registered has no helper, so only the counts change.
			if (mWakeLockHelper.containsKey(key)) {
				mWakeLockHelper.get(key).stopWakeLock();
			}
			
			// Only service activity (stream or RPC keys) keeps the server active; unregistering
			// any other key while no service activity remains also restarts the idle clock.
			if (!isActive()) {
				startInactivityTimeout();
			}
		}
	}
	
	private void refcountActivityRegister(String key) {
		synchronized (this) {
			mActivityCount+=1;
			
			// Handle service level activity refcounts
			if (TextUtils.equals(key, STREAM_ACTIVITY_KEY) || TextUtils.equals(key, ACTIVITY_KEY_RPC)) {
				mServcieActivityCount+=1;
				if (mServcieActivityCount==1) sendSimpleBroadcast(mContext, "com.obtazo.android.neroconnect.ACTION_SERVICE_ACTIVITY_STARTED");
			}
			if (mActivityCount==1) sendSimpleBroadcast(mContext, "com.obtazo.android.neroconnect.ACTION_ACTIVITY_STARTED");
		}
	}
	
	private void refcountActivityUnregister(String key) {
		synchronized (this) {
			// A surplus unregister leaves the count at zero and logs an error, and the zero checks
			// below then send the stopped broadcasts again.
			if (mActivityCount<=0) {
				Log.e(LOG_TAG, "Inconsistent activity count");
			} else {
				mActivityCount-=1;
			}
			if (TextUtils.equals(key, STREAM_ACTIVITY_KEY) || TextUtils.equals(key, ACTIVITY_KEY_RPC)) {
				if (mServcieActivityCount<=0) {
					Log.e(LOG_TAG, "Inconsistent service activity count");
				} else {
					mServcieActivityCount-=1;
				}
				if (mServcieActivityCount==0) sendSimpleBroadcast(mContext, "com.obtazo.android.neroconnect.ACTION_SERVICE_ACTIVITY_STOPPED");
			}
			if (mActivityCount==0) sendSimpleBroadcast(mContext, "com.obtazo.android.neroconnect.ACTION_ACTIVITY_STOPPED");
		}
	}

	private boolean isActive() {
		synchronized (this) {
			return mServcieActivityCount>0;
		}
	}
	
	protected void startInactivityTimeout() {
		// Resets the idle clock to now, so the first check 10 s later sees about 10 s idle.
		mInactivityStartTime = System.currentTimeMillis();
		restartInactivityTimeout();
	}
	
	protected void restartInactivityTimeout() {
		if (mTimeoutHandler != null) {
			// Schedule new check
			if (getInactivityTime()<(INACTIVITY_TIMER_LONG/1000)) {
				mTimeoutHandler.sendEmptyMessageDelayed(MSG_INIACTIVITY_TIMER, INACTIVITY_TIMER_SHORT);
			} else {
				mTimeoutHandler.sendEmptyMessageDelayed(MSG_INIACTIVITY_TIMER, INACTIVITY_TIMER_LONG);
			}
		}
	}
	
	protected void stopInactivityTimeout() {
		if (mTimeoutHandler != null) {
			mTimeoutHandler.removeMessages(MSG_INIACTIVITY_TIMER);
		}
	}

	/**
	 * Get the inactivity time in seconds
	 */
	public int getInactivityTime() {
		
		synchronized (this) {
			if (isActive()) {
				return 0;
			}
		}
		// Integer division truncates, so 10,999 ms counts as 10 s.
		return (int)((System.currentTimeMillis() - mInactivityStartTime)/1000);
	}

	public int getInactivityTimeout() {
		// A negative limit maps to Integer.MAX_VALUE, so the idle time can never exceed it.
		return mInactiveLimit<0 ? Integer.MAX_VALUE : mInactiveLimit;
	}

	protected boolean isAccessAllowed(Socket inSocket) {
		// The checks run in order (local interface, LAN-only client rule, then MAC filter), and
		// the first one that fails decides.
		boolean allowed = true;

		// Extract address information from accepted connection
		InetAddress remoteAddress = inSocket.getInetAddress();
		InetAddress localAddress = inSocket.getLocalAddress();
		Log.v(LOG_TAG, "Receiced from " + remoteAddress.toString() + " at " + localAddress.toString());
		
	    if (!isAllowedInterface(localAddress)) {
	    	// The interface is not allowed
	    	Log.w(LOG_TAG, "Receiced request on forbidden interface " + localAddress.toString() + " from client " + remoteAddress.toString());
	    	allowed = false;
	    } else if (mAllowLocalIpOnly && !isLocalAddress(remoteAddress)) {
	    	// Must be local address
	    	Log.w(LOG_TAG, "Receiced request remote client " + remoteAddress.toString() + " while service is limited to local clients.");
	    	allowed = false;
	    } else {

	    	String ipAddress = "/" + remoteAddress.getHostAddress();
	    	if (!TextUtils.equals(ipAddress, "/127.0.0.1")) {
	    		String macAddress = mMacAddressCache.get(ipAddress);
	    		if (macAddress == null) {
	    			// Trigger ARP table update and resolving
	    			macAddress = MacAddressResolver.getMacForInetAddress(remoteAddress);
	    			if (macAddress == null) {
	    				Log.v(LOG_TAG, "No MAC for IP " + remoteAddress.toString());
	    				// Allow all on USB address if no MAC 
	    				Vector<InetAddress> usbAddrs = ServerController.getUsbAddresses();
	    				// An unknown MAC is allowed only when the connection arrived on a USB
	    				// address or that list is null, and the method returns here without the
	    				// MAC filter.
	    				if (!isInAddressList(usbAddrs, localAddress)) {
	    					Log.e(LOG_TAG, "Unknown MAC address for IP " + remoteAddress.toString());
	    					allowed = false;
	    				}
	    				return allowed;
	    			} else {
	    				Log.v(LOG_TAG, "Remote IP has MAC " + macAddress);
	    				mMacAddressCache.put(ipAddress, macAddress);
	    			}
	    		}
	    		// Strip slash prefix
	    		if (ipAddress.startsWith("/")) {
	    			ipAddress = ipAddress.substring(1);
	    		}
	    		StringBuffer label = new StringBuffer(ipAddress)
	    			.append("\n")
	    			.append(macAddress);

	    		// Check MAC filter configuration
	    		if (!MultiSelectListPreference.getValue(mContext, R.string.libneroconnect_pref_mac_filter_key, macAddress, label.toString(), true, true)) {
	    			Log.w(LOG_TAG, "Receiced request from forbidden client " + macAddress + "/" + ipAddress);
	    			allowed = false;
	    		}
	    	}
	    }
		
		return allowed;
	}
	
	private boolean isAllowedInterface(InetAddress localAddress) {
		boolean allowed = true;
		// Interfaces that were not configured up front are accepted when they are current USB
		// addresses and then remembered, so later connections pass this check directly.
		if (!isInAddressList(mAllowedInterfaces, localAddress)) {
			Vector<InetAddress> usbAddrs = ServerController.getUsbAddresses();
			if (isInAddressList(usbAddrs, localAddress)) {
				mAllowedInterfaces.add(localAddress);
			} else {
				allowed = false;
			}
		}
		return allowed;
	}

	private boolean isInAddressList(Vector<InetAddress> interfaceList, InetAddress localAddress) {
		// A null list means no restriction.
		if (interfaceList==null) return true;
		
		// Locks the vector while iterating, so additions from isAllowedInterface on other threads
		// cannot change it mid-loop.
		synchronized (interfaceList) {
			for (InetAddress addr: interfaceList) {
				if (localAddress.equals(addr)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Check if the given address is a local area network address
	 * @param inetAddress
	 */
	private boolean isLocalAddress(InetAddress inetAddress) {

		byte[] ip = inetAddress.getAddress();
		return ip[0] == 10 
				|| (ip[0] == (byte)172 && ip[1] >= 16 && ip[1] <= 31)
				|| (ip[0] == (byte)192 && ip[1] == (byte)168)
				|| (ip[0] == (byte)169 && ip[1] == (byte)254)
				|| (ip[0] == (byte)127 && ip[1] == 0 && ip[2] == 0 && ip[3] == 1);
	}
}
