package com.obtazo.android.webdavserver.methods;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlValue;
import com.obtazo.android.webdavserver.WebDAVServer;
import com.obtazo.android.webdavserver.xmlelements.MultistatusXmlElement;
import com.obtazo.android.webdavserver.xmlelements.PropXmlElement;
import com.obtazo.android.webdavserver.xmlelements.PropertyupdateXmlElement;

import java.util.Vector;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * This class implements the PROPPATCH method, which is used to set and/or remove properties defined on the resource identified by the method request URI.
 *
 */
public class Bproppatch
{
	public static class SetXmlElement
	{
		@XmlValue
		@XmlElements(
		{
			@XmlElement(name = "prop", type = PropXmlElement.class)
		})
		public Vector<PropXmlElement> mProperties;
	}
	/**
	 * Handles the proppatch request - not implemented, always answers with 501.
	 * 
	 * @param url the URI
	 * @throws HttpResponseException an exception containing the status code and message as specified by the WebDAV specification
	 */
	public static MultistatusXmlElement httpMethod(PropertyupdateXmlElement request, String url) throws HttpResponseException
	{
		WebDAVServer.log.info("Unhandled BPROPPATCH method called for " + url);

		throw new HttpResponseException(HttpStatus.SC_NOT_IMPLEMENTED, "Not implemented");
	}
}
