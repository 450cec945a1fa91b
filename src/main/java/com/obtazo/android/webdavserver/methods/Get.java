package com.obtazo.android.webdavserver.methods;

import com.obtazo.android.common.FileAccess;
import com.obtazo.android.common.StringUtils;
import com.obtazo.android.webdavserver.WebDAVServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * This class implements the HTTP GET method
 * 
 *
 */
public class Get
{
	/**
	 * Send data to the client; path must point to a file, not to a folder. Only a single range is supported, as specified in the "Range" header.
	 * 
	 * @param path the path to the file for which the data should be returned
	 * @param rangeHeader the value of the Range: header
	 * @param rangeResponse this stringbuffer will be used to set the response range header for the client
	 * @throws HttpResponseException an exception containing the status code and message as specified by the WebDAV specification
	 */
	public static InputStream httpMethod(String path, String rangeHeader, StringBuffer rangeResponse, FileAccess fileAccess) throws HttpResponseException
	{
		long start = 0;
		long end;

		File file = new File(path);
		if (!file.exists())
		{
			throw new HttpResponseException(HttpStatus.SC_NOT_FOUND, "File not found");
		}
		else
		if (!file.canRead())
		{
			throw new HttpResponseException(HttpStatus.SC_UNAUTHORIZED, "No permission");
		}
		else
		if (file.isDirectory())
		{
			throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "Can't do HTTP GET on a folder.");
		}
		else
		{
			// end is the last byte sent
			end	= file.length() - 1;

			if (null != rangeHeader && !rangeHeader.equals(""))
			{
				WebDAVServer.log.info("GET called with byte range.");

				// Range specified, extract from all possible formats
				String[] headerTokens = StringUtils.splitString(rangeHeader, "=");

				if (!headerTokens[0].equals("bytes"))
					throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "Unexpected range header format: "+rangeHeader);

				if (headerTokens.length < 2)
					throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "Unexpected range header format: "+rangeHeader);

				headerTokens = StringUtils.splitString(headerTokens[1], "-");

				if (headerTokens.length < 2)
				{
					if (rangeHeader.endsWith("-") && headerTokens.length >= 1)
						end = file.length() - 1;
					else
						throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "Unexpected range header format: " + rangeHeader);
				}
				else
				{
					try
					{
						end = Integer.parseInt(headerTokens[1]);
					}
					catch (NumberFormatException e)
					{
						throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "Unexpected range header format: "+rangeHeader);
					}
				}

				try
				{
					start = Integer.parseInt(headerTokens[0]);
				}
				catch (NumberFormatException e)
				{
					throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "Unexpected range header format: "+rangeHeader);
				}

				if (end > file.length() - 1)
					end = file.length() - 1;
				if (start > end)
					throw new HttpResponseException(HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE, "Unsatisfiable range: "+rangeHeader);
			}

			// fill in the content range for the response
			rangeResponse.delete(0, rangeResponse.length());
			rangeResponse.append("bytes ").append(start).append("-").append(end).append("/").append(file.length());

			try
			{
				return fileAccess.read(file, start, end - start + 1);
			}
			catch (IOException e)
			{
				throw new HttpResponseException(HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			}
		}
	}
}
