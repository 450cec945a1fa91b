/*
 * Models a DAV: element with two alternatives, omit and keepalive; CopyXmlElement and
 * MoveXmlElement each reject a body holding more than one of it.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.ElementAlternativeXmlElement;

public class PropertybehaviourXmlElement extends ElementAlternativeXmlElement {

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(PropertybehaviourXmlElement.class);

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return NAME;
	}

	public PropertybehaviourXmlElement() {
		super(new String[] { "omit", "keepalive" });
	}

}
