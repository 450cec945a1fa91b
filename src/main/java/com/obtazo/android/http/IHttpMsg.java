/*
 * Base for requests and responses. It stores the protocol version, which defaults to HTTP/1.0, and
 * a header map keyed by upper-cased name, where each key holds its values in insertion order.
 * Headers are parsed or set through addHeader and setHeader and read back without regard to case.
 * serializeHeaders writes them out, and the subclasses call it from serialize between the first
 * line and the blank line.
 */
package com.obtazo.android.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public abstract class IHttpMsg
{
	// http protocol version
	private CommonDefines.Version mVersion = CommonDefines.Version.Http_1_0;

	// http header
	private Map<String, List<String>> mHeaders = new HashMap<String, List<String>>();

	/*
	 * header line format : field-name : field-value
	 */
	public boolean addHeader(String sLine)
	{
		boolean bResult = false;
		// Splits at the first colon only, so "Host: a:80" gives the name "Host" and the value
		// "a:80". "X:" gives an empty value, and a line without a colon returns false.
		int iIndex = sLine.indexOf(':');
		if ( iIndex >= 0 )
		{
			String sName = sLine.substring(0, iIndex).trim();
			addHeader(sName, (iIndex < (sLine.length() - 1)) ? sLine.substring(iIndex + 1).trim() : "");
			bResult = true;
		}
		
		return bResult;
	}

	/*
	 * optional header can have multi-values. These can be comma separated list
	 * according to rfc2616
	 */
	public void addHeader(String sName, String sValue)
	{
		if (sName != null)
		{
			// Upper-casing the key makes every lookup case-insensitive, and names are serialized
			// in this upper-case form.
			String sUpper = sName.toUpperCase();
			List<String> values = mHeaders.get(sUpper);
			if (values == null)
			{
				values = new Vector<String>();
				mHeaders.put(sUpper, values);
			}
			// A repeated name keeps every value in arrival order; nothing is merged.
			values.add(sValue);
		}
	}

	/*
	 * replace the exist value or set the new value
	 */
	public void setHeader(String sName, String sValue)
	{
		if (sName != null)
		{
			String sUpper = sName.toUpperCase();
			List<String> values = mHeaders.get(sUpper);
			if (values == null)
			{
				values = new Vector<String>();
				mHeaders.put(sUpper, values);
			}
			else
				values.clear();
			values.add(sValue);
		}
	}

	public String getHeader(String sKey)
	{
		String sResult = null;
		if (sKey != null)
		{
			String sUpper = sKey.toUpperCase();
			List<String> values = mHeaders.get(sUpper);
			// Only the first of several values is returned.
			if (values != null)
				sResult = values.get(0);
		}
		return sResult;
	}

	public String getHeader(String sKey, int iIndex)
	{
		String sResult = null;
		if (sKey != null)
		{
			String sUpper = sKey.toUpperCase();
			List<String> values = mHeaders.get(sUpper);
			if (values != null && iIndex < values.size())
				sResult = values.get(iIndex);
		}
		return sResult;
	}

	public String[] getHeaders(String sKey)
	{
		String[] asValues = null;
		if (sKey != null)
		{
			String sUpper = sKey.toUpperCase();
			List<String> values = mHeaders.get(sUpper);
			if (values != null)
			{
				asValues = values.toArray(new String[0]);
			}
		}
		return asValues;
	}

	/**
	 * This is a view of the HashMap keys, so it shows the upper-cased names.
	 */
	public Set<String> getAllHeaders()
	{
		return mHeaders.keySet();
	}

	// test if the simple header exists or not
	public boolean hasHeader(String sHeadername)
	{
		return sHeadername != null && mHeaders.get(sHeadername.toUpperCase()) != null;
	}

	/**
	 * Reads the first Content-Length value. -1 means the header is absent or not a decimal
	 * integer, such as "12a".
	 */
	public int getContentLength()
	{
		String sValue = getHeader("CONTENT-LENGTH");
		int iLength = -1;
		if (sValue != null)
			try
			{
				iLength = Integer.parseInt(sValue);
			}
			catch (NumberFormatException exp)
			{
			}
		return iLength;
	}
	
	public void setVersion(CommonDefines.Version iVersion)
	{
		mVersion = iVersion;
	}
	
	/**
	 * Matching ignores case. A null argument leaves the version unchanged, and any text other than
	 * the two known versions sets unknown.
	 */
	public void setVersion(String sVersion)
	{
		if ( sVersion != null )
		{
			String sUpper = sVersion.toUpperCase();
			if ( sUpper.equals("HTTP/1.0") )
				mVersion = CommonDefines.Version.Http_1_0;
			else if ( sUpper.equals(("HTTP/1.1")) )
				mVersion = CommonDefines.Version.Http_1_1;
			else
				mVersion = CommonDefines.Version.unknown;
		}
	}

	public CommonDefines.Version getVersion()
	{
		return mVersion;
	}

	/**
	 * Writes one "NAME: value\r\n" line per stored value. Name order follows HashMap iteration,
	 * which is not defined.
	 */
	protected void serializeHeaders(StringBuffer strBuf)
	{
		Set<Map.Entry<String, List<String>>> entries = mHeaders.entrySet();
		Iterator<Map.Entry<String, List<String>>> itEntries = entries.iterator();
		while (itEntries.hasNext())
		{
			Map.Entry<String, List<String>> entry = itEntries.next();
			String sHeaderName = entry.getKey();
			Iterator<String> itValues = entry.getValue().iterator();
			while (itValues.hasNext())
			{
				String sValue = itValues.next();
				// add one line
				strBuf.append(sHeaderName);
				strBuf.append(":");
				strBuf.append(" ");
				strBuf.append(sValue);
				strBuf.append(CommonDefines.CRLF);
			}
		}
	}

	/*
	 * Convert the object to a byte array
	 */
	public abstract byte[] serialize();
}
