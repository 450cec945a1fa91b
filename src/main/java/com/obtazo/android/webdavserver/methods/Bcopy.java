package com.obtazo.android.webdavserver.methods;

import com.obtazo.android.webdavserver.xmlelements.CopyXmlElement;
import com.obtazo.android.webdavserver.xmlelements.DestXmlElement;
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
 * The COPY method creates a duplicate of the source resource identified by the Request-URI, in the destination resource identified by the URI in the Destination header.
 *
 */
public class Bcopy
{
	/**
	 * COPY method - see the WebDAV specification for details
	 * 
	 * @param request the COPY method request
	 * @param url the request URI
	 * @param dest the destination URI
	 * @param overwrite if "T", the destination resource will be overwritten (if it exists)
	 * @param depth if infinite, the copy will copy any children as well (if any exits). if 0, the children (if any) will not be copied
	 * @return a multistatus response listing the resources that were not copied with the default result
	 * @throws HttpResponseException an exception containing the status code and message as specified by the WebDAV specification
	 */
	public static MultistatusXmlElement httpMethod(CopyXmlElement request, String url, String dest, String overwrite, String allowRename, String depth) throws HttpResponseException
	{
		boolean doOverwrite = false;

		if (overwrite == null)
			throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "The request could not be understood by the server due to malformed syntax.");

		if (overwrite.equals("T"))
			doOverwrite	= true;
		else
		if (overwrite.equals("F"))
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

		// Check destination parent
		File destParent = new File(dest);

		if (null == destParent || !destParent.exists())
			throw new HttpResponseException(HttpStatus.SC_CONFLICT, "A resource cannot be created at the destination URI until one or more intermediate collections are created.");

		if (!destParent.canWrite())
			throw new HttpResponseException(HttpStatus.SC_UNAUTHORIZED, "You don't have permission to write the target.");

		HttpResponseException httpResponse = new HttpResponseException(HttpStatus.SC_CREATED, "The resource was successfully copied");
		MultistatusXmlElement multistatus = new MultistatusXmlElement();

		Vector<TargetXmlElement> targets = request.getChilds(TargetXmlElement.class);

		for(TargetXmlElement target : targets)
		{
			Vector<HrefXmlElement> hrefElements = target.getChilds(HrefXmlElement.class);
			Vector<DestXmlElement> destElements = target.getChilds(DestXmlElement.class);

			if (null == hrefElements || hrefElements.size() <= 0)
				continue;

			if (null != destElements && destElements.size() == 0)
				destElements = null;

			else if (hrefElements.size() != destElements.size())
				throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "The request could not be understood by the server due to malformed syntax.");

			int count = hrefElements.size();

			for(int i = 0; i < count; i++)
			{
				String original	= hrefElements.get(i).getValue();
				String fileUrl;

				if (destElements != null)
					fileUrl	= destElements.get(i).getValue();
				else
					fileUrl = null;

				File originalFile = new File(original);
				if (fileUrl == null)
					fileUrl = destParent.getAbsolutePath() + "/" + originalFile.getName();

				File destinationFile = new File(fileUrl);

				HrefXmlElement responseHref = new HrefXmlElement();
				responseHref.set(original);
				LocationXmlElement responseLocation = new LocationXmlElement();

				HttpResponseException single;
				try
				{
					responseLocation.set(destinationFile.getCanonicalPath());

					if (!Bmove.isWithin(new File(url), originalFile) || !Bmove.isWithin(destParent, destinationFile))
						single = new HttpResponseException(HttpStatus.SC_FORBIDDEN, "The resource is outside the request collection.");
					else
						single = Copy.copy(originalFile, destinationFile, infinite, doOverwrite, httpResponse);
				}
				catch (IOException e)
				{
					single = new HttpResponseException(HttpStatus.SC_NOT_FOUND, "Destination file not found");
				}

				if (httpResponse.getStatusCode() != single.getStatusCode())
				{
					StatusXmlElement responseStatus = new StatusXmlElement("HTTP/1.1 "+single.getStatusCode()+" "+single.getMessage());
					ResponseXmlElement singleResponse = new ResponseXmlElement();
					singleResponse.addChild(responseHref);
					singleResponse.addChild(responseLocation);
					singleResponse.addChild(responseStatus);

					multistatus.addChild(singleResponse);
				}
			}
		}

		if (multistatus.getChilds().size() == 0)
			throw httpResponse;

		return multistatus;
	}
}
