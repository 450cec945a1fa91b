/*
 * Serializable pair of a file's URI and URL, written as the URI and URL attributes of a
 * FileUriInfo element.
 */
package com.obtazo.android.neroconnect.services.fileservice;

import com.obtazo.android.serializer.annotation.XmlAttribute;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name = "FileUriInfo", namespace = "urn:android.obtazo.com:xsd")
public class FileUriInfo {
	@XmlAttribute(name="URI")
	public String mURI;
	@XmlAttribute(name="URL")
	public String mURL;
}
