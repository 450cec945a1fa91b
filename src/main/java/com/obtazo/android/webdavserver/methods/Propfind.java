/*
 * Answers PROPFIND by walking the local file tree from the requested path and building a
 * multistatus element with one response per visited node. httpMethod checks that the path exists,
 * then propfind reads the request's propname, prop and target children. getResponses recurses
 * through directories, building each response through getResponse, getPropstat, getPropValues and
 * getProp, and getFailedResponses then adds 404 responses for targets that were never matched.
 * propfind stores the property database in the static db field before any lookup, because
 * getPropValues reads dead properties from it; every request therefore shares that one field.
 */
package com.obtazo.android.webdavserver.methods;

import android.webkit.MimeTypeMap;

import com.obtazo.android.webdavserver.WebDAVXmlElement;
import com.obtazo.android.webdavserver.methods.property.DBAdapter;
import com.obtazo.android.webdavserver.methods.property.NodeProperty;
import com.obtazo.android.webdavserver.xmlelements.CollectionXmlElement;
import com.obtazo.android.webdavserver.xmlelements.HrefXmlElement;
import com.obtazo.android.webdavserver.xmlelements.MultistatusXmlElement;
import com.obtazo.android.webdavserver.xmlelements.PropXmlElement;
import com.obtazo.android.webdavserver.xmlelements.Properties;
import com.obtazo.android.webdavserver.xmlelements.PropfindXmlElement;
import com.obtazo.android.webdavserver.xmlelements.PropnameXmlElement;
import com.obtazo.android.webdavserver.xmlelements.PropstatXmlElement;
import com.obtazo.android.webdavserver.xmlelements.ResponseXmlElement;
import com.obtazo.android.webdavserver.xmlelements.StatusXmlElement;
import com.obtazo.android.webdavserver.xmlelements.TargetXmlElement;
import com.obtazo.android.webdavserver.xmlelements.basic.UnspecifiedXmlElement;

import java.io.File;
import java.util.Vector;

import org.apache.http.client.HttpResponseException;

/**
 * 
 * <!ELEMENT propfind (DAV:allprop | DAV:propname | DAV:prop) >
 * 
 */
public class Propfind {
	
	/**
	 * Set by propfind on each call and read by getPropValues, so getPropValues depends on an
	 * earlier propfind call having set it.
	 */
	private static DBAdapter db;
	
	public static MultistatusXmlElement httpMethod(DBAdapter propertyDB,
			PropfindXmlElement request, String serverBaseUrl,
                        String urlPrefix, String localfilepath, String depth, String translate)
			throws HttpResponseException {
		if (!new File(localfilepath).exists()) {
			throw new HttpResponseException(404, "File not found");
		}
		// The walk starts with an empty relative path, and validateTarget is false, so a request
		// body that contains target elements is rejected with 400.
		return propfind(propertyDB, request, serverBaseUrl, urlPrefix, localfilepath, "", depth, translate, false);
	}
	
