package com.obtazo.android.webdavserver.xmlelements.basic;

import com.obtazo.android.webdavserver.WebDAVRootXmlElement;
import com.obtazo.android.webdavserver.WebDAVXmlElement;
import com.obtazo.android.webdavserver.WebDAVXmlElements;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * A tag that must hold exactly one child, taken from the types named in the definition; it carries
 * no text of its own.
 */
public abstract class ElementAlternativeXmlElement extends WebDAVRootXmlElement {
	private final Class<?> mElementTypes[];
	
	
	/**
	 * Constructor.
	 *
	 * @param listDefinition The definition of the elements allowed.
	 */
	protected <T extends WebDAVXmlElement>ElementAlternativeXmlElement(final String listDefinition[]) {
		int i;
		
		// Each name is resolved within this tag's own namespace, and the array keeps the
		// definition order.
		mElementTypes = new Class<?>[listDefinition.length];
		i = 0;
		for (String item: listDefinition) {
			Class<WebDAVXmlElement> elem;
			
			elem = WebDAVXmlElements.getClass(getNamespace(), item);
			
			mElementTypes[i++] = elem;
		}
	}
	
	/**
	 * Getter, that returns the first child of a special type.
	 * 
	 * @param classType The class of the searched tag.
	 * 
	 * @return The searched tag, or null if there is none.
	 */
	public <T extends WebDAVXmlElement>WebDAVXmlElement get(Class<T> classType) {
		for (WebDAVXmlElement item: mChilds) {
			// Matching uses exact class equality, so an instance of a subclass of the searched
			// type is not found.
			if (item.getClass().equals(classType))
				return item;
		}
		
		return null;
	}
	
	/**
	 * Adds a tag. Fails if a tag of the same type is already present.
	 * 
	 * @param elem The tag to be added.
	 * @return The object itself.
	 * @throws HttpResponseException if a tag of the same type is already present.
	 */
	public ElementAlternativeXmlElement add(final WebDAVXmlElement elem) throws HttpResponseException {
		// A second child of the same class is refused here; checkValues then requires exactly one
		// child in total.
		if (!supported(elem) || get(elem.getClass()) != null)
			throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "The request could not be understood by the server due to malformed syntax.");
		mChilds.add(elem);
		
		return this;
	}
	
    public boolean supported(final WebDAVXmlElement elem) throws HttpResponseException {
    	// True only if the element's class equals one of the defined types exactly; subclasses do
    	// not count.
    	for (Class<?> type: mElementTypes)
    		if (elem.getClass().equals(type))
    			return true;
    	
    	return false;
    }
	
	/**
	 * Checks that exactly one alternative is present.
	 * 
	 * @throws HttpResponseException if values are not valid.
	 */
	@Override
	public void checkValues() throws HttpResponseException {
		// Zero children, more than one child, or a child of a type the definition does not list
		// fail with 400 Bad Request.
		if (mChilds.size() != 1 || !supported(mChilds.get(0)))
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
