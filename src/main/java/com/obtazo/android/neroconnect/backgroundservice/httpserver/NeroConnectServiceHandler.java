/*
 * Answers the ping command: a GET whose path is /info.svc/Ping gets status 200 with no entity, and
 * the method returns true. Any other request, or a URI that cannot be parsed, is left untouched
 * and returns false.
 */
package com.obtazo.android.neroconnect.backgroundservice.httpserver;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.protocol.HttpContext;

public class NeroConnectServiceHandler {
	private static final String PING_CMD_PATH = "/info.svc/Ping";
	
	WeakReference<Context> mContext;
	
	public NeroConnectServiceHandler(Context ctx) {
		mContext = new WeakReference<Context>(ctx);
	}
	
	public boolean response(
            final HttpRequest request, 
            final HttpResponse response, 
            final HttpContext context) throws HttpResponseException, MethodNotSupportedException {
		
		boolean handled = false;
		URI requestURI = null;
		try {
			requestURI = new URI(request.getRequestLine().getUri());
		} catch (URISyntaxException ex) {
			ex.printStackTrace();
			return handled;
		}
		
		String path = requestURI.getPath();
		String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
		// Upper-casing with Locale.ENGLISH lets "get" match, independent of the device locale.
		// Only the decoded path is compared, so a query string such as "?t=1" does not prevent the
		// match.
		if ("GET".equals(method) && PING_CMD_PATH.equals(path)) {
			response.setStatusCode(HttpStatus.SC_OK);
			response.setEntity(null);
			handled = true;
		}
		
		return handled;
	}
}
