package com.obtazo.android.webdavserver.xmlelements.basic;

import com.obtazo.android.webdavserver.WebDAVXmlElement;

import java.util.Vector;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * Base for text-only tags whose value may be restricted to a fixed list; any child element is
 * rejected.
 */
public abstract class PcdataXmlElement extends WebDAVXmlElement {
	private final String mValidValues[];
	
	
	
	protected PcdataXmlElement(final String validValues[]) {
		// The array is kept as given: null accepts any value, and a null entry accepts a null
		// value.
		mValidValues = validValues;
	}
	
	
	
	/**
	 * Set value of tag. Checks if value is valid.
	 * 
	 * @param value The value of this element.
	 * @return The element itself.
	 * @throws HttpResponseException if value is invalid.
	 */
	public PcdataXmlElement set(String value) throws HttpResponseException {
		if (!isValidValue(value))
			throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "The request could not be understood by the server due to malformed syntax.");
		
		mValue = value;
		
		return this;
	}
	
	/**
	 * Checks if value is in list of valid values.
	 * 
	 * @return True on success.
	 */
	private boolean isValidValue(String value) {
		if (mValidValues != null) {
			for (String validValue: mValidValues) {
				// A null entry matches only a null value; equals covers a null value against a
				// non-null entry.
				if (((validValue == null) && (value == null)) || ((validValue != null) && (validValue.equals(value)))) {
					return true;
				}
			}
			
			return false;
		}
		
		// No values specified... all allowed...
		return true;
	}
	
	/**
	 * Getter for the children of this tag; a text tag has none.
	 * 
	 * @return Always null.
	 */
	@Override
	public Vector<WebDAVXmlElement> getChilds() {
		return null;
	}
	
	
	
	/**
	 * Checks that the value is valid and that there are no children.
	 * 
	 * @throws HttpResponseException if check fails.
	 */
	@Override
	protected void checkValues() throws HttpResponseException {
		// Repeats the value check from set, this time on the stored value at validation time.
		if (!isValidValue(mValue))
			throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "The request could not be understood by the server due to malformed syntax.");
		
		// mChilds may be null; a null or empty vector both pass.
		if ((mChilds != null) && (mChilds.size() > 0))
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
