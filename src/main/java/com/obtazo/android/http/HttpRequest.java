/*
 * Builds an HTTP request head. The method and URL are stored as plain strings, and the version and
 * headers come from IHttpMsg; serialize joins them into the request line, the header lines and the
 * closing blank line as UTF-8 bytes.
 */
package com.obtazo.android.http;

import java.io.UnsupportedEncodingException;

public class HttpRequest extends IHttpMsg
{
	// reference to http1.1
	enum Method
	{
		UNKNOWN, OPTIONS, GET, POST, CONNECT, DELETE, PUT, HEAD, TRACE, PROPFIND, PROPPATCH, MKCOL, COPY, MOVE, LOCK, UNLOCK
	};

	public static final String sOPTIONS = "OPTIONS";
	public static final String sGET = "GET";
	public static final String sPOST = "POST";
	public static final String sCONNECT = "CONNECT";
	public static final String sDELETE = "DELETE";
	public static final String sPUT = "PUT";
	public static final String sHEAD = "HEAD";
	public static final String sTRACE = "TRACE";
	public static final String sPROPFIND = "PROPFIND";
	public static final String sPROPPATCH = "PROPPATCH";
	public static final String sMKCOL = "MKCOL";
	public static final String sCOPY = "COPY";
	public static final String sMOVE = "MOVE";
	public static final String sLOCK = "LOCK";
	public static final String sUNLOCK = "UNLOCK";
	
	/**
	 * Only OPTIONS through TRACE have cases; UNKNOWN and the later constants such as PROPFIND fall
	 * through and return null.
	 */
	static public String toMethodStr(Method method)
	{
		String s = null;
		switch ( method )
		{
		case OPTIONS:
			s = sOPTIONS;
			break;
		case GET:
			s = sGET;
			break;
		case POST:
			s = sPOST;
			break;
		case CONNECT:
			s = sCONNECT;
			break;
		case DELETE:
			s = sDELETE;
			break;
		case PUT:
			s = sPUT;
			break;
		case HEAD:
			s = sHEAD;
			break;
		case TRACE:
			s = sTRACE;
			break;
		}
		
		return s;
	}

	// request uri
	private String msRequestUrl = null;
	
	/**
	 * Free text that is not checked against Method, so any verb set here is written as given.
	 */
	private String msMethod = null;
	
	public String getMethod()
	{
		return msMethod;
	}
	
	public void setMethod(String sMethod)
	{
		msMethod = sMethod;
	}
	
	/**
	 * A null URL is refused with false and leaves any earlier URL in place.
	 */
	public boolean setRequestUrl(String sUrl)
	{
		boolean bResult = false;
		if ( sUrl == null )
			bResult = false;
		else
		{
			msRequestUrl = sUrl;
			bResult = true;
		}
		
		return bResult;
	}
	
	public String getRequestUrl()
	{
		return msRequestUrl;
	}

	/**
	 * Returns null if the method or URL is unset or the version is unknown. Otherwise GET, /a and
	 * Http_1_1 give "GET /a HTTP/1.1\r\n", then the header lines, then "\r\n".
	 */
	@Override
	public byte[] serialize()
	{
		byte[] bytes = null;
		// first line
		StringBuffer strRequestBuf = new StringBuffer();
		if (msMethod != null && msRequestUrl != null )
		{
			String sVersion = CommonDefines.toVersionStr(getVersion());
			if ( sVersion != null )
			{
				strRequestBuf.append(msMethod);
				strRequestBuf.append(" ");
				strRequestBuf.append(msRequestUrl);
				strRequestBuf.append(" ");
				strRequestBuf.append(sVersion);
				strRequestBuf.append(CommonDefines.CRLF);
		
				// headers
				serializeHeaders(strRequestBuf);
		
				// blank line
				strRequestBuf.append(CommonDefines.CRLF);
				try {bytes = strRequestBuf.toString().getBytes("UTF-8");} catch ( UnsupportedEncodingException exp ){}
			}
		}
		return bytes;
	}
}
