package com.obtazo.android.webdavserver.xmlelements.basic;

import com.obtazo.android.webdavserver.WebDAVXmlElement;

/**
 * Generic tag whose namespace and name come from the caller rather than from the class itself.
 */
public class UnspecifiedXmlElement extends WebDAVXmlElement {
	protected final String mNamespace;
	protected final String mName;
	
	

	/**
	 * Constructor for value holders.
	 *
	 * @param namespace The namespace of the tag.
	 * @param name The name of the tag.
	 */
	public UnspecifiedXmlElement(final String namespace, final String name) {
		mNamespace = namespace;
		mName = name;
		
		mValue = null;
	}
	
	/**
	 * Constructor for values when creating.
	 *
	 * @param namespace The namespace of the tag.
	 * @param name The name of the tag.
	 * @param value The value of the tag.
	 */
	public UnspecifiedXmlElement(final String namespace, final String name, String value) {
		mNamespace = namespace;
		mName = name;
		mValue = value;
	}
	
	
	
	@Override
	public String getNamespace() {
		return mNamespace;
	}
	
	@Override
	public String getName() {
		return mName;
	}



	/**
	 * No constraints apply, so any value and any children are accepted.
	 */
	@Override
	public void checkValues() {
	}
}
