/*
 * Validates a DAV: element that must contain exactly one of two things: an href child, or the text
 * value "*". checkValues throws 400 Bad Request for every other combination.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.WebDAVXmlElement;

import java.util.Vector;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public class KeepaliveXmlElement extends WebDAVXmlElement {

	/**
	 * The only text value accepted when no href child is present.
	 */
	private static final String MATCH_ANY = "*";

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(KeepaliveXmlElement.class);

	/**
	 * checkValues does not read this public vector; it finds the href through getChild.
	 */
	public Vector<HrefXmlElement> mHrefs = new Vector<HrefXmlElement>();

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
		WebDAVXmlElement href = getChild(HrefXmlElement.class);
		// Both an href and text present, for example an href plus "*", is rejected as "Unexpected
		// value."
		if (href != null && mValue != null) {
			throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST,
					"Unexpected value.");
		}
		// Neither present, with no href and null text, is rejected as "Missing value".
		if (href == null && mValue == null) {
			throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST,
					"Missing value");
		}
		// Text other than "*", for example "all", is rejected. This check runs only after the href
		// checks, so here an href is absent.
		if (mValue != null && !mValue.equals(MATCH_ANY)) {
			throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST,
					"Unexpected value.");
		}
	}
}
