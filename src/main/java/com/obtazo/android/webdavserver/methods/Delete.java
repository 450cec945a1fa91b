package com.obtazo.android.webdavserver.methods;

import java.io.File;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * DELETE method; delete the specified resource. The children of a non-empty collection are only deleted with an infinity Depth: header.
 *
 */
public class Delete
{
	public static final String INFINITY = "infinity";

	/**
	 * DELETE method - see the WebDAV specification for details
	 * 
	 * @param url the request URI
	 * @param depth the value of the Depth: header
	 * @throws HttpResponseException an exception containing the status code and message as specified by the WebDAV specification
	 */
	public static void httpMethod(String url, String depth) throws HttpResponseException
	{
		File file = new File(url);

		if (null == file || !file.exists())
			throw new HttpResponseException(HttpStatus.SC_NOT_FOUND, "File not found");

		// test if the file's parent exists, and is writeable
		// if not, disallow the the delete: we don't have permission

		File parent = file.getParentFile();

		if (null == parent || !parent.exists())
			throw new HttpResponseException(HttpStatus.SC_NOT_FOUND, "No parent container found.");
		else
		if (!parent.canWrite())
			throw new HttpResponseException(HttpStatus.SC_UNAUTHORIZED, "You don't have permission to write the target.");

		HttpResponseException response = deleteFile(file, depth);

		if (null != response)
			throw response;

		throw new HttpResponseException(HttpStatus.SC_NO_CONTENT, "Standard success response.");
	}

	/**
	 * Delete a file; if infinity depth: parameter is given, this file's childs (if any) will be deleted as well. If the file is a collection with children and no infinity depth is given, 424 is returned; if the collection isn't writeable, 401 is returned.
	 * 
	 * @param file the file to delete
	 * @param depth if equal to "infinity", the file's children (if any) will be deleted as well.
	 * @return null on success, otherwise an exception containing the status code and message
	 */
	static HttpResponseException deleteFile(File file, String depth)
	{
		if (file.isDirectory())
		{
			File[] list = file.listFiles();
			if (list != null && list.length > 0)
			{
				if (!depth.equals(INFINITY))
					return new HttpResponseException(HttpStatus.SC_FAILED_DEPENDENCY, "Directory not empty.: " + file.getAbsolutePath());

				if (!file.canWrite())
					return new HttpResponseException(HttpStatus.SC_UNAUTHORIZED, "Privileges required: " + file.getAbsolutePath());

				for (File child : list)
				{
					HttpResponseException error = deleteFile(child, depth);
					if (null != error)
						return error;
				}
			}
		}
		if (!file.delete())
			return new HttpResponseException(HttpStatus.SC_INTERNAL_SERVER_ERROR, "Could not delete: " + file.getAbsolutePath());

		// No failures or rather, return that the deletion was successful.
		return null;
	}
}
