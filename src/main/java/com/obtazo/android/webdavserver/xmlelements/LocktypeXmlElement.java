/*
 * Models a DAV: element whose alternative base class receives two names, write and transaction,
 * which are the choices for this element's content.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.ElementAlternativeXmlElement;

public class LocktypeXmlElement extends ElementAlternativeXmlElement {

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(LocktypeXmlElement.class);

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return NAME;
	}

	public LocktypeXmlElement() {
		super(new String[] { "write", "transaction" });
	}
}
