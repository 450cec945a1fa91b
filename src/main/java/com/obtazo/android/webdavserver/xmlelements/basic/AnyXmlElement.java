package com.obtazo.android.webdavserver.xmlelements.basic;

/**
 * Abstract base for tags whose namespace and name are set per instance.
 */
public abstract class AnyXmlElement extends UnspecifiedXmlElement {


	
	/**
	 * Constructor.
	 *
	 * @param namespace The namespace of the tag.
	 * @param name The name of the tag.
	 */
	public AnyXmlElement(final String namespace, final String name) {
		super(namespace, name);
	}
}
