/*
 * Builds HttpCore request objects for incoming request lines, choosing between a plain request and
 * one that can carry a body according to which method table the name falls in. The four static
 * tables also feed SUPPORTED_METHODS, a merged list without duplicates exposed through
 * getMethodNames. Matching ignores case and checks the tables in a fixed order, so a name listed
 * in more than one table takes the request type of the first table that lists it.
 */
package com.obtazo.android.neroconnect.backgroundservice.httpserver;

import com.obtazo.android.neroconnect.services.webdav.WebDAVService;

import java.util.Vector;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestFactory;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.RequestLine;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;

public class NeroConnectHttpRequestFactory implements HttpRequestFactory {
	
    private static final String[] RFC2616_COMMON_METHODS = {
        "GET"
    };

    private static final String[] RFC2616_ENTITY_ENC_METHODS = {
        "POST",         
        "PUT"
    };

    private static final String[] RFC2616_SPECIAL_METHODS = {
        "HEAD", 
        "OPTIONS",
        "DELETE",
        "TRACE"
    };
    
    /**
     * The WebDAV names are taken from WebDAVService once, when this class is initialized, and stay
     * fixed afterwards.
     */
    private static final String[] RFC2518_WEB_DAV_METHODS = WebDAVService.getSupportedHttpMethod();

	/**
	 * Remove duplicated entries.
	 * 
	 * @param nameLists
	 * @return the merged names without duplicates
	 */
	private static String[] prepareList(String[][] nameLists) {
		// Keeps the first occurrence of each name in the order met, using a case-sensitive linear
		// scan; for example {"GET"},{"GET","PUT"} yields {"GET","PUT"}.
		String[] names = null;
		Vector<String> v = new Vector<String>();
		for (String[] list : nameLists) {
			for (String s : list) {
				boolean dup = false;
				for (String n : v) {
					if (n.equals(s)) {
						dup = true;
						break;
					}
				}
				
				if (!dup) {
					v.add(s);
				}
			}
		}
		
		names = new String[v.size()];
		return v.toArray(names);
	}
	
    /**
     * Static fields initialize in text order, so this must stay below the four tables; moved above
     * them it would receive null arrays and fail with a NullPointerException.
     */
    private static final String[] SUPPORTED_METHODS = prepareList(
    		new String[][] { 
    				RFC2616_COMMON_METHODS, 
    				RFC2616_ENTITY_ENC_METHODS,
    				RFC2616_SPECIAL_METHODS,
    				RFC2518_WEB_DAV_METHODS
    		});
    
    /**
     * Returns the shared array itself, not a copy.
     */
    public static String[] getMethodNames() {
    	return SUPPORTED_METHODS;
    }
    
    /**
     * A null method matches nothing, because equalsIgnoreCase(null) is false.
     */
    public static boolean isOneOf(final String[] methods, final String method) {
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].equalsIgnoreCase(method)) {
                return true;
            }
        }
        return false;
    }
    
    public HttpRequest newHttpRequest(final RequestLine requestline) throws MethodNotSupportedException {
        if (requestline == null) {
            throw new IllegalArgumentException("Request line may not be null");
        }
        String method = requestline.getMethod();
        // GET and the special methods get a BasicHttpRequest with no body, while POST, PUT and the
        // WebDAV methods get an entity-enclosing request so a body can be read; for example "post"
        // matches "POST" regardless of case.
        if (isOneOf(RFC2616_COMMON_METHODS, method)) {
            return new BasicHttpRequest(requestline);
        } else if (isOneOf(RFC2616_ENTITY_ENC_METHODS, method)) {
            return new BasicHttpEntityEnclosingRequest(requestline);
        } else if (isOneOf(RFC2616_SPECIAL_METHODS, method)) {
            return new BasicHttpRequest(requestline);
        } else if (isOneOf(RFC2518_WEB_DAV_METHODS, method)) {
            return new BasicHttpEntityEnclosingRequest(requestline);
        } else {
            throw new MethodNotSupportedException(method + " method not supported"); 
        }
    }

    /**
     * Same dispatch as the request-line overload but without a null check; a null method falls
     * through every table and ends in MethodNotSupportedException with "null method not
     * supported".
     */
    public HttpRequest newHttpRequest(final String method, final String uri) throws MethodNotSupportedException {
        if (isOneOf(RFC2616_COMMON_METHODS, method)) {
            return new BasicHttpRequest(method, uri);
        } else if (isOneOf(RFC2616_ENTITY_ENC_METHODS, method)) {
            return new BasicHttpEntityEnclosingRequest(method, uri);
        } else if (isOneOf(RFC2616_SPECIAL_METHODS, method)) {
            return new BasicHttpRequest(method, uri);
        } else if (isOneOf(RFC2518_WEB_DAV_METHODS, method)) {
        	return new BasicHttpEntityEnclosingRequest(method, uri);
        }else { 
            throw new MethodNotSupportedException(method + " method not supported");
        }
    }
}
