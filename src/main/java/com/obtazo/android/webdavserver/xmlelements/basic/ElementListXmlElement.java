package com.obtazo.android.webdavserver.xmlelements.basic;

import com.obtazo.android.webdavserver.WebDAVRootXmlElement;
import com.obtazo.android.webdavserver.WebDAVXmlElement;
import com.obtazo.android.webdavserver.WebDAVXmlElements;

import java.util.Vector;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * A tag holding any number of children of a single type; unlike the other containers it allows
 * duplicates.
 */
public abstract class ElementListXmlElement<T extends WebDAVXmlElement> extends WebDAVRootXmlElement {
	private final Class<?> mElementTypes[];
	private final int mMinimumCount;
	
	
	/**
	 * Constructor.
	 *
	 * @param listDefinition The element allowed, followed by '*' (any count) or '+' (at least one).
	 * @throws HttpResponseException if the definition has neither suffix.
	 */
	protected ElementListXmlElement(String listDefinition) throws HttpResponseException {
		String item;
		Class<WebDAVXmlElement> elem;
		
		// A definition ending in neither '*' nor '+' is rejected when the object is built.
		if (!(listDefinition.endsWith("*") || listDefinition.endsWith("+")))
			throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "The request could not be understood by the server due to malformed syntax.");
	
		// '+' requires at least one child, while '*' allows none.
		if (listDefinition.endsWith("+"))
			mMinimumCount = 1;
		else
			mMinimumCount = 0;
		
		// Drops the one-character suffix, so "x+" resolves the name "x".
		item = listDefinition.substring(0, listDefinition.length() - 1);
		
		elem = WebDAVXmlElements.getClass(getNamespace(), item);
		mElementTypes = new Class<?>[1];
		mElementTypes[0] = elem;
	}
	
	/**
	 * Getter, that returns all child elements.
	 * 
	 * @param dummy Unused.
	 * 
	 * @return The list of child tags.
	 */
	public Vector<WebDAVXmlElement> get(int dummy) {
		// Returns the child vector itself, so entries added through it skip the type check in add.
		return mChilds;
	}
	
	/**
	 * Adds a tag. Checks if tag is supported.
	 * 
	 * @param elem The tag to be added.
	 * @return The object itself.
	 * @throws HttpResponseException if tag is not supported.
	 */
	public ElementListXmlElement<T> add(final WebDAVXmlElement elem) throws HttpResponseException {
		if (!supported(elem))
			throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "The request could not be understood by the server due to malformed syntax.");
		// No duplicate check is made; repeated children of the same type are kept.
		mChilds.add(elem);
		
		return this;
	}
	
    public boolean supported(final WebDAVXmlElement elem) throws HttpResponseException {
    	for (Class<?> type: mElementTypes)
    		if (elem.getClass().equals(type))
    			return true;
    	
    	return false;
    }
	
	/**
	 * Checks that the minimum number of elements is present.
	 * 
	 * @throws HttpResponseException if values are not valid.
	 */
	@Override
	public void checkValues() throws HttpResponseException {
		// With '*' the minimum is 0, so this check never fails.
		if (mChilds.size() < mMinimumCount)
			throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "The request could not be understood by the server due to malformed syntax.");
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
	 * Rejects text content; this tag only holds child elements.
	 * 
	 * @param value The text value of the tag.
	 * @throws HttpResponseException always.
	 */
	@Override
	protected void onFinalizeDeserialize(String value) throws HttpResponseException {
		throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "The request could not be understood by the server due to malformed syntax.");
	}
}
