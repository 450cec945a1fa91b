package com.obtazo.android.webdavserver.methods;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * The COPY method creates a duplicate of the source resource identified by the Request-URI, in the destination resource identified by the URI in the Destination header.
 *
 */
public class Copy
{
	static final String mName = "COPY";

	/**
	 * COPY method - see the WebDAV specification for details
	 * 
	 * @param url the request URI
	 * @param dest the destination URI
	 * @param overWrite if "T", the destination resource will be overwritten (if it exists)
	 * @param depth if infinite, the copy will copy any children as well (if any exits). if 0, the children (if any) will not be copied
	 * @throws HttpResponseException an exception containing the status code and message as specified by the WebDAV specification
	 */
	public static void httpMethod(String url, String dest, String overWrite, String allowRename, String depth) throws HttpResponseException
	{
		boolean doOverwrite = false;

		if (overWrite == null)
			overWrite = "T";

		if (overWrite.equals("T"))
			doOverwrite	= true;
		else
		if (overWrite.equals("F"))
			doOverwrite	= false;

		boolean infinite = true;

		if (null != depth)
		{
			if ((!depth.equals("")) && (!depth.equals("infinity")))
			{
				if (!depth.equals("0"))
					throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "The request could not be understood by the server due to malformed syntax.");

				infinite = false;
			}
		}

		File sourceFile = new File(url);
		File destinationFile = new File(dest);
		HttpResponseException result = new HttpResponseException(HttpStatus.SC_CREATED, "The resource was successfully copied");
		result = copy(sourceFile, destinationFile, infinite, doOverwrite, result);

