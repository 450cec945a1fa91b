package com.obtazo.android.webdavserver.methods;

import com.obtazo.android.webdavserver.lock.LockImpl;
import com.obtazo.android.webdavserver.xmlelements.MultistatusXmlElement;
import com.obtazo.android.webdavserver.xmlelements.TransactioninfoXmlElement;

import java.io.File;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public class Unlock
{ 
  /*
   * TransactioninfoXmlElement lockInfo - Lock info
   * String uri - Request URI
   * String Lockcondition - Lock token
   * 
   * Success is answered with 204, thrown as the other methods do.
   */
  public static MultistatusXmlElement httpMethod(TransactioninfoXmlElement lockInfo, String uri, String Lockcondition)
      throws HttpResponseException
  {
	  // Check current URI exists
	  File resource = new File(uri);
	  if(resource!= null && resource.exists() == false)
	  {
		  throw new HttpResponseException(HttpStatus.SC_NOT_FOUND, "The requested resource does not exist.");
	  }
	  
	  //Process unlock
     LockImpl lockImpl = new LockImpl(lockInfo,uri,Lockcondition);
     if(!lockImpl.unlock())
     {
    	 throw new HttpResponseException(HttpStatus.SC_METHOD_FAILURE, "One of the methods in the Unlock transaction failed, therefore the entire transaction failed.");
     }
	  
	 throw new HttpResponseException(HttpStatus.SC_NO_CONTENT, "The Unlock succeeded. Used instead of a 200 (OK) because there is no response entity body.");
  }
}
