/*
 * Stores a request body as the file at the given path and always reports the outcome by throwing
 * an HttpResponseException, success included. Headers are checked first, and any header other than
 * content-length, content-type or content-language is refused with 501. The body is then copied in
 * 4 KB chunks. The status is 201 for a new file, 200 for a replaced one, and 206 when the byte
 * count differs from content-length; if opening or copying fails, it is 404 or 500 and the target
 * is deleted. Both streams are flushed and closed before the throw.
 */
package com.obtazo.android.webdavserver.methods;

import com.obtazo.android.webdavserver.WebDAVServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public class Put
{

	public static void httpMethod(String path, InputStream contentInputStream, WebDAVServer.NamedValue[] headerList)
			throws HttpResponseException
	{
		// A value of -1 means no length was sent, which skips the byte-count check.
		int contentLength = -1;
		for (WebDAVServer.NamedValue header : headerList)
		{
			String name = header.name.toLowerCase();
			if (name.equals("content-length"))
			{
				// A non-numeric value makes parseInt throw NumberFormatException, which is not
				// caught here.
				contentLength = Integer.parseInt(header.value);
			}
			else if (name.equals("content-type") || name.equals("content-language"))
			{
				// accepted but not evaluated
			}
			else
			{
				throw new HttpResponseException(HttpStatus.SC_NOT_IMPLEMENTED,
						"Header value " + header.name + " not supported.");
			}
		}
		final File target = new File(path);
		HttpResponseException exception = null;
		// Existence is tested before the output stream is opened, because opening it creates the
		// file.
		if (!target.exists())
		{
			exception = new HttpResponseException(HttpStatus.SC_CREATED, "Created new file.");
		}
		else
		{
			exception = new HttpResponseException(HttpStatus.SC_OK, "File updated.");
		}

		BufferedInputStream sourceStream = null;
		BufferedOutputStream targetStream = null;

		try
		{
			sourceStream = new BufferedInputStream(contentInputStream);
			targetStream = new BufferedOutputStream(new FileOutputStream(target));
			int count;
			int totalCount = 0;
			byte[] buffer = new byte[1024 * 4];
			while ((count = sourceStream.read(buffer)) != -1)
			{
				targetStream.write(buffer, 0, count);
				totalCount += count;
			}
			// After a mismatch, for example 1000 bytes read for a content-length of 1200, the
			// written file stays in place.
			if (contentLength != -1 && totalCount != contentLength)
			{
				exception = new HttpResponseException(HttpStatus.SC_PARTIAL_CONTENT,
						"Received content does not match.");
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			exception = new HttpResponseException(HttpStatus.SC_NOT_FOUND, "Could not open file.");
			WebDAVServer.log.warning("GET: remove target on exception " + e.getLocalizedMessage());
			target.delete();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			exception = new HttpResponseException(HttpStatus.SC_INTERNAL_SERVER_ERROR, "Could not read or write file.");
			WebDAVServer.log.warning("GET: remove target on exception " + e.getLocalizedMessage());
			target.delete();
		}
		finally
		{
			if (targetStream != null)
			{
				try
				{
					targetStream.flush();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				try
				{
					targetStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (sourceStream != null)
			{
				try
				{
					sourceStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		if (exception != null)
		{
			throw exception;
		}
	}
}
