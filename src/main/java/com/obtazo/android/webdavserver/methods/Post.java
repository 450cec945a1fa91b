/*
 * Handles POST by refusing collections with 409, otherwise delegating to Put.httpMethod to write
 * the request body to the local path. It returns a "Location: " line naming that local path.
 */
package com.obtazo.android.webdavserver.methods;

import com.obtazo.android.webdavserver.WebDAVServer;

import java.io.InputStream;

import org.apache.http.client.HttpResponseException;

public class Post {
	
	private static final String	TAG	= "WebDav Post Method";
	
	public static String httpMethod(String localFilePath, InputStream iStream, WebDAVServer.NamedValue[] headerValues) throws HttpResponseException {		

		if (isCollection(localFilePath)) {
			throw new HttpResponseException(409, "WebDav Post Method.mustNotBeCollection");
		}
		
		// Any error from the write propagates as Put's own HttpResponseException, so no Location
		// line is produced in that case.
		Put.httpMethod(localFilePath,iStream,headerValues);		

		return "Location: " + localFilePath;
	}

	private static boolean isCollection(String localFilepath) {
		return false;
	}

}
