/*
 * Validates the DAV: multistatus root element. checkValues requires at least one response child
 * and allows at most one responsedescription child, and throws 400 Bad Request otherwise.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.serializer.annotation.XmlRootElement;
import com.obtazo.android.webdavserver.WebDAVRootXmlElement;

import java.util.Vector;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * Serializer annotation that marks this class as a root element named multistatus.
 */
@XmlRootElement(name = "multistatus", namespace = "DAV")
public class MultistatusXmlElement extends WebDAVRootXmlElement {

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(MultistatusXmlElement.class);

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected void checkValues() throws HttpResponseException {
		Vector<ResponseXmlElement> resp = getChilds(ResponseXmlElement.class);
		Vector<ResponsedescriptionXmlElement> respdesc = getChilds(ResponsedescriptionXmlElement.class);
		// An empty vector is treated the same as null, so a multistatus without any response fails
		// with "Missing value".
		if (resp == null || resp.size() == 0) {
			throw new HttpResponseException(
					HttpStatus.SC_BAD_REQUEST, "Missing value");
		}
		// Zero or one responsedescription passes; two fail with "Unexpected value".
		if (respdesc != null && respdesc.size() > 1) {
			throw new HttpResponseException(
					HttpStatus.SC_BAD_REQUEST, "Unexpected value");
		}
	}
}
