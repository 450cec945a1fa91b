/*
 * Static helpers for hand-built HTTP handling on the Apache HttpCore response type: splitting raw
 * header text into name/value tables and ";"-separated attribute tables, pulling one header value
 * out of a line, decoding query strings, and filling an error response. Header names are
 * upper-cased while parsing, so lookups should use the upper-case HDR_ constants; attribute names
 * such as name, filename and boundary keep their case. The error response gets its reason phrase
 * from getHttpResponseName, which looks up HttpStatus constant names through LogHelper.
 */
package com.obtazo.android.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;

public class HttpUtils {
	private static final String LOG_TAG = HttpUtils.class.getSimpleName();
	
	public static final String HDR_CONTENT_DISPOSITION = "CONTENT-DISPOSITION";
	public static final String HDR_CONTENT_TYPE = "CONTENT-TYPE";
	public static final String HDR_CONTENT_LENGTH = "CONTENT-LENGTH";
	public static final String HDR_REFERER = "REFERER";
	public static final String HDR_ATTR_NAME = "name";
	public static final String HDR_ATTR_FILENAME = "filename";
	public static final String HDR_ATTR_BOUNDARY = "boundary" ;
	
	public static void toFile(ByteArrayOutputStream bos, String filename) throws FileNotFoundException, IOException {
		FileOutputStream fos = new FileOutputStream(filename);
		try {
			bos.writeTo(fos);
			fos.flush();
		} finally {
			fos.close();
		}
	
	}	

	/**
	 * Replaces matches from the last one backwards, so the indices of earlier matches stay valid
	 * after a replacement changes the buffer's length; e.g. "a.b.c" with "." to "/" edits index 3,
	 * then index 1, giving "a/b/c". With no match the source is returned unchanged.
	 */
	public static String replaceAll(String source, String toReplace, String replacement) {
		int idx = source.lastIndexOf(toReplace);

		if ( idx != -1 ) {
			StringBuffer ret = new StringBuffer(source);
			ret.replace(idx, idx+toReplace.length(), replacement);
			while( (idx=source.lastIndexOf(toReplace, idx-1)) != -1 ) {
				ret.replace(idx, idx+toReplace.length(), replacement);

			}
			source = ret.toString();               
		}

		return source;
	}

	
	/**
	 * Each CRLF-separated line is split at its first ": ", so "Content-Type: text/plain" becomes
	 * CONTENT-TYPE -> text/plain. Lines without ": ", or starting with it, are only logged; a
	 * repeated header keeps its last value.
	 */
	public static Hashtable<String,String> parseHTTPHeader(String responseLines) {
		
		Hashtable<String,String> headerLines = new Hashtable<String,String>();

		String[] lines = StringUtils.splitString( responseLines, "\r\n" );

		for ( int i = 0; i < lines.length; i++ ) {

			int posit = lines[i].indexOf(": ");
			if ( posit > 0 ) {
				headerLines.put( lines[i].substring(0,posit).toUpperCase(), lines[i].substring(posit+2) );
			} else {
				Log.i(LOG_TAG, String.format("parseHTTPHeader() missing \":\" in \"%s\"", lines[i]));
			}

		}

		return headerLines;
	}
	
	public static Hashtable<String,String> parseHTTPHeaderAttributes(String headerLine) {
		String[] lines = StringUtils.splitString( headerLine, ";" );
		
		return parseHTTPHeaderAttributes(lines);
	}

	/**
	 * Each piece is trimmed and split at its first "="; a piece without one becomes a key with an
	 * empty value. Quotes are stripped on both sides, so form-data, name="f" and filename="a.txt"
	 * give form-data -> "", name -> f and filename -> a.txt.
	 */
	public static Hashtable<String,String> parseHTTPHeaderAttributes(String[] headerLine) {
		Hashtable<String,String> headerAttributes = new Hashtable<String,String>();

		for ( int i = 0; i < headerLine.length; i++ ) {

			String key;
			String value;
			String line = headerLine[i].trim();
			int posit = line.indexOf("=");
			if ( posit > 0 ) {
				key = line.substring(0,posit);
				value = line.substring(posit+1);
			} else {
				key = line;
				value = "";
			}
			key = trimQuotes(key, "\"");
			value = trimQuotes(value, "\"");
			headerAttributes.put(key, value);
		}

		return headerAttributes;
	}

