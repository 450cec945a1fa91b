package com.obtazo.android.common.http;

import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import javax.net.ServerSocketFactory;

/**
 * Listens on the first free port from PORTCOUNT_INITIAL up to PORTCOUNT_MAX and hands each
 * accepted connection to a pool thread running a SocketHttpHandler.
 */
public class SocketObserver implements Runnable {
	/** Debug tag */
	private static final String LOG_TAG = SocketObserver.class.getSimpleName();

	/** The address of this host that is being listening to */
	private InetAddress mAddress = null;

	/** The port that the observer is listening to */
	private int mPort = 0;

	/** Upper bound (exclusive) of the ports tried for listening */
	private static final int PORTCOUNT_MAX = 54555;

	/** First port tried for listening */
	private static final int PORTCOUNT_INITIAL = 54444;

	/** True if the observer is running; false otherwise */
	private volatile boolean mIsRunning = false;

	/** The socket on which the observer listens */
	private ServerSocket mServerSocket = null;

	/** Timeout for blocking accept calls on the socket */
	private static final int SERVERSOCKET_SO_TIMEOUT = 5000;

	/** A thread pool for accepting multiple requests */
	private ExecutorService mPool = null;

	/** Responsible for building the response to an HTTP request */
	private ResponseBuilder mResponseBuilder = null;

	/**
	 * Initializes the socket observer. This is the part of the object
	 * initialization that might throw an Exception and needs to be executed
	 * outside of the constructor.
	 * 
	 * @param address
	 *            The address to observe
	 * @param responseBuilder
	 *            Responsible for building the response to an HTTP request
	 */
	public void init(InetAddress address, ResponseBuilder responseBuilder) {
		mAddress = address;
		mResponseBuilder = responseBuilder;
		// A cached pool grows without bound, with one thread per connection being handled at the
		// same time.
		mPool = Executors.newCachedThreadPool();
		int port = PORTCOUNT_INITIAL;
		// Tries at most 111 ports, 54444 through 54554, and stops at the first that binds.
		while (mServerSocket == null && (port < PORTCOUNT_MAX)) {
			try {
				// The port is incremented before the call, so a failed bind moves on to the next
				// port.
				mServerSocket = ServerSocketFactory.getDefault().createServerSocket(port++, 50, mAddress);
				if (mServerSocket != null) {
					mServerSocket.setReuseAddress(true);
					// Accept blocks at most 5 s, so the loop in run re-checks mIsRunning at least
					// that often.
					mServerSocket.setSoTimeout(SERVERSOCKET_SO_TIMEOUT);
					mPort = mServerSocket.getLocalPort();
					Log.v(LOG_TAG, "Initialize HTTP server on " + mAddress + ":" + mPort);
				}
				if (mServerSocket.isClosed()) {
					mServerSocket = null;
				}
			} catch (UnknownHostException e) {
				Log.w(LOG_TAG, "Error initializing server", e);
			} catch (IOException e) {
				Log.w(LOG_TAG, "Error initializing server", e);
			}
		}
		// If no port bound, mServerSocket stays null and run must not be called.
		mIsRunning = (mServerSocket == null ? false : true);
	}

	/**
	 * Creates an event log message for the server state
	 * 
	 * @param state
	 *            The server state that caused the log even, e.g. "STARTED
	 *            LISTENING"
	 * @return The log message
	 */
	private String getLogMessage(String state) {
		return "-- " + state + " -- on " + mServerSocket.getInetAddress() + ":" + mServerSocket.getLocalPort();
	}

	/**
	 * Accepts all connections on the observed socket and hands over the
	 * accepted socket to a {@link SocketHttpHandler} that will handle the
	 * request
	 */
	@Override
	public void run() {
		Log.v(LOG_TAG, getLogMessage("STARTED LISTENING"));
		while (mIsRunning && !Thread.currentThread().isInterrupted()) {
			Socket socket = null;
			try {
				// SocketTimeoutException must be caught before InterruptedIOException, which it
				// extends.
				socket = mServerSocket.accept();
			} catch (SocketTimeoutException ex) {
				// Ignore this
			} catch (InterruptedIOException ex) {
				Log.w(LOG_TAG, "Socket accept interrupted", ex);
			} catch (SocketException ex) {
				Log.e(LOG_TAG, "Socket accept exception", ex);
				mIsRunning = false;
			} catch (IOException ex) {
				Log.e(LOG_TAG, "I/O error during accept", ex);
				mIsRunning = false;
			}
			if (socket != null) {
				try {
					// A client that stays silent for 10 s makes its handler's read fail.
					socket.setSoTimeout(SERVERSOCKET_SO_TIMEOUT * 2);
				} catch (IOException ex) {
					Log.w(LOG_TAG, "Could not change socket timeout", ex);
				}
				Runnable socketHandler = new SocketHttpHandler(socket, mResponseBuilder);
				try {
					mPool.execute(socketHandler);
				} catch (RejectedExecutionException ex) {
					Log.e(LOG_TAG, "Request handling was rejected", ex);
				}
			}
		}
		// Interrupts running handlers and waits up to 3 s for them to finish.
		mPool.shutdownNow();
		try {
			mPool.awaitTermination(3L, TimeUnit.SECONDS);
		} catch (InterruptedException ex) {
			Log.e(LOG_TAG, "Failed to shutdown thread pool within given timeout period: " + ex.getMessage());
		}
		try {
			mServerSocket.close();
		} catch (IOException ex) {
			// Ignore this
		}
		Log.v(LOG_TAG, getLogMessage("STOPPED LISTENING"));
		assert (mPool.isTerminated());
		assert (mPool.isShutdown());
		assert (mServerSocket.isClosed());
		// After run returns, the observer must be initialized again before it can run.
		mIsRunning = false;
		mServerSocket = null;
	}

	/**
	 * @return True if the observer is running, i.e. accepting socket
	 *         connections.
	 */
	public boolean isRunning() {
		return mIsRunning;
	}

	/**
	 * @return The InetAddress on which the observer listens
	 */
	public InetAddress getAddress() {
		return mAddress;
	}

	/**
	 * @return The port on which the observer listens.
	 */
	public int getPort() {
		return mPort;
	}

	/**
	 * Terminates this socket observer (might take up to
	 * {@link SocketObserver#SERVERSOCKET_SO_TIMEOUT} milliseconds to
	 * terminate). Please check {@link SocketObserver#isRunning()} to wait for
	 * the termination of the observer.
	 */
	public void terminate() {
		// Only clears the flag. The loop exits once the current accept returns.
		mIsRunning = false;
	}
}
