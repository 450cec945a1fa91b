package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.PcdataXmlElement;

public class DestXmlElement extends PcdataXmlElement {

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(DestXmlElement.class);

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * Public, so a request body can hold it; null gives no valid-value list.
	 */
	public DestXmlElement() {
		super(null);
	}

}
