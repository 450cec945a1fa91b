/*
 * Models a DAV: element built on the collection base class, which receives a fixed list of six
 * child names that it stores as the element's layout.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.ElementCollectionXmlElement;

public class ActivelockXmlElement extends ElementCollectionXmlElement {

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(ActivelockXmlElement.class);

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return NAME;
	}

	public ActivelockXmlElement() {
		// Lockscope, locktype and depth have no suffix, while owner, timeout and locktoken carry
		// the question-mark suffix that LockinfoXmlElement also uses for owner.
		super(new String[] { "lockscope", "locktype",
				"depth", "owner?",
				"timeout?", "locktoken?" });
	}
}