	/**
	 * The property database holds the dead properties that PROPPATCH set.
	 */
	public static MultistatusXmlElement propfind(DBAdapter propertyDB, PropfindXmlElement propfind,
                String serverBaseUrl,
		String urlPrefix,
		String queryPath, 
                String relativePath,
		String deptht, 
		String translatet,
		boolean validateTarget) 
			throws HttpResponseException {		
		
		db = propertyDB;

		// predicates
		boolean noreturnroot = (deptht != null && deptht.contains(
				"noroot")) ? true : false;
		
		// Unrecognised Depth strings map to 0, so for example "infinity,noroot" walks only the
		// requested node.
		int depth = getIntDepth(deptht);
		
		// Only the exact value "t" turns translate on; in that mode missing nodes and unmatched
		// targets are left out instead of being reported as 404.
		boolean translate = (translatet != null && translatet.equals("t"))
				? true : false;
		
		// Get requested properties
		Vector<PropnameXmlElement> propnames = null;
		// A request without a body leaves all three lists empty, so names stays null and every
		// property of every node is returned.
		if (propfind != null) {
			propnames = propfind
				.getChilds(PropnameXmlElement.class);
		} else {
			propnames = new Vector<PropnameXmlElement>();
		}
				
		Vector<PropXmlElement> props = null;
		if (propfind != null) {
			props = propfind
				.getChilds(PropXmlElement.class);
		} else {
			props = new Vector<PropXmlElement>();
		}
				
		Vector<TargetXmlElement> targets = null;
		if (propfind != null) {
			targets = propfind
				.getChilds(TargetXmlElement.class);
		} else {
			targets = new Vector<TargetXmlElement>();
		}
		
		// Validate target handling
		if (targets != null && targets.size() > 0) {
			if (!validateTarget) {
			throw new HttpResponseException(400,
				"The request could not be understood by the server due to malformed syntax.");
			}	
		} else {
			if (validateTarget) {
			throw new HttpResponseException(400,
				"The request could not be understood by the server due to malformed syntax.");
			}
		}
		
		Vector<String> targetnames  = null;
		// targetnames stays null when there are no targets, which tells getResponses to report
		// every visited node.
		if (targets != null && targets.size() > 0) {
			targetnames = new Vector<String>();
			for(TargetXmlElement target : targets) {
				Vector<HrefXmlElement> links = target.getChilds(HrefXmlElement.class);
				for(HrefXmlElement href : links) {
					targetnames.add(href.getValue());
				}
			}
		}

		Vector<String> names = null;
		// Requested properties are later matched by getName alone, so two properties with the same
		// name in different namespaces cannot be told apart.
		if (props != null && props.size() > 0) {
			names = new Vector<String>();		
			for(PropXmlElement property : props) {
				Vector<WebDAVXmlElement> vals = property.getChilds();
				for(WebDAVXmlElement val:vals) {
					names.add(val.getName());
				}
			}
		}

		MultistatusXmlElement multistatus = new MultistatusXmlElement();
		Vector<ResponseXmlElement> responses = null;
		responses = getResponses(serverBaseUrl, urlPrefix,queryPath, relativePath, null, names, targetnames, translate, depth, noreturnroot );
                // Runs after the walk because getResponses removes each target name it matches,
                // leaving only the unmatched ones in targetnames.
                responses = getFailedResponses(serverBaseUrl, urlPrefix, queryPath, relativePath, responses, targetnames, translate);
		if (names == null && propnames != null && propnames.size() > 0) {
			// propname asks for the names of all properties, without their values
			for (ResponseXmlElement response : responses) {
				for (PropstatXmlElement propstat : response.getChilds(PropstatXmlElement.class)) {
					for (PropXmlElement prop : propstat.getChilds(PropXmlElement.class)) {
						Vector<WebDAVXmlElement> vals = prop.getChilds();
						for (int i = 0; i < vals.size(); i++) {
							// Each value is replaced by an element carrying only its namespace and
							// name, so the response lists the property names without their
							// contents.
							vals.set(i, new UnspecifiedXmlElement(vals.get(i).getNamespace(), vals.get(i).getName()));
						}
					}
				}
			}
		}
                multistatus.addChilds(responses);
		return multistatus;
	}
		
	/**
	 * Maps "0" to 0, "1" and "1,noroot" to 1 and "infinity" to -1; any other string gives 0.
	 * getResponses treats every negative depth as unlimited.
	 */
	public static int getIntDepth(String depth) {
		int intdepth = 0;
		if (depth != null) {	
			if (depth.equals("0")) {
				intdepth = 0;
			}
			else if (depth.equals("1")) {
				intdepth = 1;
			}
			else if (depth.equals("1,noroot")) {
				intdepth = 1;
			} 
			else if (depth.equals("infinity")) {
			   intdepth = -1;
			}
		} else {
			// A missing Depth header gives -11, which is negative and therefore walks the whole
			// tree, the same as "infinity".
			intdepth = -11;
		}
		
		return intdepth;
	}
	
	/*
	 * WebDAV properties reported for a file or collection.
	 */ 
	
