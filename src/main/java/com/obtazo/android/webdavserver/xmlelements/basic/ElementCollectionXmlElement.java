package com.obtazo.android.webdavserver.xmlelements.basic;

import com.obtazo.android.webdavserver.WebDAVRootXmlElement;
import com.obtazo.android.webdavserver.WebDAVXmlElement;
import com.obtazo.android.webdavserver.WebDAVXmlElements;

import java.util.Vector;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * A tag holding at most one child of each defined type; types named without a trailing '?' must be
 * present.
 */
public abstract class ElementCollectionXmlElement extends WebDAVRootXmlElement {
	private final Class<?> mElementTypes[];
	private final Class<?> mRequiredTypes[];
	
	
	/**
	 * Constructor.
	 *
	 * @param listDefinition The definition of the elements allowed; a trailing '?' marks an optional element.
	 */
	protected <T extends WebDAVXmlElement>ElementCollectionXmlElement(final String listDefinition[]) {
		int i;
		Vector<Class<?>> requiredTypes;
		
		mElementTypes = new Class<?>[listDefinition.length];
		i = 0;
		requiredTypes = new Vector<Class<?>>();
		// For example, the definition {"a", "b?"} allows both a and b, but only a is required.
		for (String item_: listDefinition) {
			String item;
			Class<WebDAVXmlElement> elem;
			
			if (item_.endsWith("?")) {
				// The '?' is stripped before the lookup, so only the bare name is resolved.
				item = item_.substring(0, item_.length() - 1);
				
				elem = WebDAVXmlElements.getClass(getNamespace(), item);
				
				mElementTypes[i++] = elem;
			} else {
				item = item_;
				
				elem = WebDAVXmlElements.getClass(getNamespace(), item);
				
				mElementTypes[i++] = elem;
				
				requiredTypes.add(elem);
			}
		}
		
		// Required types keep their definition order; if every entry was optional the array is
		// empty and checkValues always passes.
		mRequiredTypes = new Class<?>[requiredTypes.size()];
		requiredTypes.toArray(mRequiredTypes);
	}
	
	/**
	 * Getter, that returns the first child of a special type.
	 * 
	 * @param classType The class of the searched tag.
	 * 
	 * @return The searched tag, or null if there is none.
	 */
	public WebDAVXmlElement get(Class<?> classType) {
		for (WebDAVXmlElement item: mChilds) {
			if (item.getClass().equals(classType))
				return item;
		}
		
		return null;
	}
	
	/**
	 * Adds a tag. Checks if tag is supported and not already present.
	 * 
	 * @param elem The tag to be added.
	 * @return The object itself.
	 * @throws HttpResponseException if tag is not supported or already present.
	 */
	public ElementCollectionXmlElement add(final WebDAVXmlElement elem) throws HttpResponseException {
		// Unsupported types are rejected before the duplicate check, so they get the message
		// naming both classes.
		if (!supported(elem))
			throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "Element " + elem.getClass().getSimpleName() + " not supported in " + this.getClass().getSimpleName());
		if (get(elem.getClass()) != null)
			throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "The request could not be understood by the server due to malformed syntax.");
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
	 * Checks that all required elements are present.
	 * 
	 * @throws HttpResponseException if values are not valid.
	 */
	@Override
	public void checkValues() throws HttpResponseException {
		// Only required types are checked here; optional ones may be missing, and duplicates were
		// already refused in add.
		for (Class<?> type: mRequiredTypes)
			if (get(type) == null)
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
