package com.obtazo.android.common.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * Builds the response to an HTTP request read by a SocketHttpHandler
 */
public interface ResponseBuilder {
	/**
	 * Builds the response to the given HTTP request.
	 * 
	 * @param request
	 *            The parsed HTTP request
	 * @return The response to send, or null if nothing is to be sent
	 */
	public HttpResponse buildResponse(HttpRequest request);
}
