/*
 * Logs each NOTIFY request with its subscription ID and local path, then always refuses it with
 * status 501.
 */
package com.obtazo.android.webdavserver.methods;

import com.obtazo.android.webdavserver.WebDAVServer;

import org.apache.http.client.HttpResponseException;

public class Notify {
	
	public static void httpMethod(String localfilepath, String subscriptionID) throws HttpResponseException {

		// TODO: Not Implemented
		WebDAVServer.log.info("Unhandled NOTIFY method (" + subscriptionID + ") called for " + localfilepath );
		
		throw new HttpResponseException(501,"Not implemented");
	}
	
}