	static Vector<WebDAVXmlElement> getPropValues(File mFile,
			String serverBaseUrl, String queryPath, String relativePath, HrefXmlElement href) 
					throws HttpResponseException {

		boolean mIsDirectory = mFile.isDirectory();
		Vector<WebDAVXmlElement> mValues = new Vector<WebDAVXmlElement>();
		
		// The display name is the last path segment after one trailing slash is dropped:
		// "/data/docs/" becomes "/data/docs" and yields "docs", while "/" stays "/".
		String webdavQueryPath = queryPath + relativePath;
		
		// name
		String mName = "";
		if( webdavQueryPath.equals("/")) {
			mName = webdavQueryPath;
		} else {
			// remove the dir on the end
			if (webdavQueryPath.endsWith("/")) {
				webdavQueryPath = webdavQueryPath.substring(0,
						(webdavQueryPath.length() - 1));
			}
			int lastSlash = webdavQueryPath.lastIndexOf("/");
			if (lastSlash == -1) {
				mName = webdavQueryPath;
			} else {
				mName = webdavQueryPath.substring(lastSlash + 1,
						webdavQueryPath.length());
			}
		}

		mValues.add(new UnspecifiedXmlElement("DAV:", "name", mName));
		
		// parentname
		String mParentname = mFile.getParent();
		if (mParentname != null) {
			mValues.add(new UnspecifiedXmlElement("DAV:", "parentname", mParentname));
		}
		
		// The same href object that getResponse adds to the response is also listed as a property
		// value.
		mValues.add(href);

		// getcontenttype
		Properties.GetcontenttypeXmlElement mGetcontenttype = new Properties.GetcontenttypeXmlElement();
		// A content type is reported only for files; it is looked up from the lower-cased
		// extension of the path, and may be set to null when the extension is unknown.
		if (!mIsDirectory) {
			MimeTypeMap map = MimeTypeMap.getSingleton();
			String ext = MimeTypeMap.getFileExtensionFromUrl(webdavQueryPath);
			if (ext != null) {
				ext = ext.toLowerCase();
			}
			String type = map.getMimeTypeFromExtension(ext);
			mGetcontenttype.set(type);
		
			mValues.add(mGetcontenttype);
		}
		
		// getcontentlanguage
		Properties.GetcontentlanguageXmlElement mGetcontentlanguage = new Properties.GetcontentlanguageXmlElement();		
		mValues.add(mGetcontentlanguage);

		// getcontentlength
		Properties.GetcontentlengthXmlElement mGetcontentlength = new Properties.GetcontentlengthXmlElement();
		mGetcontentlength.set("" + mFile.length());
		mValues.add(mGetcontentlength);

		// Displayname
		Properties.DisplaynameXmlElement mDisplayname = new Properties.DisplaynameXmlElement();
		mDisplayname.set(mName);
		mValues.add(mDisplayname);
		
		Properties.ResourcetypeXmlElement mResourcetype = new Properties.ResourcetypeXmlElement();
		if (mIsDirectory) {
			mResourcetype.append(new CollectionXmlElement());
		}
		mValues.add(mResourcetype);

		// dead properties, stored under "namespace name"
		for (NodeProperty property : db.QueryRecord(mFile.getPath())) {
			int space = property.m_name.indexOf(' ');
			mValues.add(new UnspecifiedXmlElement(property.m_name.substring(0, space), property.m_name.substring(space + 1), property.m_value));
		}

		return mValues;
	}
	
	/**
	 * With names null, every value is returned; otherwise, for each requested name in request
	 * order, the first value with an equal getName is appended. Names that match no value are
	 * simply left out.
	 */
	static PropXmlElement getProp(Vector<WebDAVXmlElement> mValues,
																	Vector<String> names)
																			throws HttpResponseException  {
		// validate
		for(WebDAVXmlElement val : mValues) {
			if (val == null) {
				throw new HttpResponseException(400,
				"The request could not be understood by the server due to malformed syntax.");	
			}
		}
		
		PropXmlElement mProp = new PropXmlElement();
		
		if (names != null) {
			try {
			for(String name : names) {
				for(WebDAVXmlElement val: mValues) {						
					if (val == null) {
						throw new HttpResponseException(400,
						"The request could not be understood by the server due to malformed syntax.");
					}
					String valname = val.getName();
					if (valname == null || name == null) {
						throw new HttpResponseException(400,
							"The request could not be understood by the server due to malformed syntax.");	
					}
					
					if (valname.equals(name)) {
						mProp.append(val);			
						break;
					}
				}
			}
			}
			catch (NullPointerException e)
			{
				// A null pointer raised while matching names is turned into a 500 instead of
				// escaping as an unchecked exception.
				e.printStackTrace();
				throw new HttpResponseException(500, "Internal error");
			}
		} else {
			for(WebDAVXmlElement val: mValues) {
				if (val == null) {
					throw new HttpResponseException(400,
					"The request could not be understood by the server due to malformed syntax.");		
				}		
				mProp.append(val);			
			}
		}
		

		return mProp;
	}

	
	
	/**
	 * A missing file yields a propstat with a 404 status, or null when translate is on so the
	 * response carries no propstat. An existing file yields the chosen properties with a 200
	 * status, even when some requested names were not found.
	 */
	private static PropstatXmlElement getPropstat(File elem, 
			String serverBaseUrl,String queryPath, String relativePath, Vector<String> names,
			boolean translate, HrefXmlElement href) 
					throws HttpResponseException {
		PropstatXmlElement propstat = new PropstatXmlElement();

		if (!elem.exists()) {
			if (translate) {
				propstat = null;
			} else {
				StatusXmlElement status =
					new StatusXmlElement("HTTP/1.1 404 Not Found");
				propstat.add(status);
			}
		} else {
			Vector<WebDAVXmlElement> values = getPropValues(elem, serverBaseUrl, queryPath, relativePath, href);
			PropXmlElement prop = getProp(values, names);
			propstat.add(prop);
			
			StatusXmlElement status =
				new StatusXmlElement("HTTP/1.1 200 OK");
			propstat.add(status);
		}
		
		return propstat;
	}

