/*
 * Declares an EmptyXmlElement in the DAV: namespace; its name is computed from this class by
 * getDefaultName.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.EmptyXmlElement;

public class OmitXmlElement extends EmptyXmlElement {

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(OmitXmlElement.class);

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return NAME;
	}

}
