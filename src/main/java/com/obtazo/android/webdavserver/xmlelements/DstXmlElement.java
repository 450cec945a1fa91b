/*
 * Models the DAV: text element that LinkXmlElement requires as its dst child next to src; the name
 * is computed once from this class.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.PcdataXmlElement;

public class DstXmlElement extends PcdataXmlElement {

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(DstXmlElement.class);

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * Null gives no valid-value list, unlike depth.
	 */
	public DstXmlElement() {
		super(null);
	}

}
