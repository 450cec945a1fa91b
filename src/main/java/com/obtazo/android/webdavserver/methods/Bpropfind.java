package com.obtazo.android.webdavserver.methods;

import com.obtazo.android.webdavserver.methods.property.DBAdapter;
import com.obtazo.android.webdavserver.xmlelements.MultistatusXmlElement;
import com.obtazo.android.webdavserver.xmlelements.PropfindXmlElement;

import org.apache.http.client.HttpResponseException;

/**
 * This class implements the PROPFIND method
 *
 */
public class Bpropfind
{
	/**
	 * This method handles the PROPFIND HTTP method
	 * 
	 * @param propertyDB the dead properties
	 * @param request the PROPFIND method request
	 * @param serverBaseUrl the base URL of the server
	 * @param urlPrefix the URL prefix
	 * @param path the path of the resource
	 * @param depthHeader the value of the Depth: header
	 * @param translateHeader the value of the Translate: header
	 * @return the multistatus response
	 * @throws HttpResponseException  an exception containing the status code and message as specified by the WebDAV specification
	 */
	public static MultistatusXmlElement httpMethod(DBAdapter propertyDB, PropfindXmlElement request, String serverBaseUrl, String urlPrefix, String path, String depthHeader, String translateHeader) throws HttpResponseException
	{
		return Propfind.propfind(propertyDB, request, serverBaseUrl, urlPrefix, path, "", depthHeader, translateHeader, true);
	}
}
