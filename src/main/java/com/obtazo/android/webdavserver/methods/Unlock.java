package com.obtazo.android.webdavserver.methods;

import com.obtazo.android.webdavserver.WebDAVServer;
import com.obtazo.android.webdavserver.lock.LockImpl;
import com.obtazo.android.webdavserver.xmlelements.HrefXmlElement;
import com.obtazo.android.webdavserver.xmlelements.LocationXmlElement;
import com.obtazo.android.webdavserver.xmlelements.MultistatusXmlElement;
import com.obtazo.android.webdavserver.xmlelements.ResponseXmlElement;
import com.obtazo.android.webdavserver.xmlelements.StatusXmlElement;
import com.obtazo.android.webdavserver.xmlelements.TargetXmlElement;
import com.obtazo.android.webdavserver.xmlelements.TransactioninfoXmlElement;

import java.io.File;

import org.apache.http.client.HttpResponseException;

public class Unlock
{ 
  /*
   * TransactioninfoXmlElement lockInfo - Lock info
   * String uri - Request URI
   * String Lockcondition - Lock token
   * 
   * Return value:: MultistatusXmlElement
   */
  public static MultistatusXmlElement httpMethod(TransactioninfoXmlElement lockInfo, String uri, String Lockcondition)
      throws HttpResponseException
  {
	  WebDAVServer.log.info("Unhandled UNLOCK method called for " + uri);
	  
	  MultistatusXmlElement resp = null;
	  
	  TargetXmlElement targetElem = lockInfo.getChild( TargetXmlElement.class );
	  if( targetElem == null)
	  {
		  HttpResponseException exception = new HttpResponseException(400, "The Unlock token submitted corresponds to a transaction and a request XML body was not submitted.");
		  throw exception;
		    	  
	  }
	  
	  // Check current URI exists
	  File resource = new File(uri);
	  if(resource!= null && resource.exists() == false)
	  {
		  HttpResponseException exception = new HttpResponseException(204, "The Unlock succeeded. Used instead of a 200 (OK) because there is no response entity body.");
		  throw exception;
	  }
	  
	  //Process unlock
     LockImpl lockImpl = new LockImpl(lockInfo,uri,Lockcondition);
     if(!lockImpl.unlock())
     {
    	 HttpResponseException exception = new HttpResponseException(420, "One of the methods in the Unlock transaction failed, therefore the entire transaction failed.");
		 throw exception;
     }
	  
	   // Prepare multistatus response
	   resp = new MultistatusXmlElement();
	   
	   HrefXmlElement Href = targetElem.getChild( HrefXmlElement.class );
	   HrefXmlElement responseHref = new HrefXmlElement();
	   String myHref = Href.getValue();
	   responseHref.set(myHref);
	   
	   LocationXmlElement  locationElem = new LocationXmlElement();
	   
	   HttpResponseException exception = new HttpResponseException(200, "The Unlock request succeeded and the value of the Unlock Field is included in the response body.");
	   StatusXmlElement  status = new StatusXmlElement(new StringBuffer("HTTP/1.1").append(" ").append(exception.getStatusCode()).append(" ").append(exception.getMessage()).toString());
	   
	   ResponseXmlElement responseXmlElement = new ResponseXmlElement();
	   responseXmlElement.addChild(status);
	   responseXmlElement.addChild(responseHref);
	   responseXmlElement.addChild(locationElem);
	   
	   resp.addChild(responseXmlElement);
	   
	   return resp;
  }
}
