/*
 * Advertises this device as a UPnP basic device over SSDP and answers searches for it. The
 * constructor resolves the group address and port from settings. start then records the local
 * address and description path, opens the sending socket with its looper thread, opens a receiving
 * socket on the group port with a listener thread, and schedules announcements. Every datagram is
 * sent on the looper thread: announcements are posted to its handler, and each sends three NOTIFY
 * messages (root device, uuid, device type) built from the shared NotificationSetup. The listener
 * parses M-SEARCH requests and posts a randomly delayed alive reply to the searcher, and stop
 * undoes all of this in reverse, posting byebye messages first.
 */
package com.obtazo.android.neroconnect.backgroundservice.ssdpserver;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obtazo.android.common.LogHelper;
import com.obtazo.android.neroconnect.services.ServiceRPCHelper;
import com.obtazo.android.neroconnect.services.ssdpservice.SsdpService;
import com.obtazo.android.common.StringUtils;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Random;

public class SsdpServer {
	private final static String LOG_TAG = SsdpServer.class.getSimpleName();

	/**
	 * Multicast hop limit set on both sockets.
	 */
	private final static int SSDP_TTL = 4;

	private final static long SSDP_NOTIFY_FIRST_START_DELAY = 3 * 1000L; /* milliseconds	 First NOTIFY announcement after server start */

	/**
	 * Receive timeout: the listener wakes at least this often to check whether its thread was
	 * interrupted, which bounds how long stopInSocket waits in join.
	 */
	private final static int SSDP_SOCKET_TIMEOUT = 250; /* milliseconds */
	/**
	 * Number of announcement sets sent when the server starts, SSDP_NOTIFY_DELAY apart.
	 */
	private final static int SSDP_NOTIFY_REPETITION = 2;
	private final static long SSDP_NOTIFY_DELAY = 50L; /* milliseconds */

	/**
	 * Sent as CACHE-CONTROL max-age and also scales the periodic re-announce interval.
	 */
	private final static int SSDP_MAX_AGE = 1800; /* seconds */
	/**
	 * Gap between the two notification sets that each sendAnnounce call schedules.
	 */
	private final static long SSDP_NOTIFY_SET_DELAY = 500; /* milliseconds */

	/**
	 * Setting (string "address:port") naming the SSDP group that announcements go to and whose
	 * port M-SEARCH requests arrive on. No resource names this key and the settings screen does not
	 * show it; unset, the standard group applies. Tests and runs set it to 127.0.0.1 and a port.
	 */
	public final static String PREF_SSDP_GROUP_KEY = "ssdpGroup";
	/**
	 * Split in the constructor at the last colon into host and port.
	 */
	public final static String SSDP_GROUP_DEFAULT = "239.255.255.250:1900";

	/**
	 * Raised by start, startOutSocket and toAddressPort when a needed address is null.
	 */
	public class SSDPException extends IOException {
		public SSDPException(String msg) {
			super(msg);
		}
	}

	private final Context mContext;
	private String mServerName;
	private SsdpScanner mSsdpScanner;


	/**
	 * Header values of one M-SEARCH, filled by parseMSearch; only mx drives the reply delay.
	 */
	private static class MSearch {
		public float httpVersion;
		public String host;
		public String man;
		public String st;
		public int mx;
	}

	// SSDP
	private MulticastSocket mInSocket = null;
	/**
	 * Sends every NOTIFY, both to the group and unicast to searchers, and is used only on the
	 * sender looper thread.
	 */
	private MulticastSocket mOutSocket = null;
	/**
	 * Group address, web server port, uuid, description path and device type shared by all message
	 * builders; mServerAddr is set by start and cleared by stop.
	 */
	private NotificationSetup mSetup;
	private int mMaxAge = SSDP_MAX_AGE;

	private Thread mSenderThread = null;
	private Thread mReceiverThread = null;

	private Random mRandom = new Random(System.currentTimeMillis());

