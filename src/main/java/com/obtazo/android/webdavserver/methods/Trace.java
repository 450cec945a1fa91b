/*
 * Logs the URI and rejects every TRACE request with a thrown 501. Unlike the other methods, this
 * one is an instance method with no return value.
 */
package com.obtazo.android.webdavserver.methods;

import com.obtazo.android.webdavserver.WebDAVServer;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public class Trace
{
	public void httpMethod(String uri) throws HttpResponseException
	{
		WebDAVServer.log.info("Unhandled TRACE method called for " + uri);
		throw new HttpResponseException(HttpStatus.SC_NOT_IMPLEMENTED, "Not implemented");
	}
}
