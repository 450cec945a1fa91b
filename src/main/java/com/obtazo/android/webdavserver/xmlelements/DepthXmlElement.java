/*
 * Models a DAV: text element whose base class receives a fixed array of allowed depth values
 * instead of null.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.PcdataXmlElement;

public class DepthXmlElement extends PcdataXmlElement {

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(DepthXmlElement.class);
	/**
	 * Five accepted strings: "0", "1" and "infinity", plus the ",noroot" variants of "1" and
	 * "infinity".
	 */
	private static final String[] VALIDVALUES = { "0", "1", "1,noroot",
	  	"infinity", "infinity,noroot" };

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return NAME;
	}

	public DepthXmlElement() {
		super(VALIDVALUES);
	}

}
