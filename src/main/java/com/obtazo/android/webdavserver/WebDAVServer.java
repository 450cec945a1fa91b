/*
 * Turns WebDAV requests into calls on the per-method handler classes. Every public method first
 * passes the request path, and any Destination URL, through adjustPath, which strips the
 * configured prefix, percent-decodes the rest and refuses '..' segments with 400. Methods with an
 * XML body then parse it with WebDAVRootXmlElement.deserialize into the root element type that
 * method expects, and hand both to the handler. The constructor registers the XML element types,
 * initialises LockDBProvider and opens the property database, so it must run before any request is
 * served.
 */
package com.obtazo.android.webdavserver;

import android.content.Context;

import com.obtazo.android.common.FileAccess;
import com.obtazo.android.webdavserver.lock.LockDBProvider;
import com.obtazo.android.webdavserver.lock.LockImpl;
import com.obtazo.android.webdavserver.methods.Bcopy;
import com.obtazo.android.webdavserver.methods.Bdelete;
import com.obtazo.android.webdavserver.methods.Bmove;
import com.obtazo.android.webdavserver.methods.Bpropfind;
import com.obtazo.android.webdavserver.methods.Bproppatch;
import com.obtazo.android.webdavserver.methods.Copy;
import com.obtazo.android.webdavserver.methods.Delete;
import com.obtazo.android.webdavserver.methods.Get;
import com.obtazo.android.webdavserver.methods.Lock;
import com.obtazo.android.webdavserver.methods.Mkcol;
import com.obtazo.android.webdavserver.methods.Move;
import com.obtazo.android.webdavserver.methods.Notify;
import com.obtazo.android.webdavserver.methods.Options;
import com.obtazo.android.webdavserver.methods.Poll;
import com.obtazo.android.webdavserver.methods.Post;
import com.obtazo.android.webdavserver.methods.Propfind;
import com.obtazo.android.webdavserver.methods.Proppatch;
import com.obtazo.android.webdavserver.methods.Put;
import com.obtazo.android.webdavserver.methods.Search;
import com.obtazo.android.webdavserver.methods.Subscribe;
import com.obtazo.android.webdavserver.methods.Unlock;
import com.obtazo.android.webdavserver.methods.Unsubscribe;
import com.obtazo.android.webdavserver.methods.property.DBAdapter;
import com.obtazo.android.webdavserver.xmlelements.CopyXmlElement;
import com.obtazo.android.webdavserver.xmlelements.DeleteXmlElement;
import com.obtazo.android.webdavserver.xmlelements.LockinfoXmlElement;
import com.obtazo.android.webdavserver.xmlelements.MoveXmlElement;
import com.obtazo.android.webdavserver.xmlelements.MultistatusXmlElement;
import com.obtazo.android.webdavserver.xmlelements.PropertyupdateXmlElement;
import com.obtazo.android.webdavserver.xmlelements.PropfindXmlElement;
import com.obtazo.android.webdavserver.xmlelements.SearchrequestXmlElement;
import com.obtazo.android.webdavserver.xmlelements.TransactioninfoXmlElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.logging.Logger;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * All fields are final and set in the constructor, so calls keep no state between them at this
 * level.
 */
public class WebDAVServer {

	/**
	 * A simple named value type. 
	 */
	public static class NamedValue {
		/**
		 * Name of a request header, paired with its value; POST and PUT receive arrays of these.
		 */
		public String name;
		public String value;
	};
	public static Logger log = Logger.getLogger(WebDAVServer.class.getSimpleName());

