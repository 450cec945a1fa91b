package com.obtazo.android.webdavserver.methods;

import com.obtazo.android.webdavserver.WebDAVXmlElement;
import com.obtazo.android.webdavserver.methods.property.DBAdapter;
import com.obtazo.android.webdavserver.methods.property.NodeProperty;
import com.obtazo.android.webdavserver.xmlelements.HrefXmlElement;
import com.obtazo.android.webdavserver.xmlelements.MultistatusXmlElement;
import com.obtazo.android.webdavserver.xmlelements.PropXmlElement;
import com.obtazo.android.webdavserver.xmlelements.PropertyupdateXmlElement;
import com.obtazo.android.webdavserver.xmlelements.PropstatXmlElement;
import com.obtazo.android.webdavserver.xmlelements.RemoveXmlElement;
import com.obtazo.android.webdavserver.xmlelements.ResponseXmlElement;
import com.obtazo.android.webdavserver.xmlelements.SetXmlElement;
import com.obtazo.android.webdavserver.xmlelements.StatusXmlElement;

import java.util.List;
import java.util.Vector;

import org.apache.http.client.HttpResponseException;

public class Proppatch {
	
	private static DBAdapter db;

	public static MultistatusXmlElement httpMethod( PropertyupdateXmlElement propertyupdate,  String dbPath) throws HttpResponseException {
		
		db = new DBAdapter(null);
		
		return proppatch(propertyupdate, dbPath);
		
	}

	
	public static MultistatusXmlElement proppatch(PropertyupdateXmlElement propertyupdate, String query)
	   throws HttpResponseException  {
		
		Vector<SetXmlElement> setList;
		Vector<RemoveXmlElement> removeList;
		MultistatusXmlElement result = new MultistatusXmlElement();
		
		//first,check lock
		if(isLock(query))
			throw new HttpResponseException(404, "lock-null resource");

		ResponseXmlElement response = new ResponseXmlElement();
		
		removeList = ( propertyupdate != null ? propertyupdate.getChilds(RemoveXmlElement.class ) : new Vector<RemoveXmlElement>() );
		setList = ( propertyupdate != null ? propertyupdate.getChilds(SetXmlElement.class ) : new Vector<SetXmlElement>() );
		
		if(removeList != null && removeList.size() > 0) {
			
			for(RemoveXmlElement removeXmlElement : removeList) {
				
				Vector<HrefXmlElement > hrefXmlElements =  removeXmlElement.getChilds( HrefXmlElement.class );
				String status = removeProperty(query,removeXmlElement.getName(),removeXmlElement.getNamespace());
				getResponse(response, removeXmlElement, hrefXmlElements.get(0),removeXmlElement.getName(), status);
			}
		}
		if(setList != null && setList.size() > 0) {

			for(SetXmlElement setXmlElement : setList) {
				
				Vector<HrefXmlElement > hrefXmlElements =  setXmlElement.getChilds( HrefXmlElement.class );
				String status = setProperty(query,setXmlElement.getName(), setXmlElement.getValue(),setXmlElement.getNamespace());
				getResponse(response, setXmlElement, hrefXmlElements.get(0),setXmlElement.getName(), status);
			}
		}
		
		return result;
	}

	public static boolean isLock( String query ) {

		return false;
	}
	
	public static String removeProperty(String query, String propName,String NameSpace) {
		
		boolean bRes =  false;
		List <NodeProperty> lst = db.QueryRecord(query, propName);
		for (NodeProperty tmp : lst) {
			bRes = db.deleteRecord(tmp.dbID);
		}
		String status;
		if(bRes)
			status = new String("HTTP/1.1 200 OK"); 
		else
			status = new String("HTTP/1.1 404 Not Found"); 
		return status;
		
	}
	
	public static String setProperty(String query, String propName, String value,String NameSpace) {
		
		boolean bRes = false;
		List <NodeProperty> lst = db.QueryRecord(query, propName);
		if(!lst.isEmpty()) {
			for (NodeProperty tmp : lst) {
				tmp.m_value = value;
				bRes = db.updateRecord(tmp.dbID, tmp);
			}
		}
		else {
			NodeProperty tmp = new NodeProperty(0L, query, propName, value, 0L);
			tmp.dbID = db.insertRecord(query, tmp);
			
			if(tmp.dbID != 0L) 
				bRes = true;
		}
		String status;
		if(bRes)
			status = new String("HTTP/1.1 200 OK"); 
		else
			status = new String("HTTP/1.1 404 Not Found");
		return status;
	}

	/*
	 * Each Response element MUST have a status element containing precisely
	 * one HTTP Status [RFC 2068] Line.
	 */
	private static ResponseXmlElement  getResponse(ResponseXmlElement response, WebDAVXmlElement currElement , HrefXmlElement href, String name,String status)
	     throws HttpResponseException
	  {
	    response.addChild(href);
	    PropstatXmlElement propstat = new PropstatXmlElement();
	    
	     // The prop element holds the property named in this update
	     PropXmlElement  propxmlElement = new PropXmlElement();
	     propxmlElement.append(currElement);
	     propstat.add(propxmlElement);
	     
	    StatusXmlElement estatus = new StatusXmlElement(status);
	    propstat.add(estatus);
	    	      	    
	    if (propstat != null)
	    {
	      response.addChild(propstat);
	    }
	    
	    return response;
	  }
	

	
	/*
	 * Builds an href from the URL prefix, the query path and the relative path.
	 */
	static HrefXmlElement setupHref(String serverBaseUrl, String queryPath, String relativePath, String urlPrefix)
	     throws HttpResponseException
	  {
	 
	    HrefXmlElement mHref = new HrefXmlElement();
	    StringBuffer sb = new StringBuffer(urlPrefix).append(queryPath).append(relativePath);
	    mHref.set(sb.toString());
	    return mHref;
	  }
	
	
}
