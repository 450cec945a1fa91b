/*
 * Passes the DAV: namespace and a name derived from this class to AnyXmlElement's constructor,
 * overriding only getNamespace.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.AnyXmlElement;

public class PropXmlElement extends AnyXmlElement {

	public static final String NAMESPACE = "DAV:";

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	public PropXmlElement() {
		super(NAMESPACE, getDefaultName(PropXmlElement.class));
	}
}
