/*
 * Models a DAV: element whose alternative base class receives three names, exclusive, shared and
 * local, which are the choices for this element's content.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.ElementAlternativeXmlElement;

public class LockscopeXmlElement extends ElementAlternativeXmlElement {

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(LockscopeXmlElement.class);

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return NAME;
	}

	public LockscopeXmlElement() {
		super(new String[] { "exclusive", "shared",
				"local" });
	}

}
