/*
 * Models a DAV: element whose collection base class receives lockscope, locktype and owner?, the
 * same suffix style ActivelockXmlElement uses for its later entries.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.ElementCollectionXmlElement;

public class LockinfoXmlElement extends ElementCollectionXmlElement {

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(LockinfoXmlElement.class);

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return NAME;
	}

	public LockinfoXmlElement() {
		super(new String[] { "lockscope", "locktype", "owner?" });
	}
}
