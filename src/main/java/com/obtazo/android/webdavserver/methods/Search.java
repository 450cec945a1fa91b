/*
 * Answers every SEARCH request with a 501 thrown as an HttpResponseException after logging the
 * URI. The searchrequest argument is never read, and nothing is returned.
 */
package com.obtazo.android.webdavserver.methods;

import com.obtazo.android.webdavserver.WebDAVServer;
import com.obtazo.android.webdavserver.xmlelements.MultistatusXmlElement;
import com.obtazo.android.webdavserver.xmlelements.SearchrequestXmlElement;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public class Search
{

	public static MultistatusXmlElement httpMethod(SearchrequestXmlElement searchrequest, String uri)
			throws HttpResponseException
	{
		WebDAVServer.log.info("Unhandled SEARCH method called for " + uri);
		throw new HttpResponseException(HttpStatus.SC_NOT_IMPLEMENTED, "Not implemented");
	}
}
