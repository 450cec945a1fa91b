package com.obtazo.android.webdavserver.methods.microsoft;

import com.obtazo.android.webdavserver.WebDAVServer;
import com.obtazo.android.webdavserver.xmlelements.MultistatusXmlElement;

import org.apache.http.client.HttpResponseException;

/**
 * <p>
 * Provide support for the Microsoft specific X-MS-ENUMATTS method.
 * </p>
 */
public class XMsEnumatts  {

	/**
	 * <p>
	 * Process the method that was requested.
	 * </p>
	 * @return	the response from the method handler
	 * @exception HttpResponseException
	 *			when an error occurs 
	 */
	public static MultistatusXmlElement httpMethod(String path) throws HttpResponseException {
		// NOT Implemented
		WebDAVServer.log.info("Unhandled X-MS-ENUMATTS method called for " + path );

		// Always ends in HTTP 501, so callers never receive a MultistatusXmlElement from this
		// method; the path is only written to the log.
		throw new HttpResponseException( 501, "Not implemented" );
	}	 
}
