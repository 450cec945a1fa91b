/*
 * Models a DAV: text element built with null, so its base class receives no allowed-value list;
 * namespace and name are static constants.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.PcdataXmlElement;

public class LocationXmlElement extends PcdataXmlElement {

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(LocationXmlElement.class);

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return NAME;
	}

	public LocationXmlElement() {
		super(null);
	}

}
