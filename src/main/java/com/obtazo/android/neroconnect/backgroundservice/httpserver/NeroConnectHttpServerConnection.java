package com.obtazo.android.neroconnect.backgroundservice.httpserver;

import org.apache.http.HttpRequestFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.impl.entity.EntitySerializer;
import org.apache.http.impl.entity.StrictContentLengthStrategy;

/**
 * A new connection class instead of default HTTP service connection for
 * setting specific HTTP service features used by NeroConnect.
 * In this class we create a new HttpRequestFactory used to create
 * all HTTP request which are supported by NeroConnect
 *
 */
public class NeroConnectHttpServerConnection extends DefaultHttpServerConnection {

	/**
	 * Package-private, so only this package can create the connection.
	 */
	NeroConnectHttpServerConnection() {
	}

	@Override
	protected EntitySerializer createEntitySerializer() {
		// The length of an outgoing entity is taken from its headers under the strict rules, so
		// bad length headers raise a protocol error.
		return new EntitySerializer(new StrictContentLengthStrategy());
	}

	@Override
	protected HttpRequestFactory createHttpRequestFactory() {
		// Without this factory, WebDAV methods would be rejected while the request is parsed.
		return new NeroConnectHttpRequestFactory();
	}
}
