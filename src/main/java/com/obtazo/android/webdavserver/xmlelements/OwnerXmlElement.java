/*
 * Passes the DAV: namespace and a name derived from this class to AnyXmlElement's constructor;
 * only getNamespace is overridden here.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.AnyXmlElement;

public class OwnerXmlElement extends AnyXmlElement {

	public static final String NAMESPACE = "DAV:";

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	public OwnerXmlElement() {
		super(NAMESPACE, getDefaultName(OwnerXmlElement.class));
	}

}