	/**
	 * For example, with prefix "/webdav", "/webdav/a%20b" becomes "/a b" and "/webdav" alone
	 * becomes "/". Any path that does not start with the prefix, cannot be decoded or contains a
	 * ".." segment ends in the 400 thrown at the bottom.
	 */
	private String adjustPath(String path) throws HttpResponseException {
		String adjustedPath = path;

		if (adjustedPath.startsWith(mUrlPrefix)) {
			adjustedPath = adjustedPath.substring(mUrlPrefix.length(), adjustedPath.length());// Skip the web server URL, leave only the WebDAV path
			// If the path is empty set it to '/'
			if (adjustedPath.length() == 0) {
				adjustedPath = "/";
			}

			try {
				// Decoding comes before the '..' check, so an encoded "%2E%2E" segment is caught
				// as well; URLDecoder also turns '+' into a space.
				String decodedPath = URLDecoder.decode(adjustedPath, "UTF-8");
				// A path must not leave the WebDAV root by parent directory segments
				if (!containsParentSegment(decodedPath)) {
					return decodedPath;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				// A malformed percent escape falls through to the 400 below
			}
		}

		throw new HttpResponseException(HttpURLConnection.HTTP_BAD_REQUEST, "The request could not be understood by the server due to malformed syntax.");
	}

	private static boolean containsParentSegment(String path) {
		// Only a whole segment counts: "a/../b" splits into "a", "..", "b" and is refused, while
		// "a..b" or "..." pass.
		for (String segment : path.split("/")) {
			if (segment.equals("..")) {
				return true;
			}
		}
		return false;
	}

	public WebDAVServer(Context context, FileAccess fileAccess, String urlPrefix) {
		mUrlPrefix = urlPrefix;
		mFileAccess = fileAccess;
		// The file access is only passed to GET and HEAD, the property database to PROPFIND and
		// PROPPATCH.
		WebDAVXmlElements.registerElements();
		LockDBProvider.Initial(context);
		// Opened once and kept for this instance; PROPFIND, BPROPFIND and PROPPATCH all receive
		// this same adapter.
		mPropertyDB = new DBAdapter(context).open();
	}

	/**
	 * String prefix which will be removed if a method needs to handle a path. 
	 */
	public final String mUrlPrefix;
	/**
	 * Default file access which will be passed to methods.
	 */
	private final FileAccess mFileAccess;
	private final DBAdapter mPropertyDB;

	/**
	 * Rethrows the same exception, so its HTTP status reaches the caller unchanged; every catch
	 * block that calls it therefore ends by throwing, never by returning null.
	 */
	private static void handleServiceException(HttpResponseException ex) throws HttpResponseException {
		ex.printStackTrace();
		throw ex;
	}

	public MultistatusXmlElement httpMethodBCOPY(InputStream requestStream, String path, String destination, String overwrite, String allowRename, String depth, String url) throws HttpResponseException {
		// The source path is adjusted before the destination check, so a bad path gives 400 even
		// when the destination would give 404.
		path = adjustPath(path);
		if (destination.startsWith(url)) {
			destination = adjustPath(destination.substring(url.length()));	
				try {
					CopyXmlElement copyXmlRequest = WebDAVRootXmlElement.deserialize(requestStream, CopyXmlElement.class);
					return Bcopy.httpMethod(copyXmlRequest, path, destination, overwrite, allowRename, depth);
				} catch (HttpResponseException e) {
					handleServiceException(e);
				}
		} else {
			throw new HttpResponseException(HttpStatus.SC_NOT_FOUND, "File not found");
		}
		return null;
	}

	public MultistatusXmlElement httpMethodBDELETE(InputStream requestStream, String path, String depth) throws HttpResponseException {
		try {
			path = adjustPath(path);
			DeleteXmlElement request = WebDAVRootXmlElement.deserialize(requestStream, DeleteXmlElement.class);
			return Bdelete.httpMethod(request, path, depth);
		} catch (HttpResponseException e) {
			handleServiceException(e);
			return null;
		}
	}

	public MultistatusXmlElement handleBMOVE(InputStream uploadStream, String path, String destination, String overwrite, String allowRename, String depth, String url) throws HttpResponseException {
		// Unlike BCOPY, the destination is checked first, so a foreign destination gives 404
		// before the source path is looked at.
		if (destination.startsWith(url)) {
			destination = adjustPath(destination.substring(url.length()));
			try {
				path = adjustPath(path);
				MoveXmlElement request = WebDAVRootXmlElement.deserialize(uploadStream, MoveXmlElement.class);
				return Bmove.httpMethod(request, path, destination, overwrite, allowRename, depth);
			} catch (HttpResponseException e) {
				handleServiceException(e);
			}
		} else {
			throw new HttpResponseException(HttpStatus.SC_NOT_FOUND, "File not found");
		}
		return null;
	}

	public MultistatusXmlElement httpMethodBPROPFIND(InputStream inputStream, String url, String path, String depth, String translate) throws HttpResponseException {
		try {
			path = adjustPath(path);
			PropfindXmlElement propfindRequest = WebDAVRootXmlElement.deserialize(inputStream, PropfindXmlElement.class);
			// Gets the request URL and the prefix as well as the path, along with the shared
			// property database.
			return Bpropfind.httpMethod(mPropertyDB, propfindRequest, url, mUrlPrefix, path, depth, translate);

		} catch (HttpResponseException e) {
			handleServiceException(e);
			return null;
		}
	}

	public MultistatusXmlElement httpMethodBPROPPATCH(InputStream requestStream, String path) throws HttpResponseException {
		try {
			path = adjustPath(path);
			PropertyupdateXmlElement request = WebDAVRootXmlElement.deserialize(requestStream, PropertyupdateXmlElement.class);
			// Unlike PROPPATCH, this handler is given neither the prefix nor the property
			// database.
			return Bproppatch.httpMethod(request, path);
		} catch (HttpResponseException e) {
			handleServiceException(e);
			return null;
		}

	}

	/**
	 * COPY, DELETE, MKCOL, MOVE and NOTIFY take no request body; their handlers act on the
	 * adjusted paths alone.
	 */
	public void httpMethodCOPY(String path, String destination, String overwrite, String allowRename, String depth, String url) throws HttpResponseException {
		path = adjustPath(path);
		if (destination.startsWith(url)) {
			destination = adjustPath(destination.substring(url.length()));
			Copy.httpMethod(path, destination, overwrite, allowRename, depth);
		} else {
			throw new HttpResponseException(HttpStatus.SC_NOT_FOUND, "File not found");
		}
	}

	public void httpMethodDELETE(String path, String depth) throws HttpResponseException {
		path = adjustPath(path);
		Delete.httpMethod(path,  depth);
	}

	public InputStream httpMethodGET(String path, String range, StringBuffer contentRange) throws HttpResponseException {
		// The returned stream is handed to the caller, which then owns it; HEAD below shows the
		// close it needs.
		return Get.httpMethod(adjustPath(path), range, contentRange, mFileAccess);
	}

	/**
	 * HEAD makes the same call as GET, including the range handling, but answers without the
	 * content.
	 */
	public InputStream httpMethodHEAD(String path, String range, StringBuffer contentRange) throws HttpResponseException {
		try {
			// The body stream is opened only so that any HttpResponseException from Get reaches
			// the HEAD caller as it would for GET. It is closed at once, and a failing close
			// becomes a 500.
			Get.httpMethod(adjustPath(path), range, contentRange, mFileAccess).close();
		} catch (IOException e) {
			throw new HttpResponseException(HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
		// A new empty stream each time, so the caller can send HEAD's answer like GET's, just
		// without a body.
		return new ByteArrayInputStream(new byte[0]);
	}

	/**
	 * Answers with the lockdiscovery property of the lock and puts its token into lockToken.
	 */
	public WebDAVXmlElement httpMethodLOCK(InputStream input, String path, String depth, String timeout, StringBuilder lockToken) throws HttpResponseException {
		try {
			path = adjustPath(path);
			LockinfoXmlElement lockinfoXmlElement = WebDAVRootXmlElement.deserialize(input, LockinfoXmlElement.class);
			// lockToken is filled by the handler as an output parameter alongside the returned
			// element.
			return Lock.httpMethod(lockinfoXmlElement, path, depth, timeout, lockToken);
		} catch (HttpResponseException e) {
			handleServiceException(e);
			return null;
		}
	}

	/**
	 * Refuses a write with 423 while the resource is locked and the If header names none of its
	 * lock tokens.
	 */
	public void checkLock(String path, String ifHeader) throws HttpResponseException {
		// The path is adjusted as in LOCK, so the check works on the same decoded path form that
		// LOCK received.
		LockImpl.checkLock(adjustPath(path), ifHeader);
	}

	public void httpMethodMKCOL(String path) throws HttpResponseException {
		path = adjustPath(path);
		Mkcol.httpMethod(path);
	}

	public void httpMethodMOVE(String path, String destination, String overwrite, String allowRename, String depth, String url) throws HttpResponseException {
		path = adjustPath(path);
		if (destination.startsWith(url)) {
			destination = adjustPath(destination.substring(url.length()));
			Move.httpMethod(path, destination, overwrite, allowRename, depth);
		} else {
			throw new HttpResponseException(HttpStatus.SC_NOT_FOUND, "File not found");
		}
	}

	public void httpMethodNOTIFY(String path, String subscriptionId) throws HttpResponseException {
		path = adjustPath(path);
		Notify.httpMethod(path, subscriptionId);
	}

	/**
	 * Get a set of methods allowed on a resource.
	 * 
	 * @param path The path
	 * @param pServer The server header
	 * @param pAllow The allow header
	 * @param pPublic The public header
	 * @param pDate The date header
	 * @param dav The dav header
	 * @throws HttpResponseException Handle exception
	 */
	public void httpMethodOPTIONS(String path, StringBuilder pServer, StringBuilder pAllow,
			StringBuilder pPublic, StringBuilder pDate, StringBuilder dav) throws HttpResponseException {
		// The four StringBuilders and dav are output parameters that Options fills for the
		// response headers.
		Options.httpMethod(adjustPath(path), pServer, pAllow, pPublic, pDate, dav);
	}

	public MultistatusXmlElement httpMethodPOLL(String path) throws HttpResponseException {
		try {
			path = adjustPath(path);
			return Poll.httpMethod(path);
		} catch (HttpResponseException e) {
			handleServiceException(e);
		}
		return null;
	}

	public MultistatusXmlElement httpMethodPROPFIND(InputStream inputStream, String url, String path, String depth, String translate) throws HttpResponseException {
		try {
			path = adjustPath(path);
			PropfindXmlElement propfindRequest = WebDAVRootXmlElement.deserialize(inputStream, PropfindXmlElement.class);
			return Propfind.httpMethod(mPropertyDB, propfindRequest, url, mUrlPrefix, path, depth, translate);
		} catch (HttpResponseException e) {
			handleServiceException(e);
		}
		return null;
	}

	public MultistatusXmlElement httpMethodPROPPATCH(InputStream requestStream, String path) throws HttpResponseException {
		try {
			path = adjustPath(path);
			PropertyupdateXmlElement request = WebDAVRootXmlElement.deserialize(requestStream, PropertyupdateXmlElement.class);
			return Proppatch.httpMethod(request, path, mUrlPrefix, mPropertyDB);
		} catch (HttpResponseException e) {
			handleServiceException(e);
			return null;
		}
	}

	public MultistatusXmlElement httpMethodSEARCH(InputStream requestStream, String path) throws HttpResponseException {
		try {
			path = adjustPath(path);
			SearchrequestXmlElement request = WebDAVRootXmlElement.deserialize(requestStream, SearchrequestXmlElement.class);
			return Search.httpMethod(request, path);
		} catch (HttpResponseException e) {
			handleServiceException(e);
			return null;
		}
	}

	public MultistatusXmlElement httpMethodSUBSCRIBE(String path) throws HttpResponseException {
		try {
			path = adjustPath(path);
			return Subscribe.httpMethod(path);
		} catch (HttpResponseException e) {
			handleServiceException(e);
			return null;
		}
	}

	public void httpMethodUNLOCK(InputStream input, String path, String lockToken) throws HttpResponseException {
		String requestPath;

		try {
			requestPath = adjustPath(path);
			// The UNLOCK body is parsed as a transactioninfo element, and the Lock-Token header
			// value is passed on unchanged.
			TransactioninfoXmlElement transactioninfoElement = WebDAVRootXmlElement.deserialize(input, TransactioninfoXmlElement.class);
			Unlock.httpMethod(transactioninfoElement, requestPath, lockToken);
		} catch (HttpResponseException e) {
			handleServiceException(e);
		}
	}

	public MultistatusXmlElement httpMethodUNSUBSCRIBE(String path) throws HttpResponseException {
		try {
			path = adjustPath(path);
			return Unsubscribe.httpMethod(path);
		} catch (HttpResponseException e) {
			handleServiceException(e);
			return null;
		}
	}

	public String httpMethodPOST(String url, InputStream request, NamedValue[] headerValues)
			throws HttpResponseException {
		// Despite its name, url is a request path and must start with the prefix like every other
		// path here.
		url = adjustPath(url);

		return Post.httpMethod(url, request, headerValues);
	}

	public void httpMethodPUT(String url, InputStream request, NamedValue[] headerValues)
			throws HttpResponseException {
		url = adjustPath(url);

		// PUT returns nothing, while POST passes back the string its handler returns.
		Put.httpMethod(url, request, headerValues);
	}
	
	public static String[] getMethods() {
		// A new array on each call, so callers may change it. It has 23 entries, one per HTTP
		// method handled here; BMOVE's handler is handleBMOVE, and HEAD is served through GET.
		String[] methods = {"BCOPY", "BDELETE", "BMOVE", "BPROPFIND", "BPROPPATCH", "COPY", "DELETE", "GET", "HEAD", "LOCK", "MKCOL", "MOVE", "NOTIFY", "OPTIONS", "POLL",
				"PROPFIND", "PROPPATCH", "SEARCH", "SUBSCRIBE", "UNLOCK", "UNSUBSCRIBE","POST", "PUT"};
		return methods;
	}
}
