package com.obtazo.android.webdavserver.methods;

import com.obtazo.android.webdavserver.xmlelements.DeleteXmlElement;
import com.obtazo.android.webdavserver.xmlelements.HrefXmlElement;
import com.obtazo.android.webdavserver.xmlelements.LocationXmlElement;
import com.obtazo.android.webdavserver.xmlelements.MultistatusXmlElement;
import com.obtazo.android.webdavserver.xmlelements.ResponseXmlElement;
import com.obtazo.android.webdavserver.xmlelements.StatusXmlElement;
import com.obtazo.android.webdavserver.xmlelements.TargetXmlElement;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * DELETE method for several resources; deletes each resource listed in the request, relative to the request URI.
 *
 */
public class Bdelete
{
	/**
	 * DELETE method - see the WebDAV specification for details
	 * 
	 * @param request the DELETE method request
	 * @param url the request URI
	 * @param depth the value of the Depth: header
	 * @return a multistatus response listing the resources that could not be deleted
	 * @throws HttpResponseException an exception containing the status code and message as specified by the WebDAV specification
	 */
	public static MultistatusXmlElement httpMethod(DeleteXmlElement request, String url, String depth) throws HttpResponseException
	{
		// Check parent
		File parent = new File(url);

		if (null == parent || !parent.exists())
			throw new HttpResponseException(HttpStatus.SC_CONFLICT, "A resource cannot be created at the destination URI until one or more intermediate collections are created.");

		if (!parent.canWrite())
			throw new HttpResponseException(HttpStatus.SC_UNAUTHORIZED, "You don't have permission to write the target.");

		HttpResponseException httpResponse = new HttpResponseException(HttpStatus.SC_NO_CONTENT, "Standard success response.");
		MultistatusXmlElement multistatus = new MultistatusXmlElement();

		Vector<TargetXmlElement> targets = request.getChilds(TargetXmlElement.class);

		for(TargetXmlElement target : targets)
		{
			Vector<HrefXmlElement> hrefs = target.getChilds(HrefXmlElement.class);

			for (HrefXmlElement href : hrefs)
			{
				HrefXmlElement responseHref = new HrefXmlElement();
				String name = href.getValue();
				responseHref.set(name);
				LocationXmlElement responseLocation = new LocationXmlElement();
				try
				{
					File file = new File(parent.getAbsolutePath() + name);
					String canonicalPath = file.getCanonicalPath();
					responseLocation.set(canonicalPath);

					HttpResponseException fileResponse;

					if (!isWithin(parent, canonicalPath))
					{
						fileResponse = new HttpResponseException(HttpStatus.SC_FORBIDDEN, "The resource is outside of the request URI.");
					}
					else
					{
						if (!file.exists())
							continue;

						fileResponse = Delete.deleteFile(file, depth);

						// Null means it succeeded.
						if (null == fileResponse)
							continue;
					}

					StatusXmlElement responseStatus = new StatusXmlElement("HTTP/1.1 "+fileResponse.getStatusCode()+" "+fileResponse.getMessage());
					ResponseXmlElement singleResponse = new ResponseXmlElement();
					singleResponse.addChild(responseHref);
					singleResponse.addChild(responseLocation);
					singleResponse.addChild(responseStatus);

					multistatus.addChild(singleResponse);
				}
				catch (IOException e)
				{
					throw new HttpResponseException(HttpStatus.SC_INTERNAL_SERVER_ERROR, "Failed to handle the file.");
				}
			}
		}

		// No errors were recorded, so return 204.
		if (multistatus.getChilds().size() == 0)
			throw httpResponse;

		return multistatus;
	}

	private static boolean isWithin(File base, String canonicalPath) throws IOException
	{
		String basePath = base.getCanonicalPath();
		if (canonicalPath.equals(basePath))
			return true;
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return canonicalPath.startsWith(basePath);
	}
}
