package com.obtazo.android.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Parses an HTTP response head (status line and header lines up to the blank line) into an
 * HttpResponse. Lines may end with CRLF or LF.
 */
public class HttpRespParser
{
	// the input holding the response head
	private BufferedReader mReader;
	// the parsed response, null unless a status line was found
	private HttpResponse mResponse = null;

	public HttpRespParser(Reader reader)
	{
		mReader = new BufferedReader(reader);
	}

	/**
	 * Parses the whole head on the first call. Always returns -1, as there is nothing left to
	 * parse afterwards.
	 */
	public int yylex() throws IOException
	{
		if (mReader == null)
			return -1;

		// status line format : HTTP-Version SP Status-Code SP Reason-Phrase
		String sLine = mReader.readLine();
		if (sLine != null)
		{
			String[] asParts = sLine.trim().split(" ", 3);
			HttpResponse response = new HttpResponse();
			if (asParts.length >= 2 && asParts[0].toUpperCase().startsWith("HTTP/") && response.setStatusCode(asParts[1]))
			{
				response.setVersion(asParts[0]);
				response.setStatusText(asParts.length > 2 ? asParts[2] : "");

				// header lines up to the blank line
				while ((sLine = mReader.readLine()) != null && sLine.length() > 0)
					response.addHeader(sLine);

				mResponse = response;
			}
		}
		mReader = null;

		return -1;
	}

	public HttpResponse getResponse()
	{
		return mResponse;
	}
}
