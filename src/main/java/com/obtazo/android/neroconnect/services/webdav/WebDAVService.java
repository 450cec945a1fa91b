/*
 * Exposes a WebDAV file server as an annotated web service. Each public handler is bound by its
 * WebMethod and WebParam annotations to one HTTP or WebDAV verb under the "/webdav" prefix. The
 * request's path, headers and body arrive as arguments and are forwarded to one shared
 * WebDAVServer built over FileAccess. Any HttpResponseException the server throws is rethrown as a
 * ServiceStatusResponseException with the same status code and message. DELETE, MKCOL, MOVE,
 * PROPPATCH and PUT run checkLock on the If header before the operation, and PROPFIND, BPROPFIND
 * and OPTIONS first report a client connection to the background service.
 */
package com.obtazo.android.neroconnect.services.webdav;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.annotation.WebParam.Mode;
import com.obtazo.android.neroconnect.annotation.WebParam.Type;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;
import com.obtazo.android.neroconnect.filehelper.FileAccess;
import com.obtazo.android.neroconnect.services.RegisteredService;
import com.obtazo.android.neroconnect.services.ServiceResponseHandler.HeaderValue;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.neroconnect.services.exception.ServiceStatusResponseException;
import com.obtazo.android.webdavserver.WebDAVServer;
import com.obtazo.android.webdavserver.WebDAVServer.NamedValue;
import com.obtazo.android.webdavserver.WebDAVXmlElement;
import com.obtazo.android.webdavserver.xmlelements.MultistatusXmlElement;

import java.io.InputStream;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.logging.Logger;

import org.apache.http.client.HttpResponseException;