        /**
         * The href is built by joining handlerPath, queryPath and relativePath: "/dav" + "/sdcard"
         * + "/a.txt" gives "/dav/sdcard/a.txt".
         */
        static HrefXmlElement setupHref(String serverBaseUrl, String queryPath, String relativePath,
        String handlerPath )
			throws HttpResponseException {
		HrefXmlElement mHref = new HrefXmlElement();
		
		StringBuffer href = new StringBuffer(handlerPath);	
		String fullpath = queryPath + relativePath;
		
		href.append(fullpath);
                mHref.set(href.toString());
		return mHref;
	}
	
	private static ResponseXmlElement getResponse(File elem, 
			String serverBaseUrl,String urlPrefix,String queryPath, String relativePath, 
			Vector<String> names, boolean translate, int depth) 
					throws HttpResponseException {
		ResponseXmlElement response = new ResponseXmlElement();
		
		HrefXmlElement href = setupHref(serverBaseUrl, queryPath, relativePath, urlPrefix);
		response.addChild(href);
		
		PropstatXmlElement propstat = getPropstat(elem, serverBaseUrl, queryPath, 
																							relativePath, names, translate, href);  
		if (propstat != null) {
			response.addChild(propstat);
		}
		return response;
	}
	
	private static ResponseXmlElement getFailedResponse(String elem, 
			String serverBaseUrl,String urlPrefix,String queryPath, String relativePath ) 
					throws HttpResponseException {
		ResponseXmlElement response = new ResponseXmlElement();
		
		HrefXmlElement href = new HrefXmlElement();
		// The href holds the target name exactly as the client sent it, not a path built from the
		// query.
		href.set(elem);
		response.addChild(href);
		
		// Construct propstat
		PropstatXmlElement propstat = new PropstatXmlElement();
		StatusXmlElement status = new StatusXmlElement("HTTP/1.1 404 Not Found");
		propstat.append(status);
		response.addChild(propstat);
		
		return response;
	}
	
	public static Vector<ResponseXmlElement> getResponses(
			String serverBaseUrl,String urlPrefix, String queryPath, String relativePath, 
			Vector<ResponseXmlElement> responses, 
			Vector<String> names,
			Vector<String> targetNames,
			boolean translate,
			int depth,
			boolean noreturnroot) 
					throws HttpResponseException {
		
		if (responses == null) {
			responses = new Vector<ResponseXmlElement>();
		}
		
		File mFile = null;
				
		mFile = new File(queryPath+relativePath);
		
		boolean doit = true;
		// With noroot, the node is skipped only at depth 1, which for "1,noroot" is just the
		// requested node.
		if (noreturnroot == true && depth == 1) {
			doit = false;
		}
		
		// Targets
		if( doit && targetNames != null ) {
			
			doit = false;
			for( String name : targetNames) {
				if( mFile.getName().equals( name) ) {
					doit = true;
					targetNames.remove(name);
					break;
				}
			}
		}
		
		if( doit ) {
			ResponseXmlElement response = getResponse(mFile, serverBaseUrl, urlPrefix, queryPath, relativePath, names, translate, depth);
			responses.add(response);
		}
		
		if (mFile.isDirectory()) {
			// The trailing slash lets child paths be joined directly: an empty relative path
			// becomes "/", and a child then becomes "/a.txt".
			if (!relativePath.endsWith("/")) {
				relativePath += "/";
			}

			if (depth == 0) {
				return responses;
			}
			else
			{
				// File.list returns null when the directory cannot be read, and such a directory
				// then contributes no children.
				String[] childs = mFile.list();
				if (childs != null) {
					for(String child : childs) {
						String childPath = relativePath + child;
						// A positive depth is lowered by one at each level, while a negative depth
						// is passed on unchanged, which lets the walk go through the whole tree.
						getResponses(serverBaseUrl, urlPrefix, queryPath, childPath, responses, names, targetNames, translate, depth > 0 ? depth - 1 : depth, noreturnroot);
					}
				}
			}
		}
		return responses;
	}
	
	public static Vector<ResponseXmlElement> getFailedResponses(
			String serverBaseUrl,String urlPrefix, String queryPath, String relativePath, 
			Vector<ResponseXmlElement> responses,
			Vector<String> targetNames,
			boolean translate)
					throws HttpResponseException {
		
		// If a target list was given and the HTTP header translate was not set,
		// add a 404 response for each target that was not found.
		if( targetNames != null && !translate ) {
				
			if (responses == null) {
				responses = new Vector<ResponseXmlElement>();
			}
			
			// Names left in the list are targets that were not found
			for(String name : targetNames) {
				ResponseXmlElement response = getFailedResponse(name, serverBaseUrl, urlPrefix, queryPath, relativePath);
				responses.add(response);
			}
		}

		return responses;
	}
	
}