	public SsdpServer(Context pContext, String pServerName, String pDeviceUuid, int pWebServerPort)
			throws IOException {
		mContext = pContext;
		mServerName = pServerName;

		String group = PreferenceManager.getDefaultSharedPreferences(pContext).getString(PREF_SSDP_GROUP_KEY, SSDP_GROUP_DEFAULT);
		int colon = group.lastIndexOf(':');
		mSetup = new NotificationSetup(group.substring(0, colon), Integer.parseInt(group.substring(colon + 1)));
		// The web server port and uuid go into LOCATION and USN of every notification.
		mSetup.mWebServerPort = pWebServerPort;
		mSetup.mDeviceUuid = pDeviceUuid;
	}

	/**
	 * Starts up the SSDP server
	 */
	public void start(InetAddress pLocalAddress) throws IOException {
		if (pLocalAddress == null) {
			throw new SSDPException("Local address must be defined to startup.");
		}

		mSetup.mServerAddr = pLocalAddress;

		// Must follow setting mServerAddr, because the path stays null while no local address is
		// known.
		mSetup.configPath(); // update path depending on the local address

		try {
			// The sending side comes first: startOutSocket waits until the looper handler exists,
			// and startPeriodicAnnounce posts to that handler.
			startOutSocket();
		} catch (IOException e) {
			throw e;
		}
		try {
			// startInSocket logs and swallows bind and socket errors, so start can return normally
			// with announcements running but no search replies.
			startInSocket();
		} catch (IOException e) {
			throw e;
		}
		startPeriodicAnnounce();
	}

	/**
	 * Stops the SSDP server
	 */
	public void stop() {
		// Order matters: stopPeriodicAnnounce needs the looper and the sending socket to send
		// byebye messages, and its quit of the looper is what lets the join in stopOutSocket
		// return.
		stopScan();
		stopPeriodicAnnounce();
		stopOutSocket();
		stopInSocket();
		mSetup.mServerAddr = null;
	}

	/**
	 * Scans devices within WIFI network
	 */
	public void startScan() {
		// The scanner gets the Wi-Fi service and a reference back to this server; stop cancels it.
		mSsdpScanner =
				new SsdpScanner(this,
						(WifiManager) mContext.getSystemService(Context.WIFI_SERVICE));
		mSsdpScanner.start();
	}

	/**
	 * Stops the timer that periodically triggers scanning devices in network
	 */
	public void stopScan() {
		if (mSsdpScanner != null) {
			mSsdpScanner.cancel();
			mSsdpScanner = null;
		}
	}

	/**
	 * Creates a send socket and starts the output thread which sends out notification messages
	 */
	protected void startOutSocket() throws IOException {
		if (mSetup.mServerAddr == null) {
			Log.w(LOG_TAG, "Local address must be defined to startup.");
			throw new SSDPException("Local address must be defined to startup.");
		}

		/*
		 * Create sending multi cast socket which is used to send out notifications
		 */
		mOutSocket = new MulticastSocket(mSetup.mBcastPort);
		try {
			// Chooses the interface that multicast leaves through; on failure the system default
			// interface is used and startup goes on.
			mOutSocket.setInterface(mSetup.mServerAddr);
		} catch (IOException e) {
			Log.w(LOG_TAG, "Failed to set interface address for outgoing socket!");
		}
		mOutSocket.setTimeToLive(SSDP_TTL);

		/*
		 * Creates and starts broadcast send thread
		 */
		mSenderThread = new Thread(mSenderThreadRunnable);
		mSenderThread.start();
		// Messages posted before the thread has made its handler would be dropped.
		while (mSenderThreadRunnable.mHandler == null) {
			Thread.yield();
		}
	}

