/*
 * Models a DAV: text element built with null; it is the child type of LocktokenXmlElement and the
 * child that KeepaliveXmlElement looks up.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.PcdataXmlElement;

public class HrefXmlElement extends PcdataXmlElement {

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(HrefXmlElement.class);

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return NAME;
	}

	public HrefXmlElement() {
		super(null);
	}
}