@WebService( name = "webdav" )
public class WebDAVService 
implements RegisteredService 
{
    /**
     * Tag for the android Log calls in verifySupportedMethods.
     */
    static private String LOG_TAG = WebDAVService.class.getSimpleName();
    public static Logger log = Logger.getLogger(WebDAVService.class.getSimpleName());
	/**
	 * Read once at class initialisation from the WebService annotation, so it becomes "/webdav"
	 * here; the lookup needs that annotation kept at runtime, since a null from getAnnotation
	 * would make initialisation fail with a NullPointerException.
	 */
	public static final String mUrlPrefix = "/" + WebDAVService.class.getAnnotation(WebService.class).name();
	
	/**
	 * The single server that every handler delegates to; created once in the constructor and
	 * shared by all requests this service receives.
	 */
	private WebDAVServer mWebDAVServer;
	/**
	 * Kept for onRequest, which raises the connection event on it; the constructor also uses it as
	 * context and file-access source.
	 */
	private AbstractBackgroundService mBackgroundService;

	/**
	 * Builds the server from the background service, a FileAccess over it and the URL prefix, then
	 * runs the debug-only consistency check, which reads only annotations and application flags.
	 */
	public WebDAVService (AbstractBackgroundService bgService)
	{
        this.mBackgroundService = bgService;
        this.mWebDAVServer = new WebDAVServer (bgService, new FileAccess (bgService), mUrlPrefix);
        verifySupportedMethods (bgService.getApplicationContext ());
	}
	
	/**
	 * Nothing to set up on registration; the server is already complete after the constructor.
	 */
	@Override
	public void onRegister() 
	{
	}
	
	/**
	 * Called at the start of PROPFIND, BPROPFIND and OPTIONS, before delegation, so the event
	 * fires even when the server then rejects the request.
	 */
	private void onRequest ()
	{
		mBackgroundService.onServerConnectedEvent ();
	}

	@Override
	public void onUnregister () 
	{
	}
	
	/**
	 * Batch copy; the body is optional, Overwrite becomes "T" when the client omits it, and the
	 * multistatus result from the server is returned as the response.
	 */
	@WebMethod( name = "*" , method = WebMethod.Method.BCOPY )
	@WebDAVMethod
	public MultistatusXmlElement httpMethodBCOPY(
			@WebParam( name = "body" , type = Type.BODY , mode = Mode.IN , optional = true ) InputStream data,
			@WebParam( name = "*" , type = Type.PATH ) String path ,
			@WebParam( name = "Destination" , type = Type.HEADER ) String destination,
			@WebParam( name = "Overwrite" , type = Type.HEADER , defaultValue = "T", optional = true ) String overwrite ,
			@WebParam( name = "Allow-rename" , optional = true , type = Type.HEADER ) String allowRename ,
			@WebParam( name = "Depth" , type = Type.HEADER , optional = true ) String depth ,
			@WebParam( name = "serverUrl" , type = Type.SERVERURL ) String serverBaseUrl ) throws ServiceException
	{
		try {
		    return mWebDAVServer.httpMethodBCOPY (data, path, destination, overwrite, allowRename, depth, serverBaseUrl);
	    } catch (HttpResponseException e) {
	    	// Keeping the server's status code and message lets the client see the real WebDAV
	    	// status rather than a generic service failure; each handler below maps the exception
	    	// the same way.
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
	}

	/**
	 * Depth falls back to "infinity" when absent; unlike DELETE, no lock check runs before this
	 * batch delete.
	 */
	@WebMethod( name = "*" , method = WebMethod.Method.BDELETE )
	@WebDAVMethod
	public MultistatusXmlElement httpMethodBDELETE(
			@WebParam( name = "body" , type = Type.BODY , mode = Mode.IN , optional = true ) InputStream data,
			@WebParam( name = "*" , type = Type.PATH ) String path ,
			@WebParam( name = "Depth", type = Type.HEADER , defaultValue = "infinity", optional = true ) String depth ) throws ServiceException
	{
		try {
			return mWebDAVServer.httpMethodBDELETE (data, path, depth);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
	}

	/**
	 * Takes the same arguments as BCOPY; dispatch is by the annotation's method, so the differing
	 * Java name does not matter.
	 */
	@WebMethod( name = "*" , method = WebMethod.Method.BMOVE  )
	@WebDAVMethod
	public MultistatusXmlElement handleBMOVE(
			@WebParam( name = "body" , type = Type.BODY , mode = Mode.IN , optional = true ) InputStream data,
			@WebParam( name = "*" , type = Type.PATH ) String path ,
			@WebParam( name = "Destination" , type = Type.HEADER ) String destination,
			@WebParam( name = "Overwrite" , type = Type.HEADER , defaultValue = "T", optional = true ) String overwrite ,
			@WebParam( name = "Allow-rename" , optional = true , type = Type.HEADER ) String allowRename ,
			@WebParam( name = "Depth" , type = Type.HEADER , optional = true ) String depth ,
			@WebParam( name = "serverUrl" , type = Type.SERVERURL ) String serverBaseUrl ) throws ServiceException
	{
		try {
			return mWebDAVServer.handleBMOVE (data, path, destination, overwrite, allowRename, depth, serverBaseUrl);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
	}
	
	/**
	 * Here Depth and Translate are not marked optional, unlike in PROPFIND.
	 */
	@WebMethod( name = "*" , method = WebMethod.Method.BPROPFIND )
	@WebDAVMethod
	public MultistatusXmlElement httpMethodBPROPFIND (
			@WebParam( name = "body" , type = Type.BODY , mode = Mode.IN , optional = true ) InputStream data,
			@WebParam( name = "serverUrl" , type = Type.SERVERURL ) String serverBaseUrl,
			@WebParam( name = "*" , type = Type.PATH ) String path,
			@WebParam( name = "Depth" , type = Type.HEADER ) String depth,
			@WebParam( name = "Translate" , type = Type.HEADER ) String translate) throws ServiceException
	{
		onRequest ();
		try {
			return mWebDAVServer.httpMethodBPROPFIND(data, serverBaseUrl, path, depth, translate);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
	}

	
	/**
	 * Batch property patch with no If header and no lock check.
	 */
	@WebMethod( name = "*" , method = WebMethod.Method.BPROPPATCH )
	@WebDAVMethod
	public MultistatusXmlElement httpMethodBPROPPATCH (
			@WebParam( name = "body" , type = Type.BODY , mode = Mode.IN , optional = true ) InputStream data,
			@WebParam( name = "*" , type = Type.PATH ) String path ) throws ServiceException
	{
		try {
			return mWebDAVServer.httpMethodBPROPPATCH(data, path);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
	}

	/**
	 * Plain COPY produces no body; the destination and its Overwrite default of "T" are passed
	 * straight through.
	 */
	@WebMethod( name = "*" , method = WebMethod.Method.COPY )
	@WebDAVMethod
	public void httpMethodCOPY (
			@WebParam( name = "path" , type = Type.PATH ) String path,
			@WebParam( name = "Destination" , type = Type.HEADER ) String destination,
			@WebParam( name = "Overwrite" , type = Type.HEADER , defaultValue = "T", optional = true ) String overwrite,
			@WebParam( name = "Allow-rename" , optional = true , type = Type.HEADER ) String allowRename,
			@WebParam( name = "Depth" , type = Type.HEADER , optional = true ) String depth,
			@WebParam( name = "serverUrl" , type = Type.SERVERURL ) String serverBaseUrl) throws ServiceException
	{
		try {
			mWebDAVServer.httpMethodCOPY(path, destination, overwrite, allowRename, depth, serverBaseUrl);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
	}

	/**
	 * Depth defaults to "infinity", so deleting a collection covers its whole subtree unless the
	 * client narrows it.
	 */
	@WebMethod( name = "*" , method = WebMethod.Method.DELETE )
	@WebDAVMethod
	public void httpMethodDELETE(
			@WebParam( name = "path" , type = Type.PATH ) String path,
			@WebParam( name = "Depth", type = Type.HEADER , defaultValue = "infinity", optional = true ) String depth,
			@WebParam( name = "If" , type = Type.HEADER , optional = true ) String ifHeader ) throws ServiceException
	{
		try {
			// Runs before the delete; if checkLock throws, the delete call is skipped and the
			// thrown status reaches the client.
			mWebDAVServer.checkLock(path, ifHeader);
			mWebDAVServer.httpMethodDELETE(path, depth);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
	}

	/**
	 * Range defaults to "", meaning no range header was sent; contentRange is an output header
	 * buffer the server may fill, and the returned stream becomes the response body.
	 */
	@WebMethod( name = "*" , method = WebMethod.Method.GET )
	@WebDAVMethod
	public InputStream httpMethodGET (
			@WebParam( name = "path" , type = Type.PATH ) String path, 
			@WebParam( name = "Range", type = Type.HEADER, defaultValue="", optional = true ) String range,
			@WebParam( name = "Content-range", mode = Mode.OUT , type = Type.HEADER ) StringBuffer contentRange) throws ServiceException
	{
		try {
			return mWebDAVServer.httpMethodGET(path, range, contentRange);
		} catch (HttpResponseException e) {
			throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
		}
	}

	/**
	 * Same arguments as GET, so HEAD can report the same Content-range header.
	 */
	@WebMethod( name = "*" , method = WebMethod.Method.HEAD )
	@WebDAVMethod
	public InputStream httpMethodHEAD (
			@WebParam( name = "path" , type = Type.PATH ) String path,
			@WebParam( name = "Range", type = Type.HEADER, defaultValue="", optional = true ) String range,
			@WebParam( name = "Content-range", mode = Mode.OUT , type = Type.HEADER ) StringBuffer contentRange) throws ServiceException
	{
		try {
			return mWebDAVServer.httpMethodHEAD(path, range, contentRange);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
	}

	/**
	 * Timeout defaults to "Infinite"; the server writes the new token into lockToken, which is
	 * sent back as the Lock-Token header.
	 */
	@WebMethod( name = "*" , method = WebMethod.Method.LOCK )
	@WebDAVMethod
	public WebDAVXmlElement httpMethodLOCK (
			@WebParam( name = "body" , type = Type.BODY , mode = Mode.IN , optional = true ) InputStream data,
			@WebParam( name = "*" , type = Type.PATH ) String path,
			@WebParam( name = "Depth" , type = Type.HEADER , optional = true ) String depth,
			@WebParam( name = "Timeout" , optional = true , type = Type.HEADER , defaultValue = "Infinite" ) String timeout,
			@WebParam( mode = Mode.OUT ,  name = "Lock-Token", type = Type.HEADER ) StringBuilder lockToken) throws ServiceException
	{
		try {
			return mWebDAVServer.httpMethodLOCK(data, path, depth, timeout, lockToken);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
	}

	/**
	 * The lock check on the target path must pass before the collection is created.
	 */
	@WebMethod( name = "*" , method = WebMethod.Method.MKCOL )
	@WebDAVMethod
	public void httpMethodMKCOL (
			@WebParam( name = "*" , type = Type.PATH ) String path,
			@WebParam( name = "If" , type = Type.HEADER , optional = true ) String ifHeader) throws ServiceException
	{
		try {
			mWebDAVServer.checkLock(path, ifHeader);
			mWebDAVServer.httpMethodMKCOL(path);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
	}

	/**
	 * Only the source path is lock-checked here; the destination is handed to the server unchecked
	 * by this method.
	 */
	@WebMethod( name = "*" , method = WebMethod.Method.MOVE )
	@WebDAVMethod
	public void httpMethodMOVE (
			@WebParam( name = "*" , type = Type.PATH ) String path,
			@WebParam( name = "Destination" , type = Type.HEADER ) String destination,
			@WebParam( name = "Overwrite" , type = Type.HEADER , defaultValue = "T", optional = true ) String overwrite,
			@WebParam( name = "Allow-rename" , optional = true , type = Type.HEADER ) String allowRename,
			@WebParam( name = "Depth" , type = Type.HEADER , optional = true ) String depth,
			@WebParam( name = "serverUrl" , type = Type.SERVERURL ) String serverBaseUrl,
			@WebParam( name = "If" , type = Type.HEADER , optional = true ) String ifHeader) throws ServiceException
	{
		try {
			mWebDAVServer.checkLock(path, ifHeader);
			mWebDAVServer.httpMethodMOVE(path, destination, overwrite, allowRename, depth, serverBaseUrl);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
	}

	/**
	 * Subscription-ID is a required header, not optional.
	 */
	@WebMethod( name = "*" , method = WebMethod.Method.NOTIFY )
	@WebDAVMethod
	public void httpMethodNOTIFY (
			@WebParam( name = "*" , type = Type.PATH ) String path,
			@WebParam( name = "Subscription-ID" , type = Type.HEADER ) String subscriptionID) throws ServiceException
	{
		try {
			mWebDAVServer.httpMethodNOTIFY(path, subscriptionID);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
	}

	/**
	 * Seven output headers: the server fills the first five, and this method sets MS-Author-Via
	 * and Accept-Ranges itself.
	 */
	@WebMethod( name = "*" , method = WebMethod.Method.OPTIONS )
	@WebDAVMethod
	public void httpMethodOPTIONS (
			@WebParam( name = "*" , type = Type.PATH ) String path,
			@WebParam( mode = Mode.OUT ,  name = "Server", type = Type.HEADER ) StringBuilder server,
			@WebParam( mode = Mode.OUT ,  name = "Allow", type = Type.HEADER ) StringBuilder allow,
			@WebParam( mode = Mode.OUT ,  name = "Public", type = Type.HEADER ) StringBuilder pubLic,
			@WebParam( mode = Mode.OUT ,  name = "Date", type = Type.HEADER ) StringBuilder date,
			@WebParam( mode = Mode.OUT ,  name = "DAV", type = Type.HEADER ) StringBuilder dav,
			@WebParam( mode = Mode.OUT ,  name = "MS-Author-Via", type = Type.HEADER ) StringBuilder msAutorVia,
			@WebParam( mode = Mode.OUT ,  name = "Accept-Ranges", type = Type.HEADER ) StringBuilder acceptRanges) throws ServiceException
	{
		onRequest ();
		try {
			mWebDAVServer.httpMethodOPTIONS(path, server, allow, pubLic, date, dav);
			// Fixed values appended after the server call, so they are only set when the server
			// call did not throw.
			msAutorVia.append("DAV"); 
			acceptRanges.append("none");
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
	}

	@WebMethod( name = "*" , method = WebMethod.Method.POLL )
	@WebDAVMethod
	public MultistatusXmlElement httpMethodPOLL (
			@WebParam( name = "*" , type = Type.PATH ) String path) throws ServiceException
	{
		try {
			return mWebDAVServer.httpMethodPOLL(path);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
	}

	/**
	 * Depth and Translate are optional here, so missing headers reach the server without a default
	 * value.
	 */
	@WebMethod( name = "*" , method = WebMethod.Method.PROPFIND )
	@WebDAVMethod
	public MultistatusXmlElement httpMethodPROPFIND (
			@WebParam( name = "body" , type = Type.BODY , mode = Mode.IN , optional = true ) InputStream data,
			@WebParam( name = "serverUrl" , type = Type.SERVERURL ) String serverBaseUrl,
			@WebParam( name = "*" , type = Type.PATH ) String path,
			@WebParam( name = "Depth" , optional = true , type = Type.HEADER ) String depth,
			@WebParam( name = "Translate" , optional = true , type = Type.HEADER ) String translate) throws ServiceException
	{
		onRequest ();
		try {
			return mWebDAVServer.httpMethodPROPFIND(data, serverBaseUrl, path, depth, translate);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }}

	/**
	 * Lock check first; the patch result is returned only if the check passes.
	 */
	@WebMethod( name = "*" , method = WebMethod.Method.PROPPATCH )
	@WebDAVMethod
	public MultistatusXmlElement httpMethodPROPPATCH (
			@WebParam( name = "body" , type = Type.BODY , mode = Mode.IN , optional = true ) InputStream data,
			@WebParam( name = "*" , type = Type.PATH ) String path,
			@WebParam( name = "If" , type = Type.HEADER , optional = true ) String ifHeader) throws ServiceException
	{
		try {
			mWebDAVServer.checkLock(path, ifHeader);
			return mWebDAVServer.httpMethodPROPPATCH(data, path);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
	}

	@WebMethod( name = "*" , method = WebMethod.Method.SEARCH )
	@WebDAVMethod
	public MultistatusXmlElement httpMethodSEARCH (
			@WebParam( name = "body" , type = Type.BODY , mode = Mode.IN , optional = true ) InputStream data,
			@WebParam( name = "*" , type = Type.PATH ) String path) throws ServiceException
	{
		try {
			return mWebDAVServer.httpMethodSEARCH(data, path);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
    }

	
	@WebMethod( name = "*" , method = WebMethod.Method.SUBSCRIBE )
	@WebDAVMethod
	public MultistatusXmlElement httpMethodSUBSCRIBE(
			@WebParam( name = "*" , type = Type.PATH ) String path) throws ServiceException
	{
		try {
			return mWebDAVServer.httpMethodSUBSCRIBE(path);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
	}

	/**
	 * The Lock-Token header is required and names the lock the server should release.
	 */
	@WebMethod( name = "*" , method = WebMethod.Method.UNLOCK )
	@WebDAVMethod
	public void httpMethodUNLOCK(
		@WebParam( name = "body" , type = Type.BODY , mode = Mode.IN , optional = true ) InputStream data,
		@WebParam( name = "*" , type = Type.PATH ) String path,
		@WebParam( name = "Lock-Token" , type = Type.HEADER ) String lockToken) throws ServiceException
	{
		try {
			mWebDAVServer.httpMethodUNLOCK (data, path, lockToken);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
	}
	
	@WebMethod( name = "*" , method = WebMethod.Method.UNSUBSCRIBE )
	@WebDAVMethod
	public MultistatusXmlElement httpMethodUNSUBSCRIBE (
			@WebParam( name = "*" , type = Type.PATH ) String path) throws ServiceException
	{
		try {
			return mWebDAVServer.httpMethodUNSUBSCRIBE (path);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
	}

	/**
	 * Headers matching "Content-*" arrive together as one optional array; the server's string
	 * result becomes the response body.
	 */
	@WebMethod( name = "*" , method = WebMethod.Method.POST )
	@WebDAVMethod
	public String httpMethodPOST (
			@WebParam( name = "path" , type = Type.PATH ) String path,
			@WebParam( name = "body" , type = Type.BODY ) InputStream body,
			@WebParam( name = "Content-*", mode = Mode.IN , type = Type.HEADER , optional = true ) HeaderValue[] headerValues ) throws ServiceException
    {
		// The server takes its own NamedValue type, so each HeaderValue is copied across.
		// Positions are preserved and null entries stay null, e.g. [Content-Type, null,
		// Content-Length] becomes [nv, null, nv]; a missing array stays null.
		NamedValue[] namedValues = null;
		if (headerValues != null) {
			namedValues = new NamedValue [headerValues.length];
			for (int i = 0; i < headerValues.length; ++i) {
				HeaderValue hv = headerValues [i];
				if (hv != null) {
					namedValues [i] = new NamedValue ();
					namedValues [i].name = hv.name;
					namedValues [i].value = hv.value;
				}
			}
		}	
		try {
			return mWebDAVServer.httpMethodPOST(path, body, namedValues);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }
    }
	
	@WebMethod( name = "*" , method = WebMethod.Method.PUT )
	@WebDAVMethod
	public void httpMethodPUT (
			@WebParam( name = "path" , type = Type.PATH ) String path,
			@WebParam( name = "body" , type = Type.BODY ) InputStream body,
			@WebParam( name = "Content-*", mode = Mode.IN , type = Type.HEADER , optional = true ) HeaderValue[] headerValues,
			@WebParam( name = "If" , type = Type.HEADER , optional = true ) String ifHeader ) throws ServiceException
    {
		// Same index-preserving conversion as in POST; the matching positions are needed for the
		// copy-back below.
		NamedValue[] namedValues = null;
		if (headerValues != null) {
			namedValues = new NamedValue [headerValues.length];
			for (int i = 0; i < headerValues.length; ++i) {
				HeaderValue hv = headerValues [i];
				if (hv != null) {
					namedValues [i] = new NamedValue ();
					namedValues [i].name = hv.name;
					namedValues [i].value = hv.value;
				}
			}
		}
		
		// The write is attempted only after the If header passes the lock check.
		try {
			mWebDAVServer.checkLock(path, ifHeader);
			mWebDAVServer.httpMethodPUT(path, body, namedValues);
	    } catch (HttpResponseException e) {
	    	throw new ServiceStatusResponseException (e.getStatusCode (), e.getMessage ());
	    }

		// Copies names and values from namedValues back into headerValues at the same index, so
		// the caller's array reflects what the server left in each entry. If the server filled a
		// slot that was null in the input, there is no HeaderValue to write into and a bare
		// ServiceException is thrown.
		if (headerValues != null) {
			for (int i = 0; i < headerValues.length; ++i) {
				NamedValue nv = namedValues [i];
				if (nv != null) {
					if (headerValues [i] == null) throw new ServiceException ();
					headerValues [i].name = nv.name;
					headerValues [i].value = nv.value;
				}
			}
		}
    }
	
	/**
	 * Hands out the server's own list of verbs, the same list the debug check compares against.
	 */
	public static String[] getSupportedHttpMethod ()
	{
		return WebDAVServer.getMethods ();
	}

	/**
	 * Marker for the handlers that verifySupportedMethods counts; it must stay retained at
	 * runtime, or isAnnotationPresent would find none and every server verb would be reported as
	 * missing.
	 */
	@Documented
    @Retention (RetentionPolicy.RUNTIME)
    @Target (ElementType.METHOD)
    private @interface WebDAVMethod {
	    
    }
    
    // In debuggable builds, logs mismatches between the annotated service methods and the methods WebDAVServer supports.
    private void verifySupportedMethods (Context context)
    {
    	ApplicationInfo appInfo = context.getApplicationInfo ();
    	// The check only runs when the app is built with the debuggable flag set.
    	boolean isDebugMode = ( (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 );
    	
    	if (! isDebugMode) return;
    	
    	Vector<String> webServiceMethods = new Vector<String> ();
    	
    	// getMethods returns only public methods, so a handler made non-public would drop out of
    	// the check as well as out of the comparison.
    	Method[] methods = WebDAVService.class.getMethods ();
    	
    	for (Method m : methods) {
    		if ( ! m.isAnnotationPresent (WebMethod.class)) continue;
    		if ( ! m.isAnnotationPresent (WebDAVMethod.class)) continue;
    		WebMethod wm = m.getAnnotation (WebMethod.class);
    		WebMethod.Method webMethod = wm.method ();
    		// The enum constant's name, such as "PROPFIND", is compared as a string with the
    		// server's list, so names must match exactly, including case.
    		webServiceMethods.add (webMethod.toString ());
    	}
    	
    	String[] supportedMethods = WebDAVServer.getMethods();
			
		// First pass: each annotated verb missing from the server's list is logged as an error.
		// Setting the loop variable to null marks it as found. For example, if NOTIFY were
		// annotated but absent from getMethods, it would stay non-null and be logged.
		for (String serviceMethod : webServiceMethods) {
			for (String supportedMethod : supportedMethods) {
				// TextUtils.equals treats two nulls as equal and compares case-sensitively.
				if (TextUtils.equals (serviceMethod, supportedMethod)) {
					serviceMethod = null;
					break;
				}
			}
    		if (serviceMethod == null) continue;
    		String errorMsg = "The service method " + serviceMethod + " is not declared as supported by the WebDavServer implementation.";
    		Log.e (LOG_TAG, errorMsg);
    	}
		
		
		// Reverse pass: each verb the server declares without an annotated handler here is logged
		// only as a warning, so an extra server verb is treated as less serious than an
		// unsupported handler.
		for (String supportedMethod : supportedMethods) {
			for (String serviceMethod : webServiceMethods) {
				if (TextUtils.equals (serviceMethod, supportedMethod)) {
					supportedMethod = null;
					break;
				}
			}
			
    		if (supportedMethod == null) continue;
    		
    		String errorMsg = "The method " + supportedMethod + " declared as supported by teh WebDavServer is not provided by this WebService API.";
    		Log.w (LOG_TAG, errorMsg);
    	}
    	
    }
}
