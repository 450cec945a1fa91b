/*
 * Validates a DAV: root request element. checkValues throws 400 Bad Request when no target child
 * exists or when more than one propertybehaviour child exists.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.WebDAVRootXmlElement;

import java.util.Vector;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public class MoveXmlElement extends WebDAVRootXmlElement {

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(MoveXmlElement.class);

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected void checkValues() throws HttpResponseException {
		TargetXmlElement target = getChild(TargetXmlElement.class);
		Vector<PropertybehaviourXmlElement> pb = getChilds(PropertybehaviourXmlElement.class);
		// Target presence is tested with getChild, so a null result is what fails.
		if (target == null) {
			throw new HttpResponseException(
					HttpStatus.SC_BAD_REQUEST, "Missing value");
		}
		// A null result from getChilds counts as none; two propertybehaviour children fail with
		// "Unexpected value", where CopyXmlElement reports "Duplicate value."
		if (pb != null && pb.size() > 1) {
			throw new HttpResponseException(
					HttpStatus.SC_BAD_REQUEST, "Unexpected value");
		}
	}

}
