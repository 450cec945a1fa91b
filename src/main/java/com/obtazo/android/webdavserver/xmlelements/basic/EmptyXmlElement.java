package com.obtazo.android.webdavserver.xmlelements.basic;

import com.obtazo.android.webdavserver.WebDAVXmlElement;

import java.util.Vector;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * Base for tags that must be empty: any text or child element makes deserialization fail with 400
 * Bad Request.
 */
public abstract class EmptyXmlElement extends WebDAVXmlElement {
	/**
	 * Getter for the children of this tag; an empty tag has none.
	 * 
	 * @return Always null.
	 */
	@Override
	public Vector<WebDAVXmlElement> getChilds() {
		// Returns null rather than an empty vector, so callers must test for null before
		// iterating.
		return null;
	}
	
	
	
	/**
	 * Nothing to check for an empty tag.
	 * 
	 * @throws HttpResponseException if check fails.
	 */
	@Override
	protected void checkValues() throws HttpResponseException {
	}
	
	/**
	 * Getter, for the value of this tag (as string).
	 * 
	 * @return The value of this tag.
	 */
	@Override
	public String getValue() {
		return null;
	}
	
	

	/**
	 * Rejects any text value.
	 * 
	 * @param value The text value of the tag.
	 * @throws HttpResponseException always.
	 */
	@Override
	protected void onFinalizeDeserialize(String value) throws HttpResponseException {
		throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "The request could not be understood by the server due to malformed syntax.");
	}



	/**
	 * Rejects any child elements.
	 * 
	 * @param childs List of all child elements.
	 * @throws HttpResponseException always.
	 */
	@Override
	protected void onFinalizeDeserialize(Vector<WebDAVXmlElement> childs) throws HttpResponseException {
		throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "The request could not be understood by the server due to malformed syntax.");
	}
}
