/*
 * Applies a WebDAV property update to a database of per-resource properties and answers with a
 * multistatus body. httpMethod stores the given DBAdapter in the static db field and hands off to
 * proppatch. proppatch walks every remove instruction and then every set instruction, calls
 * removeProperty or setProperty for each property, and turns each returned status line into a
 * propstat through getResponse. All propstats go into one response whose href comes from
 * setupHref. removeProperty and setProperty read db, so httpMethod must have run first, and each
 * call replaces the field that all callers share.
 */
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
import com.obtazo.android.webdavserver.xmlelements.basic.UnspecifiedXmlElement;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.apache.http.client.HttpResponseException;

public class Proppatch {
	
	private static DBAdapter db;

	public static MultistatusXmlElement httpMethod( PropertyupdateXmlElement propertyupdate,  String path, String urlPrefix, DBAdapter propertyDB) throws HttpResponseException {
		
		db = propertyDB;
		
		return proppatch(propertyupdate, path, urlPrefix);
		
	}

	
	/**
	 * Dead properties are stored per resource under "namespace name"; the answer is one response
	 * with a propstat per property.
	 */
	public static MultistatusXmlElement proppatch(PropertyupdateXmlElement propertyupdate, String query, String urlPrefix)
	   throws HttpResponseException  {
		
		Vector<SetXmlElement> setList;
		Vector<RemoveXmlElement> removeList;
		MultistatusXmlElement result = new MultistatusXmlElement();
		
		//first,check lock
		if(isLock(query))
			throw new HttpResponseException(404, "lock-null resource");

		ResponseXmlElement response = new ResponseXmlElement();
		// An empty relative path makes the href the urlPrefix followed by the path; for example,
		// "/dav" and "/notes.txt" give "/dav/notes.txt".
		response.addChild(setupHref(null, query, "", urlPrefix));
		// The database key is the path as java.io.File normalizes it, so "/a//b/" is stored under
		// "/a/b".
		String resource = new File(query).getPath();
		
		// A missing request body yields empty lists, which leaves a response that holds only the
		// href.
		removeList = ( propertyupdate != null ? propertyupdate.getChilds(RemoveXmlElement.class ) : new Vector<RemoveXmlElement>() );
		setList = ( propertyupdate != null ? propertyupdate.getChilds(SetXmlElement.class ) : new Vector<SetXmlElement>() );
		
		// Removals run before sets, so a property that is both removed and set in one request ends
		// up set, and its propstats appear in that order.
		if(removeList != null && removeList.size() > 0) {
			
			for(RemoveXmlElement removeXmlElement : removeList) {
				
				for(WebDAVXmlElement property : removeXmlElement.mProp.getChilds()) {
					String status = removeProperty(resource,property.getName(),property.getNamespace());
					getResponse(response, new UnspecifiedXmlElement(property.getNamespace(), property.getName()), status);
				}
			}
		}
		if(setList != null && setList.size() > 0) {

			for(SetXmlElement setXmlElement : setList) {
				
				for(WebDAVXmlElement property : setXmlElement.mProp.getChilds()) {
					// A property with no text content is stored with an empty string value.
					String value = property.getValue() != null ? property.getValue() : "";
					String status = setProperty(resource,property.getName(), value,property.getNamespace());
					getResponse(response, new UnspecifiedXmlElement(property.getNamespace(), property.getName()), status);
				}
			}
		}
		
		result.addChild(response);
		return result;
	}

	/**
	 * Returns false for every path, so proppatch never takes the lock-null branch.
	 */
	public static boolean isLock( String query ) {

		return false;
	}
	
	/**
	 * Deletes every record stored for the resource under the key "namespace name", such as "DAV:
	 * author". The status reflects only the last deletion, and no matching record gives 404 Not
	 * Found.
	 */
	public static String removeProperty(String query, String propName,String NameSpace) {
		
		boolean bRes =  false;
		List <NodeProperty> lst = db.QueryRecord(query, NameSpace + " " + propName);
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
	
	/**
	 * Overwrites the value of every existing record under the "namespace name" key, or inserts a
	 * new record when none exists. When there are several matches, only the last update decides
	 * the status line.
	 */
	public static String setProperty(String query, String propName, String value,String NameSpace) {
		
		boolean bRes = false;
		List <NodeProperty> lst = db.QueryRecord(query, NameSpace + " " + propName);
		if(!lst.isEmpty()) {
			for (NodeProperty tmp : lst) {
				tmp.m_value = value;
				bRes = db.updateRecord(tmp.dbID, tmp);
			}
		}
		else {
			NodeProperty tmp = new NodeProperty(0L, query, NameSpace + " " + propName, value, 0L);
			tmp.dbID = db.insertRecord(query, tmp);
			
			// An insert counts as done only when the database returns a positive id.
			if(tmp.dbID > 0L) 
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
	private static ResponseXmlElement  getResponse(ResponseXmlElement response, WebDAVXmlElement currElement ,String status)
	     throws HttpResponseException
	  {
	    // Each propstat holds one prop with the single property, followed by its status line; the
	    // same response object is returned after the propstat is appended.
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
