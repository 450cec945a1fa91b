/*
 * Models a DAV: element whose collection base class receives the child names lockscope and
 * locktype; SupportedlockXmlElement lists it with "lockentry*".
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.ElementCollectionXmlElement;

public class LockentryXmlElement extends ElementCollectionXmlElement {

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(LockentryXmlElement.class);

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return NAME;
	}

	public LockentryXmlElement() {
		super(new String[] { "lockscope", "locktype" });
	}
}
