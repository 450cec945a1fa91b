/*
 * Relays traffic between a tunneling HTTP proxy and a PIM server TCP socket on a background task.
 * start() submits piping() to the executor once. piping GETs a request from the proxy, copies its
 * body to the PIM socket, then keeps POSTing with an NCEntity built on that socket, and the
 * entity's result bits decide whether to post again, fetch the next request or stop. stop() and
 * piping share miState, mSocket and requestIds under this object's monitor. When piping's loop
 * ends it closes the socket, sets STOPPED and calls sessionTerminted on the connection point.
 */
package com.obtazo.android.nccore;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

class NeroConnSession implements ISessionState {
	protected static class ChunkInfo {
		public int miLastChunkSize = -1;
		public int miLastReadChunkSize = -1;
	}

	protected static class BodySizeInfo {
		public int miLeftContentLength = -1;
		public int miContentLength = -1;
	}

	/**
	 * Lifecycle values held in miState; the assignments in start, stop and piping only move it
	 * forward, from INITIAL to RUNNING to STOPPING to STOPPED.
	 */
	protected final static int INITIAL_STATE = 0;
	protected final static int RUNNING_STATE = 1;
	protected final static int STOPPING_STATE = 2;
	protected final static int STOPPED_STATE = 3;

	// shared context with socket and connection timeouts
	private static HttpContext httpContext = new BasicHttpContext();
	static {
		// Both values are 25000, the same figure piping uses as the PIM socket reuse window; the
		// context is static, so every session shares it.
		httpContext.setAttribute("http.socket.timeout", 25000);
		httpContext.setAttribute("http.connection.timeout", 25000);
	}

	private static Logger log = Logger.getLogger(NeroConnSession.class.getSimpleName());

	/**
	 * Stays null if the default factory cannot be created or initialised, in which case
	 * SSLContext.init falls back to the installed default trust managers.
	 */
	protected static TrustManager TRUSTMANAGERS[] = null;

	protected static SSLContext SSL_CONTEXT;

	static {
		try {
			// A null KeyStore makes the factory use the system default trust store.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			TRUSTMANAGERS = factory.getTrustManagers();
		}
		catch (NoSuchAlgorithmException exp1) {
			log.severe(exp1.getMessage());
		}
		catch (KeyStoreException exp2) {
			log.severe(exp2.getMessage());
		}

		// Work out the SSL context required for SSL connections.
		SSL_CONTEXT = null;
		try {
			// Failures are only logged so class loading still succeeds; SSL_CONTEXT is then null,
			// or non-null but uninitialised if only init failed.
			SSL_CONTEXT = SSLContext.getInstance("TLS");
			SSL_CONTEXT.init(null, TRUSTMANAGERS, new SecureRandom());
		}
		catch (NoSuchAlgorithmException exp) {
			log.severe(exp.getMessage());
		}
		catch (KeyManagementException exp) {
			log.severe(exp.getMessage());
		}
	}

	/**
	 * Starts with the constructor's id and gains each id the proxy returns; as a set, a repeated
	 * id is stored once.
	 */
	private HashSet<String> requestIds = new HashSet<String>();

	/**
	 * Kept so stop() can cancel the piping task with interruption.
	 */
	private Future mPipingFuture = null;

	private ExecutorService mExecutor;

	private InetSocketAddress mPimServerAddr;
	private String msTunnelingProxyUrl;
	private NeroConnPoint mConnPoint;

	/**
	 * PIM server connection, opened by piping and reused across requests until it ages out or is
	 * closed; null when closed.
	 */
	private Socket mSocket = null;
	private int miState = INITIAL_STATE;

	HttpClient httpClient = null;

	/**
	 * The InetSocketAddress constructor tries to resolve the host name here. Nothing runs until
	 * start().
	 */
	public NeroConnSession(ExecutorService executor, String sPimServerAddr, int iPimServerPort, String sTunnelingProxyUrl, String sRequestId, NeroConnPoint connPoint, HttpClient httpClient) {
		mExecutor = executor;

		mPimServerAddr = new InetSocketAddress(sPimServerAddr, iPimServerPort);
		msTunnelingProxyUrl = sTunnelingProxyUrl;
		requestIds.add(sRequestId);
		mConnPoint = connPoint;

		this.httpClient = httpClient;
	}

	/**
	 * Only a call made in INITIAL launches piping and returns true; any later call, including one
	 * after stop, returns false, so a session runs at most once.
	 */
	public synchronized boolean start() {
		boolean bOk = false;
		if (miState == INITIAL_STATE) {
			bOk = true;
			miState = RUNNING_STATE;
			mPipingFuture = mExecutor.submit(new Runnable() {
				public void run() {
					piping();
				}
			});
		}
		return bOk;
	}

