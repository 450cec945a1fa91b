/*
 * Shared HTTP constants and helpers: the CRLF ending, the version and return-code enums, the
 * mapping from a version to its text, and a check for a header block's closing blank line.
 */
package com.obtazo.android.http;

public class CommonDefines {
	public final static String CRLF = "\r\n";

	// The http protocol version number
	public enum Version {
		unknown, Http_1_0, Http_1_1
	}
	
	public enum RetCode {
		CONTINUE, TERMINATED, SUCCESS
	}
	
	/**
	 * unknown has no case, so it yields null.
	 */
	public static String toVersionStr(Version v)
	{
		String s = null;
		switch (v)
		{
		case Http_1_0 :
			s = "HTTP/1.0";
			break;
		case Http_1_1 :
			s = "HTTP/1.1";
			break;
		}
		return s;
	}
	
	/**
	 * True for endings such as "\n\n", "\r\r" or "\r\n\r\n"; a null buffer or one under four chars
	 * gives false.
	 */
	public static boolean endsWithCRLF2(StringBuffer strBuf)
	{
		boolean bResult = true;
		
		if ( strBuf == null || strBuf.length() < 4 )
			bResult = false;
		else
		{
			int iLastIndex = strBuf.length() - 1;
			char lastChar4 = strBuf.charAt(iLastIndex-3);
			char lastChar3 = strBuf.charAt(iLastIndex-2);
			char lastChar2 = strBuf.charAt(iLastIndex-1);
			char lastChar1 = strBuf.charAt(iLastIndex);
			if ( !((lastChar2 == lastChar1 && (lastChar1 == '\n' || lastChar2 == '\r'))
				   || (lastChar3 == lastChar1 && lastChar4 == lastChar2 && (lastChar1 == '\n' || lastChar1 == '\r') && (lastChar2 == '\n' || lastChar2 == '\r')) ))
				bResult = false;
		}
		
		return bResult;
	}
}