		throw result;
	}

	/**
	 * Copy a file or a directory.
	 * 
	 * @param srcFile the data source (which might be a directory)
	 * @param destFile the data destination
	 * @param overwrite if true, the destination resource will be overwritten (if it exists)
	 * @param infinite if infinite, the copy will copy any children as well (if any exits). if 0, the children (if any) will not be copied
	 * @return an exception containing the status code and message as specified by the WebDAV specification
	 * @throws HttpResponseException an exception containing the status code and message as specified by the WebDAV specification
	 */
	public static HttpResponseException copy(File srcFile, File destFile, boolean infinite, boolean overwrite, HttpResponseException result) throws HttpResponseException
	{
		// test the source resource
		if (null == srcFile || !srcFile.exists())
			return new HttpResponseException(HttpStatus.SC_NOT_FOUND, "Source file not found");
		if (!srcFile.canRead())
			return new HttpResponseException(HttpStatus.SC_UNAUTHORIZED, "You don't have permission to read the source file.");

		// test if the destination resource isn't null
		if (null == destFile)
			return new HttpResponseException(HttpStatus.SC_NOT_FOUND, "Destination file not found");
		// test if the parent destination file exists
		File parentDestFile = destFile.getParentFile();
		if (!parentDestFile.exists())
			return new HttpResponseException(HttpStatus.SC_CONFLICT, "A resource cannot be created at the destination URI until one or more intermediate collections are created.");
		if (!parentDestFile.canWrite())
			return new HttpResponseException(HttpStatus.SC_UNAUTHORIZED, "You don't have permission to write the target.");

		if (srcFile.isDirectory())
			return copyDirectory(srcFile, destFile, overwrite, infinite, result);

		// Look for directories.
		if (destFile.exists() && destFile.isDirectory())
		{
			if (!destFile.canWrite())
				return new HttpResponseException(HttpStatus.SC_UNAUTHORIZED, "You don't have permission to write the target.");

			// append file name
			destFile = new File(destFile.getPath() + "/" + srcFile.getName());
		}

		if (destFile.exists())
		{
			if (!overwrite)
				return new HttpResponseException(HttpStatus.SC_PRECONDITION_FAILED, "Either the Overwrite header is \"F\" and the state of the destination resource is not null, or the method was used in a Depth: 0 transaction.");

			// The resource already exists, and is shall be replaced with the source resource
			result = new HttpResponseException(HttpStatus.SC_NO_CONTENT, "The source resource was successfully copied to a pre-existing destination resource.");
		}

		String sourcePath;
		String destPath;

		try
		{
			sourcePath = srcFile.getCanonicalPath();
			destPath = destFile.getCanonicalPath();
		}
		catch (IOException e)
		{
			return new HttpResponseException(HttpStatus.SC_NOT_FOUND, "File not found");
		}

		if (null == sourcePath || null == destPath)
			return new HttpResponseException(HttpStatus.SC_NOT_FOUND, "File not found");

		if (sourcePath.equals(destPath))
			return new HttpResponseException(HttpStatus.SC_FORBIDDEN, "The source URI and the destination URI are the same.");

		return copyFile(srcFile, destFile, overwrite, result);
	}

	public static HttpResponseException copyDirectory(File srcFile, File destFile, boolean overwrite, boolean infinite, HttpResponseException result) throws HttpResponseException
	{
		if (srcFile.isDirectory())
		{
			if (isInside(srcFile, destFile))
				return new HttpResponseException(HttpStatus.SC_FORBIDDEN, "The destination URI lies inside the source collection.");

			if (destFile.exists() && destFile.isDirectory())
				result = new HttpResponseException(HttpStatus.SC_NO_CONTENT, "The source resource was successfully copied to a pre-existing destination resource.");
			else if (!destFile.mkdir())
				return new HttpResponseException(HttpStatus.SC_INTERNAL_SERVER_ERROR, "The collection could not be created.");

			if (infinite)
			{
				for(File currentChild : srcFile.listFiles())
				{
					String filename = currentChild.getName();
					File currentDestFile = new File(destFile.getAbsolutePath() + "/" + filename);

					HttpResponseException copyResult = copy(currentChild, currentDestFile, infinite, overwrite, result);
					if (copyResult.getStatusCode() != result.getStatusCode())
						result = copyResult;
				}
			}
		}

		return result;
	}

	private static boolean isInside(File dir, File file)
	{
		try
		{
			return Bmove.isWithin(dir, file);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public static HttpResponseException copyFile(File srcFile, File destFile, boolean overwrite, HttpResponseException result) throws HttpResponseException
	{
		// test the source resource
		if (null == srcFile || !srcFile.exists())
			return new HttpResponseException(HttpStatus.SC_NOT_FOUND, "Source file not found");

		// test if the destination resource isn't null
		if (null == destFile)
			return new HttpResponseException(HttpStatus.SC_NOT_FOUND, "Destination file not found");

		if (!srcFile.canRead())
			return new HttpResponseException(HttpStatus.SC_UNAUTHORIZED, "You don't have permission to read the source file.");

		if (destFile.exists())
		{
			if (!overwrite)
				return new HttpResponseException(HttpStatus.SC_PRECONDITION_FAILED, "Either the Overwrite header is \"F\" and the state of the destination resource is not null, or the method was used in a Depth: 0 transaction.");

			// The resource already exists, and is shall be replaced with the source resource
			result = new HttpResponseException(HttpStatus.SC_NO_CONTENT, "The source resource was successfully copied to a pre-existing destination resource.");
		}

		String sourcePath;
		String destPath;

		try
		{
			sourcePath = srcFile.getCanonicalPath();
			destPath = destFile.getCanonicalPath();
		}
		catch (IOException e)
		{
			return new HttpResponseException(HttpStatus.SC_NOT_FOUND, "File not found");
		}

		if (null == sourcePath || null == destPath)
			return new HttpResponseException(HttpStatus.SC_NOT_FOUND, "File not found");

		if (sourcePath.equals(destPath))
			return new HttpResponseException(HttpStatus.SC_FORBIDDEN, "The source URI and the destination URI are the same.");

		// perform the copy
		BufferedInputStream is = null;
		BufferedOutputStream os = null;

		try
		{
			is = new BufferedInputStream(new FileInputStream(srcFile));
			os = new BufferedOutputStream(new FileOutputStream(destFile));
		}
		catch (FileNotFoundException e)
		{
			if (is != null)
				try { is.close(); } catch (IOException ex) { }
			throw new HttpResponseException(HttpStatus.SC_NOT_FOUND, "File not found.");
		}

		byte[] buf = new byte[4096];
		int numRead = 0;

		try
		{
			while ((numRead = is.read(buf)) != -1)
				os.write(buf, 0, numRead);
			os.flush();
		}
		catch (IOException e)
		{
			throw new HttpResponseException(HttpStatus.SC_INTERNAL_SERVER_ERROR, "Failed to copy data.");
		}
		finally
		{
			// release the file handles; close errors are ignored
			try { is.close(); } catch (IOException e) { }
			try { os.close(); } catch (IOException e) { }
		}

		return result;
	}
}
