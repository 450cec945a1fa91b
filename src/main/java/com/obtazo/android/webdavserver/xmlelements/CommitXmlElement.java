/*
 * Declares an EmptyXmlElement in the DAV: namespace; its name is computed once from this class by
 * getDefaultName and returned by getName.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.EmptyXmlElement;

public class CommitXmlElement extends EmptyXmlElement {

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(CommitXmlElement.class);

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return NAME;
	}

}