	/**
	 * Starts a receiving socket and start listening thread
	 */
	protected void startInSocket() throws IOException {
		if (mSetup.mServerAddr == null) {
			return;
		}

		/*
		 * Create a new multicast receiving socket which is used to receive multicast notifications from
		 * other devices.
		 */
		if (mInSocket != null) {
			stopInSocket();
		}
		try {
			mInSocket = new MulticastSocket(mSetup.mBcastPort);
			// A group set to an address of this machine has no group to join.
			if (mSetup.mBcastAddr.isMulticastAddress()) {
				mInSocket.joinGroup(mSetup.mBcastAddr);
			}
			mInSocket.setTimeToLive(SSDP_TTL);
			mInSocket.setSoTimeout(SSDP_SOCKET_TIMEOUT);
			mInSocket.setLoopbackMode(false);
			mInSocket.setReuseAddress(true);

			/*
			 * Creates and starts receive thread
			 */
			mReceiverThread = new Thread(mMSearchReceiver);
			mReceiverThread.start();
		} catch (BindException e) {
			Log.i(LOG_TAG,
					String.format(
							"Failed to bind SSDP broadcast listen socket: %s\n",
							e.getMessage()));
			e.printStackTrace();
			return;
		} catch (SocketException e) {
			Log.i(LOG_TAG,
					String.format(
							"Socket exception during SSDP broadcast listen socket setup: %s\n",
							e.getMessage()));
			e.printStackTrace();
			return;
		} finally {
			// Runs on the failure paths too, so this message alone does not show that the listener
			// is up.
			Log.i(LOG_TAG, String.format("Start SSDP for %s\n", mSetup.mServerAddr.toString()));
		}
	}

	/**
	 * Stops the output socket by stopping the thread which sends out notification messages
	 */
	protected void stopOutSocket() {
		if (mSenderThread != null) {
			// Interrupt and join are repeated when the calling thread is itself interrupted while
			// waiting; the looper thread only ends once quit() has stopped its loop.
			boolean isAlive = true;
			while (isAlive) {
				try {
					mSenderThread.interrupt();
					mSenderThread.join();
					isAlive = false;
				} catch (InterruptedException e) {
					Log.e(LOG_TAG, "Interrupted during SSDP broadcast send thread shutdown: "
							+ e.toString());
				}
			}
			mSenderThread = null;
		}

		if (mOutSocket != null) {
			// Closed only after the sender thread has ended, so no queued send runs against a
			// closed socket.
			mOutSocket.close();
			mOutSocket = null;
		}
	}

