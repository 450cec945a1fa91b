/*
 * Validates a DAV: element that needs both a src and a dst child. checkValues throws 400 Bad
 * Request "Missing value" when either lookup returns null.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.WebDAVXmlElement;

import java.util.Vector;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public class LinkXmlElement extends WebDAVXmlElement {

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(LinkXmlElement.class);

	/**
	 * checkValues does not consult these public vectors; it looks children up with getChild.
	 */
	public Vector<SrcXmlElement> mSrcs = new Vector<SrcXmlElement>();
	public Vector<DstXmlElement> mDsts = new Vector<DstXmlElement>();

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
		WebDAVXmlElement src = getChild(SrcXmlElement.class);
		WebDAVXmlElement dst = getChild(DstXmlElement.class);
		// Only presence is tested, so this method does not count how many src or dst children
		// exist.
		if (src == null || dst == null) {
			throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST,
					"Missing value");
		}
	}

}
