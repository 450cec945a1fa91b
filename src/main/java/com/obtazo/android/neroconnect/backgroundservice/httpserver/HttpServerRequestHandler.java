/*
 * Entry point for each HTTP request of the embedded server. handle registers an activity with the
 * ServiceActivityRegistrar for the request's duration, records the client's friendly name from the
 * X-NC-DeviceFriendlyName header against its MAC address, and rejects methods the request factory
 * does not list. It then offers the request to four response handlers in a fixed order: service,
 * NeroConnect, web, file. The first handler that returns true owns the response and, if none does,
 * a 404 is produced; HttpResponseException from any handler becomes an error response through
 * HttpUtils, while other exceptions propagate to the server.
 */
package com.obtazo.android.neroconnect.backgroundservice.httpserver;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.obtazo.android.common.HttpUtils;
import com.obtazo.android.common.MacAddressResolver;
import com.obtazo.android.common.MultiSelectListPreference;
import com.obtazo.android.neroconnect.R;
import com.obtazo.android.neroconnect.services.ServiceActivityRegistrar;
import com.obtazo.android.neroconnect.services.ServiceManager;
import com.obtazo.android.neroconnect.services.ServiceResponseHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.impl.SocketHttpServerConnection;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class HttpServerRequestHandler implements HttpRequestHandler {
	/**
	 * Every request registers and unregisters this same key, so overlapping requests share one
	 * key.
	 */
	private static final String ACTIVITY_KEY = HttpServerRequestHandler.class.getSimpleName();

	private final WeakReference<Context> mContext;

	private final ServiceActivityRegistrar mActivityRegistrar;

	protected WebResponseHandler mWebResponseHandler;

	protected FileResponseHandler mFileResponseHandler;

	protected ServiceResponseHandler mServiceResponseHandler;

	protected NeroConnectServiceHandler mNeroConnectHandler;

	// Client mac addresses by IP address.
	private final WeakReference<HashMap<String, String>> mRefMacAddressCache;

	public HttpServerRequestHandler(Context context, ServiceManager serviceManager, Handler handler,
			ServiceActivityRegistrar activityRegistrar, HashMap<String, String> macAddressCache) {
		this.mContext = new WeakReference<Context>(context);
		this.mActivityRegistrar = activityRegistrar;
		this.mWebResponseHandler = new WebResponseHandler(context);
		this.mFileResponseHandler = new FileResponseHandler(context);
		this.mServiceResponseHandler = new ServiceResponseHandler(serviceManager, activityRegistrar);
		this.mNeroConnectHandler = new NeroConnectServiceHandler(context);
		// Held weakly, so the cache may be gone; updateClientDeviceName then resolves the MAC
		// directly.
		this.mRefMacAddressCache = new WeakReference<HashMap<String, String>>(macAddressCache);
	}

	public void handle(final HttpRequest httpRequest, final HttpResponse httpResponse,
			final HttpContext httpContext) throws HttpException, IOException {
		// Released in the finally below, so the registration ends on every path, thrown exceptions
		// included.
		this.mActivityRegistrar.registerActivity(ACTIVITY_KEY);
		try {
			// get header information about device friendly name
			Header xNcDeviceFriendlyNameHeader = httpRequest.getLastHeader("X-NC-DeviceFriendlyName");
			// If the header is repeated, getLastHeader makes the last occurrence win.
			if (xNcDeviceFriendlyNameHeader != null) {
				String xNcDeviceFriendlyName = xNcDeviceFriendlyNameHeader.getValue();
				if (xNcDeviceFriendlyName != null) {
					updateClientDeviceName(httpContext, xNcDeviceFriendlyName);
				}
			}

			final String method = httpRequest.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
			// An unlisted method throws here, outside the inner try, so it reaches the server
			// rather than becoming an error response in this method.
			if (!NeroConnectHttpRequestFactory.isOneOf(NeroConnectHttpRequestFactory.getMethodNames(), method)) {
				throw new MethodNotSupportedException(method + " method not supported");
			}
			final String requestUri = httpRequest.getRequestLine().getUri();

			try {
				Log.i(HttpServer.class.getSimpleName(), String.format("Serving request URI %s", requestUri));
				// Order matters: a handler that claims a request hides it from every later one,
				// and FileResponseHandler only claims /filesystem/ paths.
				if (mServiceResponseHandler.response(httpRequest, httpResponse, httpContext)) {
					return;
				}
				if (mNeroConnectHandler.response(httpRequest, httpResponse, httpContext)) {
					return;
				}
				if (mWebResponseHandler.response(httpRequest, httpResponse, httpContext)) {
					return;
				}
				if (mFileResponseHandler.response(httpRequest, httpResponse, httpContext)) {
					return;
				}
				// If an error occurs in the handlers, an HttpResponseException is thrown
				// and sent as an error response with its status code.

				// The server returns code 404 if the requested resource is not found.
				throw new HttpResponseException(HttpStatus.SC_NOT_FOUND, "Not Found");
			} catch (HttpResponseException e) {
				// The exception's status code and message become the error response, e.g. a
				// missing file under /filesystem/ ends as 404 "Not Found".
				HttpUtils.sendErrorResponse(httpResponse, e.getStatusCode(), e.getMessage());
			}
		} finally {
			this.mActivityRegistrar.unregisterActivity(ACTIVITY_KEY);
		}
	}

	private void updateClientDeviceName(HttpContext httpContext, String xNcDeviceFriendlyName) {
		SocketHttpServerConnection socketHttpServerConnection = (SocketHttpServerConnection) httpContext
				.getAttribute("http.connection");

		if (socketHttpServerConnection != null && xNcDeviceFriendlyName != null) {
			InetAddress remoteAddress = socketHttpServerConnection.getRemoteAddress();
			if (remoteAddress != null) {
				String ipAddress = "/" + remoteAddress.getHostAddress();
				if (ipAddress != null && !TextUtils.equals(ipAddress, "/127.0.0.1")) {
					if (ipAddress.startsWith("/")) {
						ipAddress = ipAddress.substring(1);
					}
					String macAddress = null;
					HashMap<String, String> macAddressCache = this.mRefMacAddressCache.get();
					if (macAddressCache != null) {
						macAddress = macAddressCache.get(ipAddress);
					}
					if (macAddress == null) {
						macAddress = MacAddressResolver.getMacForInetAddress(remoteAddress);
					}

					Context context = this.mContext.get();
					if (context != null && macAddress != null && ipAddress != null && xNcDeviceFriendlyName != null) {
						StringBuffer label = new StringBuffer(xNcDeviceFriendlyName);
						label.append("\n").append(macAddress);
						// Updates the label of the entry keyed by this MAC in the MAC filter
						// preference, so the list shows the friendly name with the MAC on a second
						// line.
						MultiSelectListPreference.updateLabel(context,
								R.string.libneroconnect_pref_mac_filter_key, macAddress, label.toString());
					}
				}
			}
		}
	}
}