	/**
	 * Stops the input socket by stopping the thread which listens for incoming messages
	 */
	protected void stopInSocket() {
		if (mReceiverThread != null) {
			// The interrupt sets the flag the listener checks after each receive or timeout, so
			// join returns within about one socket timeout.
			boolean isAlive = true;
			while (isAlive) {
				try {
					mReceiverThread.interrupt();
					mReceiverThread.join();
					isAlive = false;
				} catch (InterruptedException e) {
					Log.e(LOG_TAG, "Interrupted during SSDP broadcast listen thread shutdown: "
							+ e.toString());
				}
			}
			mReceiverThread = null;
		}

		if (mInSocket != null) {
			try {
				// Mirrors startInSocket, which joins only a multicast group.
				if (mSetup.mBcastAddr.isMulticastAddress()) {
					mInSocket.leaveGroup(mSetup.mBcastAddr);
				}
			} catch (SocketException e) {
				Log.e(LOG_TAG,
						"Socket exception during SSDP broadcast listen socket shutdown: "
								+ e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(LOG_TAG,
						"I/O exception during SSDP broadcast listen socket shutdown: "
								+ e.toString());
			} finally {
				// Closing in finally releases the port even when leaving the group fails.
				mInSocket.close();
				mInSocket = null;
			}
		}
	}

	/**
	 * Looper thread on which outgoing messages are handled.
	 */
	private class HandlerRunnable implements Runnable {
		private volatile Handler mHandler;

		public void run() {
			Looper.prepare();
			mHandler = new Handler();
			Looper.loop();
		}

		/**
		 * sendNotification relies on this to keep socket sends on the looper thread.
		 */
		public boolean isCurrentThread() {
			return mHandler != null
					? mHandler.getLooper().getThread().equals(Thread.currentThread())
					: false;
		}

		public final boolean postDelayed(final Runnable r, final long delayMillis) {
			if (mHandler != null) {
				return mHandler.postDelayed(r, delayMillis);
			} else {
				// Also reached before run() has created the handler; the runnable is then dropped
				// and false returned.
				Log.i(LOG_TAG, "Trying to post message after quit() is called.");
				return false;
			}
		}

		public final void removeCallbacks(final Runnable r) {
			if (mHandler != null) {
				mHandler.removeCallbacks(r);
			}
		}

		/**
		 * mHandler is cleared first so posts arriving during shutdown are refused. Pending
		 * callbacks are removed before and after quitting the looper, dropping queued replies and
		 * any second announcement set still waiting.
		 */
		public final void quit() {
			if (mHandler != null) {
				final Handler handler = mHandler;
				mHandler = null;
				handler.removeCallbacksAndMessages(null);
				handler.getLooper().quit();
				handler.removeCallbacksAndMessages(null);
			}
		}
	};

	/**
	 * Reused across restarts: each startOutSocket runs it on a fresh thread, which creates a new
	 * handler.
	 */
	private HandlerRunnable mSenderThreadRunnable = new HandlerRunnable();

	/**
	 * Listens for incoming M-SEARCH requests and answers them with a delayed announcement.
	 */
	private Runnable mMSearchReceiver = new Runnable() {
		public void run() {
			try {
				// One buffer serves every packet, since each datagram is parsed before the next
				// receive overwrites it; longer datagrams are cut to 2048 bytes.
				byte[] buf = new byte[2048];
				while (!mReceiverThread.isInterrupted()) {
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					try {
						mInSocket.receive(packet);
						Log.v(LOG_TAG, "Received from SSDP multicast from "
								+ toAddressPort(packet.getAddress(), packet.getPort()));

						final InetAddress dstAddr = packet.getAddress();
						final byte[] content = packet.getData();
						final int contentLength = packet.getLength();

						// Only the received length is wrapped, so bytes left in the buffer by a
						// longer earlier packet are ignored.
						final MSearch mSearch = parseMSearch(
								ByteBuffer.wrap(content, 0, contentLength));
						if (mSearch != null) {
							// Replies go unicast to the searcher's source address and port. ST is
							// not compared, so every well-formed search gets the full set of
							// notifications.
							final int dstPort = packet.getPort();
							Log.v(LOG_TAG, "Received SSDP M-SEARCH from "
									+ toAddressPort(packet.getAddress(), packet.getPort()));

							// MX seconds times 666 gives an upper bound in milliseconds of about
							// two thirds of MX, and the long product with the cap avoids int
							// overflow. For MX 3 the bound is 1998 ms, and the delay is a random
							// value below it raised to at least 50 ms; parseMSearch ensures mx is
							// positive, so nextInt gets a positive bound.
							final int maxDelay =
									(int) Math.min((long) mSearch.mx * 666L, Integer.MAX_VALUE);
							final long delay = Math.max(mRandom.nextInt(maxDelay), 50L);
							// This runs on the looper thread, so sendAnnounce sends the first
							// alive set at once and the second 500 ms later.
							mSenderThreadRunnable.postDelayed(new Runnable() {
								public void run() {
									sendAnnounce(dstAddr, dstPort, true);
								}
							}, delay);
						}
					} catch (SocketTimeoutException e) {
						// ignoring
					}
				}
			} catch (IOException e) {
				// Any other I/O error, including the socket being closed, ends listening; nothing
				// restarts the loop here.
				Log.w(LOG_TAG, String.format(
						"Received unexpected exception \"%s\" during SSDP receive: %s",
						e.getClass().getSimpleName(), e.getMessage()));
			}
			Log.v(LOG_TAG, "Stopped listening to incoming MSEARCH requests.");
		}
	};


	/**
	 * Runnable which runs in intervals to repeat the announcement.
	 */
	private Runnable mPeriodicAnnounce = new Runnable() {
		public void run() {
			// Runs on the looper thread, so the first of the two alive sets is sent inline and the
			// second is posted 500 ms later.
			sendAnnounce();

			// With mMaxAge 1800 the next run follows after 450 s plus a random 0 to 449 s, so
			// between 450 and 899 s, well inside the advertised lifetime.
			final long delay = Math.max(1000L,
					(mMaxAge / 4 + mRandom.nextInt(mMaxAge / 4)) * 1000L);

			// Re-posting itself keeps the cycle going until stopPeriodicAnnounce removes it or the
			// looper quits.
			mSenderThreadRunnable.postDelayed(this, delay);
		}
	};

	private void startPeriodicAnnounce() {
		final InetAddress dstAddr = mSetup.mBcastAddr;
		final int dstPort = mSetup.mBcastPort;

		// These startup sets carry ssdp:byebye and go out at 0 and 50 ms; the first alive set
		// follows through mPeriodicAnnounce 3 s after start.
		for (int i = 0; i < SSDP_NOTIFY_REPETITION; i++) {
			final long delay = SSDP_NOTIFY_DELAY * i;
			sendDelayedSingleAnnounce(dstAddr, dstPort, false, delay);
		}
		mSenderThreadRunnable.postDelayed(mPeriodicAnnounce, SSDP_NOTIFY_FIRST_START_DELAY);
	}

	private void stopPeriodicAnnounce() {
		// Removes only a pending periodic run; replies already queued for searchers can still go
		// out during the wait below.
		mSenderThreadRunnable.removeCallbacks(mPeriodicAnnounce);

		// These are posted rather than sent inline because stop runs off the looper thread; they
		// go out at 0 and 50 ms.
		sendDelayedSingleAnnounce(mSetup.mBcastAddr, mSetup.mBcastPort, false, 0L);
		sendDelayedSingleAnnounce(mSetup.mBcastAddr, mSetup.mBcastPort, false, SSDP_NOTIFY_DELAY);

		// Wait for the byebye packets to be sent out during the shutdown.
		try {
			// The looper needs this time to send the byebye messages before quit() drops whatever
			// is still queued; an interrupt only ends the wait early.
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
		}
		mSenderThreadRunnable.quit();
	}


	// Sends out an announcement. This can be utilized to inform other senders
	// about the device availability.
	public void triggerAnnounce() {
		sendAnnounce();
	}

	/**
	 * Callable from any thread: both alive sets are posted to the looper and sent to the group.
	 */
	public void sendAnnounce() {
		sendAnnounce(mSetup.mBcastAddr, mSetup.mBcastPort, true);
	}

	/**
	 * Two sets of three notifications, at 0 and SSDP_NOTIFY_SET_DELAY ms.
	 */
	private void sendAnnounce(InetAddress dstAddr, int dstPort, boolean isAlive) {
		for (int i = 0; i < 2; i++) {
			final long delay = SSDP_NOTIFY_SET_DELAY * i;
			sendDelayedSingleAnnounce(dstAddr, dstPort, isAlive, delay);
		}
	}

	private void sendDelayedSingleAnnounce(final InetAddress dstAddr, final int dstPort,
			final boolean isAlive, long delay) {
		final Runnable r = new Runnable() {
			public void run() {
				sendNowSingleAnnounce(dstAddr, dstPort, isAlive);
			}
		};

		// A zero delay on the looper thread sends at once; every other case is posted, and dropped
		// with a log if the looper has quit.
		if (delay == 0L && mSenderThreadRunnable.isCurrentThread()) {
			r.run();
		} else {
			mSenderThreadRunnable.postDelayed(r, delay);
		}
	}

	private void sendNowSingleAnnounce(InetAddress dstAddr, int dstPort, boolean isAlive) {
		// Null here when NotificationSetup could not resolve the group name.
		if (dstAddr == null) {
			Log.w(LOG_TAG, "Missing destination address for sending SSDP mesage.");
			return;
		}
		// Null once stopOutSocket has run.
		if (mOutSocket == null) {
			Log.w(LOG_TAG, "Missing socket for sending SSDP mesage.");
			return;
		}
		final String notificationSubType = isAlive ? "ssdp:alive" : "ssdp:byebye";
		// All three messages share the same NTS and destination.
		sendRootDeviceNotification(dstAddr, dstPort, notificationSubType);
		sendUuidNotification(dstAddr, dstPort, notificationSubType);
		sendDeviceTypeNotification(dstAddr, dstPort, notificationSubType);

		InetAddress localAddress = null;
		try {
			// Read only for the log line below; a failure here does not affect the sends.
			localAddress = mOutSocket.getInterface();
		} catch (SocketException e) {
			e.printStackTrace();
		}

		if (localAddress != null) {
			Log.v(LOG_TAG, String.format("Send SSDP Notification %s on %s", notificationSubType,
					localAddress.getHostAddress()));
		} else {
			Log.v(LOG_TAG, String.format("Send SSDP Notification %s", notificationSubType));
		}
	}

	private void sendNotification(MulticastSocket socket, InetAddress dst, int dstPort,
			String notificationMessage) {
		// Sends from other threads are dropped, not queued; code outside the looper must post
		// through sendDelayedSingleAnnounce.
		if (!mSenderThreadRunnable.isCurrentThread()) {
			Log.e(LOG_TAG, "Must not do network stuff on main thread. Aborting to avoid "
					+ "NetworkOnMainThreadException. " + LogHelper.getSimplePosition(0));
			return;
		}
		// Encodes with the platform default charset.
		byte[] buf = notificationMessage.getBytes();
		DatagramPacket packet = new DatagramPacket(buf, buf.length, dst, dstPort);
		try {
			// A failed send is logged, and the other notifications of the set still go out.
			socket.send(packet);
		} catch (IOException e) {
			Log.w(LOG_TAG,
					"I/O exception while sending SSDP notification: " + e.toString());
		}
	}

	// Local helpers

	private String toAddressPort(InetAddress addr, int port) throws SSDPException {
		if (addr == null) {
			Log.w(LOG_TAG, "Address parameter must not be null for \"address:port\".");
			throw new SSDPException("Address parameter must not be null for \"address:port\".");
		}

		final byte[] addrBytes = addr.getAddress();

		return new StringBuilder(21)
				.append(addrBytes[0] & 0xFF)
				.append(".")
				.append(addrBytes[1] & 0xFF)
				.append(".")
				.append(addrBytes[2] & 0xFF)
				.append(".")
				.append(addrBytes[3] & 0xFF)
				.append(":")
				.append(port)
				.toString();
	}


	/**
	 * Create a UPnP device notification from the given paramaters
	 * 
	 * @param notificationSubType "ssdp:alive", ...
	 * @param nt notification type
	 * @param usn unique service name
	 * @param maxAge Specifies the number of seconds the advertisement is valid. After this amount
	 * of time without a new announcement, the control point should consider the device offline.
	 */
	private String getDeviceNotification(InetAddress bcastAddr, int bcastPort,
			InetAddress serverAddr, int serverPort, String serverPath,
			String notificationSubType,
			String nt, String usn,
			int maxAge) throws SSDPException {

		final String bcast = toAddressPort(bcastAddr, bcastPort);
		final String svr = toAddressPort(serverAddr, serverPort);

		String notification =
				// Notification message:
				"NOTIFY * HTTP/1.1\r\n"
						// Multicast group address and port
						+ "HOST: " + bcast + "\r\n"
						// Specifies how long the notification should be cached by clients:
						+ "CACHE-CONTROL: max-age=" + maxAge + "\r\n"
						// URL where the device description can be retrieved:
						+ "LOCATION: http://" + svr + "/" + serverPath + "\r\n"
						// Notification type:
						+ "NT: " + nt + "\r\n"
						// Indicates whether the device is announcing presence/departure:
						+ "NTS: " + notificationSubType + "\r\n"
						// Server description:
						+ "SERVER: " + mServerName + "\r\n"
						// Unique Service Name: Unique identifier for the device.
						+ "USN: " + usn + "\r\n"
						// Empty line
						+ "\r\n";

		return notification;
	}

	/**
	 * Like the other single-argument overloads, this takes effect only on the looper thread,
	 * because sendNotification drops sends from other threads.
	 */
	protected void sendRootDeviceNotification(String notificationSubType) {
		sendRootDeviceNotification(mSetup.mBcastAddr, mSetup.mBcastPort, notificationSubType);
	}

	protected void sendRootDeviceNotification(InetAddress dstAddr, int dstPort,
			String notificationSubType) {
		try {
			final String nt = "upnp:rootdevice";
			final String usn = "uuid:" + mSetup.mDeviceUuid + "::upnp:rootdevice";
			// The message, HOST included, is always built from the group and server settings;
			// dstAddr and dstPort only choose where it is sent.
			final String msg = getDeviceNotification(mSetup.mBcastAddr, mSetup.mBcastPort,
					mSetup.mServerAddr, mSetup.mWebServerPort, mSetup.mPath,
					notificationSubType, nt, usn,
					mMaxAge);
			sendNotification(mOutSocket, dstAddr, dstPort, msg);
		} catch (SSDPException e) {
			Log.w(LOG_TAG, String.format("Exception sendig SSDP notification: %s", e.getMessage()));
			e.printStackTrace();
		}
	}

	protected void sendUuidNotification(String notificationSubType) {
		sendUuidNotification(mSetup.mBcastAddr, mSetup.mBcastPort, notificationSubType);
	}

	protected void sendUuidNotification(InetAddress dstAddr, int dstPort,
			String notificationSubType) {
		try {
			// For the uuid notification, NT and USN are identical.
			final String nt = "uuid:" + mSetup.mDeviceUuid;
			final String usn = "uuid:" + mSetup.mDeviceUuid;
			final String msg = getDeviceNotification(mSetup.mBcastAddr, mSetup.mBcastPort,
					mSetup.mServerAddr, mSetup.mWebServerPort, mSetup.mPath,
					notificationSubType, nt, usn, mMaxAge);
			sendNotification(mOutSocket, dstAddr, dstPort, msg);
		} catch (SSDPException e) {
			Log.w(LOG_TAG, String.format("Exception sendig SSDP notification: %s", e.getMessage()));
			e.printStackTrace();
		}
	}

	protected void sendDeviceTypeNotification(String notificationSubType) {
		sendDeviceTypeNotification(mSetup.mBcastAddr, mSetup.mBcastPort, notificationSubType);
	}

	protected void sendDeviceTypeNotification(
			InetAddress dstAddr, int dstPort, String notificationSubType) {
		try {
			// Fixed by NotificationSetup to the UPnP basic device type.
			final String nt = mSetup.mDeviceType;
			final String usn = "uuid:" + mSetup.mDeviceUuid + "::" + mSetup.mDeviceType;
			final String msg = getDeviceNotification(
					mSetup.mBcastAddr, mSetup.mBcastPort,
					mSetup.mServerAddr, mSetup.mWebServerPort, mSetup.mPath,
					notificationSubType, nt, usn, mMaxAge);
			sendNotification(mOutSocket, dstAddr, dstPort, msg);
		} catch (SSDPException e) {
			Log.w(LOG_TAG, String.format("Exception sendig SSDP notification: %s", e.getMessage()));
			e.printStackTrace();
		}
	}

	/**
	 * Parses the multicast M-SEARCH message and creates a M-SEARCH object.
	 * Returns null if the message is not a valid M-SEARCH request.
	 */
	protected static MSearch parseMSearch(ByteBuffer mSearch) {
		// Decodes only the buffer's remaining bytes with the default charset and splits them into
		// CRLF-separated lines.
		final String[] lines =
				StringUtils.splitString(new String(mSearch.array(),
						mSearch.arrayOffset() + mSearch.position(), mSearch.remaining()), "\r\n");

		if (lines.length == 0) {
			return null;
		}

		// first line encodes the request type
		final String mSearchRequest = lines[0];
		final String mSearchPrefix = "M-SEARCH * HTTP/";

		// Other request types, including NOTIFY messages from other devices on the group, are
		// rejected here.
		if (!mSearchRequest.startsWith(mSearchPrefix)) {
			return null;
		}

		final MSearch result = new MSearch();

		try {
			// The rest of the first line must parse as a float: "M-SEARCH * HTTP/1.1" gives 1.1,
			// and any non-numeric text after the version makes parseFloat throw into the catch
			// below.
			result.httpVersion =
					Float.parseFloat(mSearchRequest.substring(mSearchPrefix.length()));

			// Exact comparison works because "1.0" and "1.1" parse to the same float values as
			// these literals.
			if (result.httpVersion != 1.0f && result.httpVersion != 1.1f) {
				Log.w(LOG_TAG, "M-SEARCH request malformed: Unexpected HTTP version");
				return null;
			}

			for (int i = 1; i < lines.length; i++) {
				final String line = lines[i];
				// Header lines end at the first empty line.
				if (line.length() <= 0) {
					break;
				}

				// Each header must split into a name and a value; later duplicates overwrite
				// earlier ones and unknown names are skipped.
				final String[] param = StringUtils.splitString(line, ":", 2);
				if (param.length != 2) {
					Log.w(LOG_TAG, "M-SEARCH request malformed: Bad request header");
					return null;
				}

				if (param[0].equalsIgnoreCase("Host")) {
					result.host = param[1].trim();
				} else if (param[0].equalsIgnoreCase("Man")) {
					result.man = param[1].trim();
				} else if (param[0].equalsIgnoreCase("ST")) {
					result.st = param[1].trim();
				} else if (param[0].equalsIgnoreCase("MX")) {
					// A non-numeric MX throws and lands in the catch below.
					result.mx = Integer.parseInt(param[1].trim());
				}

			}
		} catch (Exception e) {
			// Any parsing exception turns the whole request into null.
			Log.w(LOG_TAG, "M-SEARCH request malformed: " + e.getMessage());
			return null;
		}

		// Also catches a missing MX, which leaves mx at 0; the listener's reply delay needs a
		// positive mx.
		if (result.mx <= 0) {
			Log.w(LOG_TAG, "M-SEARCH request malformed: Invalid MX value");
			return null;
		}

		// HOST, MAN and ST must each appear, though their values are not checked.
		if (result.host == null || result.man == null || result.st == null) {
			Log.w(LOG_TAG, "M-SEARCH request malformed: Missing request parameters");
			return null;
		}

		return result;
	}

	/**
	 * Addressing and identity data used to build every notification.
	 */
	private class NotificationSetup {
		String mDeviceUuid;
		InetAddress mBcastAddr;
		int mBcastPort;
		int mWebServerPort;
		InetAddress mServerAddr;
		String mPath;
		String mDeviceType;

		/**
		 * If the group name does not resolve, the constructor returns early, leaving mBcastAddr
		 * null, port 0 and device type null; group announcements then log and skip sending.
		 */
		NotificationSetup(String bcastAddr, int bcastPort) {
			try {
				mBcastAddr = InetAddress.getByName(bcastAddr);
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
				return;
			}
			mBcastPort = bcastPort;
			// -1 marks the port as unset until the server constructor assigns it.
			mWebServerPort = -1;
			mServerAddr = null;
			mPath = null;
			mDeviceType = "urn:schemas-upnp-org:device:Basic:1";
		}

		void configPath() {
			if (mServerAddr == null) {
				mPath = null;
			} else {
				// Places the description under the SsdpService name, giving "<service
				// name>/description.xml".
				String ssdpServiceName = ServiceRPCHelper.getRPCServiceName(SsdpService.class);
				mPath = ssdpServiceName + "/description.xml";
			}
		}
	}
}
