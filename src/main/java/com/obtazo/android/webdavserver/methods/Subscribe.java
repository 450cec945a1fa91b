/*
 * Answers every SUBSCRIBE request by logging the URI and throwing an HttpResponseException with
 * 501, so it never returns a multistatus.
 */
package com.obtazo.android.webdavserver.methods;

import com.obtazo.android.webdavserver.WebDAVServer;
import com.obtazo.android.webdavserver.xmlelements.MultistatusXmlElement;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public class Subscribe
{

	public static MultistatusXmlElement httpMethod(String uri) throws HttpResponseException
	{
		WebDAVServer.log.info("Unhandled SUBSCRIBE method called for " + uri);
		throw new HttpResponseException(HttpStatus.SC_NOT_IMPLEMENTED, "Not implemented");
	}

}
