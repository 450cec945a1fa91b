package com.obtazo.android.webdavserver.methods;

import com.obtazo.android.webdavserver.WebDAVServer;
import com.obtazo.android.webdavserver.lock.LockImpl;
import com.obtazo.android.webdavserver.xmlelements.HrefXmlElement;
import com.obtazo.android.webdavserver.xmlelements.LocationXmlElement;
import com.obtazo.android.webdavserver.xmlelements.LockinfoXmlElement;
import com.obtazo.android.webdavserver.xmlelements.MultistatusXmlElement;
import com.obtazo.android.webdavserver.xmlelements.ResponseXmlElement;
import com.obtazo.android.webdavserver.xmlelements.StatusXmlElement;
import com.obtazo.android.webdavserver.xmlelements.TargetXmlElement;

import java.io.File;

import org.apache.http.client.HttpResponseException;

public class Lock {

	public static MultistatusXmlElement httpMethod(LockinfoXmlElement lock, String localFilepath, String depth, String timeout)
																			throws HttpResponseException {
		
		// TODO: Not Implemented
		WebDAVServer.log.info("Unhandled LOCK method called for " + localFilepath);
		
		TargetXmlElement locktarget = lock.getChild(TargetXmlElement.class);
		
		if (locktarget == null) {
			throw new HttpResponseException(400, "The Lock token submitted corresponds to a transaction and a request XML body was not submitted.");
		}
		
		File localFile = new File(localFilepath);
		if( localFile == null || !localFile.exists()) {
			throw new HttpResponseException(201, "Lock on a null resource");
		}
		
		if (depth != null && depth.equals("infinite")) {
			throw new HttpResponseException(400, "A group operation (transaction) of Depth must be 1 or Depth, But infinity was attempted.");
		}

		LockImpl l = new LockImpl(lock,localFilepath,depth,timeout);
		if (!l.lock()) {
			throw new HttpResponseException(422, "Non-zero depth was specified for a check-out lock, or the Depth Header was omitted.");
		}
		
		
		MultistatusXmlElement xmlMultistatus = new MultistatusXmlElement();
		HrefXmlElement h = locktarget.getChild(HrefXmlElement.class);
		
		HrefXmlElement href = new HrefXmlElement();
	
		href.set(h.getValue());
		LocationXmlElement location = new LocationXmlElement();
		
                HttpResponseException e;
		e = new HttpResponseException(200, "The lock request succeeded and the value of the lockdiscovery Field is included in the response body.");
		StatusXmlElement status = new StatusXmlElement("HTTP/1.1 " + e.getStatusCode() + " " + e.getMessage());

		ResponseXmlElement response = new ResponseXmlElement();
		response.addChild(status);
		response.addChild(href);
		response.addChild(location);
		
		xmlMultistatus.addChild(response);			
				
		return xmlMultistatus;
	
	}
	
}