	/**
	 * The name may match anywhere, but the value is always cut at the name's length plus two, so
	 * the line must begin with "REFERER: "; e.g. "REFERER: abc" gives "abc". Matching is
	 * case-sensitive; null means no match.
	 */
	public static String getReferer(String responseLine) {
		String referer = null;
		if ( responseLine.indexOf(HDR_REFERER + ": " ) != -1 ) {
			referer = responseLine.substring(HDR_REFERER.length()+2);
		}
		return referer;
	}

	public static String getContentLength(String responseLine) {
		String contentLength = null;
		if ( responseLine.indexOf(HDR_CONTENT_LENGTH + ": " ) != -1 ) {
			contentLength = responseLine.substring(HDR_CONTENT_LENGTH.length()+2);
		}
		return contentLength;
	}

	public static String getHeader(String responseLine, String headerAttribute) {
		String headerValue = null;
		if ( responseLine.indexOf(headerAttribute + ": " ) != -1) {
			headerValue = responseLine.substring(headerAttribute.length()+2);
		}
		return headerValue;
	}
	
	/**
	 * Strips the quote string from both ends repeatedly, so ""x"" becomes x; the length check
	 * leaves a lone quote as is and turns a bare pair into "". Null comes back as null.
	 */
	public static String trimQuotes(String s, String quotes) {
		String result = s;
		while ( result != null && result.length() >= 2 * quotes.length() && result.startsWith(quotes) && result.endsWith(quotes))  {
			result = result.substring(quotes.length(), result.length() - quotes.length());
		}
		
		return result;
	}
	
	/**
	 * Uses the platform default charset and re-joins lines with "\n", so CRLF endings are
	 * normalised and each line read gets a trailing newline. A read error returns what was read so
	 * far; the stream is closed in every case.
	 */
	public static String convertStreamToString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try
	    {
	        while ((line = reader.readLine()) != null)
	        {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e)
	    {
	        e.printStackTrace();
	    } finally
	    {
	        try
	        {
	            is.close();
	        } catch (IOException e)
	        {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	
	public static void sendErrorResponse(HttpResponse response, int errorCode, Throwable e) {
		// Skips wrappers that have no message, stopping at the first throwable with one or at the
		// end of the chain; a null throwable gives no body.
		while ( e != null && e.getMessage() == null && e.getCause() != null) { e = e.getCause(); }
		String error = e == null ? null : e.getLocalizedMessage();
		sendErrorResponse(response, errorCode, error);
	}
	
	public static void sendErrorResponse(HttpResponse response, int errorCode, String errorMessage) {
		response.setStatusLine(response.getProtocolVersion(), errorCode, getHttpResponseName(errorCode));

		HttpEntity myEntity=null;
		if ( errorMessage != null ) {

			try {
				myEntity = new StringEntity(errorMessage);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				myEntity = null;
			}

		}
		response.setEntity(myEntity);
	}
	
	/**
	 * A null query gives an empty map. Each "&" piece is split at its first "=" and URL-decoded,
	 * so "a=1&b=x+y&c" gives a -> 1, b -> "x y", c -> null; a repeated name keeps its last value.
	 */
	public static Map<String, String> getQueryMap(String query) {
	    Map<String, String> map = null;
	    
	    if ( query == null ) {
	    	map = new HashMap<String, String>();
	    } else {
	    	String[] params = StringUtils.splitString(query, "&");
		    map = new HashMap<String, String>();
		    for(String param : params) {
		        String name = null;
		        String value = null;
		        String[] p = StringUtils.splitString(param, "=", 2);
		        name = URLDecoder.decode(p[0]);
		        if(p.length > 1) {
		            value = URLDecoder.decode(p[1]);
		        }
		        map.put(name, value);
		    }
	    }
	    	    
	    return map;
	}
	
	/**
	 * E.g. 404 gives NOT_FOUND; a code with no SC_ constant, such as 799, gives "HTTP Status Code:
	 * 799".
	 */
	public static String getHttpResponseName(int code) {
		String result = LogHelper.getNameOfStaticField(HttpStatus.class, int.class, code, "SC_", false);
		
		if ( result == null ) {
			result = "HTTP Status Code: " + code;
		}
		
		return result;
	}
}
