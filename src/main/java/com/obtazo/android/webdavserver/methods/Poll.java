/*
 * Logs each POLL request with its local path and always refuses it with a thrown 501; no
 * multistatus value is ever returned.
 */
package com.obtazo.android.webdavserver.methods;

import com.obtazo.android.webdavserver.WebDAVServer;
import com.obtazo.android.webdavserver.xmlelements.MultistatusXmlElement;

import org.apache.http.client.HttpResponseException;

public class Poll {
	
	public static MultistatusXmlElement httpMethod(String localFilepath) throws HttpResponseException {

		// TODO: Not Implemented
		WebDAVServer.log.info("Unhandled POLL method called for " + localFilepath);
		throw new HttpResponseException(501, "Not implemented");	
		
	}
	
}