	/**
	 * Has effect only while RUNNING: STOPPING makes piping's loops exit at their next state check,
	 * the PIM socket is closed, and the task is cancelled with interrupt. piping makes the final
	 * move to STOPPED.
	 */
	public void stop() {
		synchronized (this) {
			if (miState == RUNNING_STATE) {
				miState = STOPPING_STATE;
				close();
				if (mPipingFuture != null) {
					mPipingFuture.cancel(true);
				}
			}
		}
	}

	/**
	 * A null socket yields a no-cache GET; otherwise a POST whose body is an NCEntity built on the
	 * socket, this session and the URL.
	 */
	private HttpRequestBase createMethod(String sUrl, Socket socket) {
		HttpRequestBase method;
		if (socket == null) {
			method = new HttpGet(sUrl);
			method.setHeader("Cache-Control", "no-cache");
		}
		else {
			method = new HttpPost(sUrl);
			((HttpPost) method).setEntity(new NCEntity(socket, this, sUrl));
			method.setHeader("Content-Type", "text/plain; charset=UTF8");
		}
		return method;
	}

	private void piping() {
		log.warning("thread-id: " + Thread.currentThread().getId() + " Starting piping");

		HttpRequestBase method = null;
		// Reused for every copy from a proxy response to the PIM socket.
		byte[] buffer = new byte[1024];
		HttpResponse response;

		try {
			method = createMethod(msTunnelingProxyUrl, null);
		}
		catch (Exception exp) {
			log.severe("thread-id: " + Thread.currentThread().getId() + exp.getMessage());
		}
		try {
			// At this point the set normally holds just the constructor's id; HashSet has no
			// order, so with several ids the one sent is arbitrary.
			if (!requestIds.isEmpty()) {
				String sRequestId = requestIds.iterator().next();
				method.setHeader("X-NC-ProxyRequestID", sRequestId);
				log.warning("thread-id:" + Thread.currentThread().getId() + " Sending GET with req-id: " + sRequestId);
			}
			response = httpClient.execute(method, httpContext);

		}
		catch (Exception exp) {
			// A failed execute leaves response null, so the main loop is skipped and piping goes
			// straight to cleanup.
			if (method != null) {
				method.abort();
			}
			log.severe(exp.getMessage());
			response = null;
		}

		long lLastPimRequestTime = 0;
		// start the tunnel to the PIM server
		while (miState == RUNNING_STATE && response != null) {
			InputStream inStream = null;

			try {
				// requesting to the tunneling proxy server
				if (response != null) {
					inStream = response.getEntity().getContent();
					log.warning("thread-id: " + Thread.currentThread().getId() + "the request is sent to " + msTunnelingProxyUrl);
				}
			}
			catch (Exception exp) {
				// inStream stays null here, so bConnected is false below and the else branch
				// aborts and leaves the loop.
				synchronized (this) {
					if (miState == RUNNING_STATE) {
						miState = STOPPING_STATE;
					}
				}
				log.warning("thread-id: " + Thread.currentThread().getId() + "failed to send the request to " + msTunnelingProxyUrl);
			}
			try {
				boolean bConnected;
				synchronized (this) {
					// Needs a body stream, RUNNING state and a 2xx status: 200/100 is 2 and
					// passes, 302/100 is 3 and does not.
					if (bConnected = (inStream != null && miState == RUNNING_STATE && response.getStatusLine().getStatusCode() / 100 == 2)) {

						// reconnect when there is no socket or the last PIM request is too old
						if (mSocket == null || System.currentTimeMillis() - lLastPimRequestTime > 25000) {
							// Example: a request 30000 ms after the last forwarded one exceeds
							// 25000, so the old socket is closed and replaced.
							if (mSocket != null) {
								try {
									mSocket.close();
								}
								catch (Exception e) {
									e.printStackTrace();
								}
								mSocket = null;
							}
							mSocket = new Socket();

							// read timeout of 120 seconds
							mSocket.setSoTimeout(120000);
							// connect is called inside the monitor, so a concurrent stop() waits
							// until it returns or fails.
							mSocket.connect(mPimServerAddr);
							mSocket.setKeepAlive(true);
						}
					}
				}
				// requesting to PIM server
				if (bConnected) {
					String sRequestId;
					OutputStream outStream = mSocket.getOutputStream();
					// A new id from the proxy is recorded here and with the connection point, then
					// sent on every POST for this request.
					Header header = response.getFirstHeader("X-NC-ProxyRequestID");
					sRequestId = header == null ? null : header.getValue();
					if (sRequestId != null) {
						synchronized (this) {
							// remember the request-ID of this session
							requestIds.add(sRequestId);
						}
						mConnPoint.addRequestId(sRequestId);
					}

					// transfer inStream to outStream
					int iReaded;
					// The state is checked after each read, so a stop only takes effect once the
					// blocked read returns.
					while ((iReaded = inStream.read(buffer)) != -1 && miState == RUNNING_STATE) {
						try {
							outStream.write(buffer, 0, iReaded);
						}
						catch (Exception exp) {
							// A write failure aborts the proxy request and stops the session.
							method.abort();
							exp.printStackTrace();
							synchronized (this) {
								if (miState == RUNNING_STATE) {
									miState = STOPPING_STATE;
								}
							}
							break;
						}
					}

					log.warning("thread-id: " + Thread.currentThread().getId() + " forwarded request to the PIM server");

					// Feeds the 25000 ms age check on the next pass of the outer loop.
					lLastPimRequestTime = System.currentTimeMillis();

					synchronized (this) {
						if (miState != RUNNING_STATE) {
							// continue goes to the outer loop condition, which now fails, so
							// cleanup follows.
							continue;
						}
					}

					inStream.close();
					// read response
					boolean bContinueRead = true;
					log.warning("thread-id: " + Thread.currentThread().getId() + "reading response from the PIM server");
					while (miState == RUNNING_STATE && bContinueRead) {
						try {
							method = createMethod(msTunnelingProxyUrl, mSocket);
							log.warning("thread-id:" + Thread.currentThread().getId() + " Sending POST with req-id: " + sRequestId);
							if (sRequestId != null)
								method.setHeader("X-NC-ProxyRequestID", sRequestId);
							response = httpClient.execute(method, httpContext);

						}
						catch (Exception exp) {
							// The break is inside the synchronized block and leaves the inner
							// loop; with the state no longer RUNNING the outer loop ends too.
							method.abort();
							exp.printStackTrace();
							synchronized (this) {
								if (miState == RUNNING_STATE) {
									miState = STOPPING_STATE;
								}
								break;
							}

						}
						// The result bits come from the entity after execute has run.
						NCEntity entity = (NCEntity) (((HttpPost) method).getEntity());
						// RESULT_CLOSE_PIMSOCKET marks the final response on this socket
						if ((entity.getResult() & NCEntity.RESULT_CLOSE_PIMSOCKET) != 0 && mSocket != null) {
							try {
								mSocket.close();
							}
							catch (Exception e) {
							}
							mSocket = null;
						}

						int iRealResult;
						// CONTINUE sends another POST. NEXT returns to the outer loop, which
						// forwards the body of this last POST response as the next request. STOP
						// stops the session. Any other value keeps posting.
						switch (iRealResult = entity.getResult() & ~NCEntity.RESULT_CLOSE_PIMSOCKET) {
							case NCEntity.RESULT_CONTINUE:
								log.warning("thread-id: " + Thread.currentThread().getId() + " continue reading next response from PIMServer");
								if (response.getEntity() != null) {
									// Discarding the unused body releases the connection for the
									// next POST.
									response.getEntity().consumeContent();
								}
								break;
							case NCEntity.RESULT_NEXT:
								log.warning("thread-id: " + Thread.currentThread().getId() + " go on to read the next request from nero-connect");
								bContinueRead = false;
								break;
							case NCEntity.RESULT_STOP:
								log.warning("thread-id: " + Thread.currentThread().getId() + " stopped");
								synchronized (this) {
									if (miState == RUNNING_STATE) {
										miState = STOPPING_STATE;
									}
									bContinueRead = false;
								}
								break;
						}
					}
				}
				else {
					method.abort();
					break;
				}
			}
			catch (Exception e) {
				// Other failures, such as a failed PIM connect, leave the loop without changing
				// the state; the cleanup below still runs.
				e.printStackTrace();
				break;
			}
		}
		// Reached on every exit path; the connection point is notified outside the monitor.
		synchronized (this) {
			close();
			miState = STOPPED_STATE;
		}
		mConnPoint.sessionTerminted(this);
		log.warning("thread-id: " + Thread.currentThread().getId() + " the tunnel to " + msTunnelingProxyUrl + " is finished.");
	}

	/**
	 * Both callers hold the monitor; close errors are ignored and mSocket is always reset to null.
	 */
	private void close() {
		if (mSocket != null) {
			try {
				mSocket.close();
			}
			catch (Exception exp) {
			}
			finally {
				mSocket = null;
			}
		}
	}

	protected String getStartUrl() {
		return msTunnelingProxyUrl;
	}

	/**
	 * Returns the live set, not a copy, so later additions are visible; only reading the reference
	 * is synchronized.
	 */
	protected synchronized Set<String> getRequestIDs() {
		return requestIds;
	}

	public int getState() {
		return miState;
	}
}
