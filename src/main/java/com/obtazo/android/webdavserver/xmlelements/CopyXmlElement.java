/*
 * Validates a DAV: root request element: checkValues throws HttpResponseException with status 400
 * Bad Request when the children break the rules counted below.
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.WebDAVRootXmlElement;

import java.util.Vector;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

public class CopyXmlElement extends WebDAVRootXmlElement {

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(CopyXmlElement.class);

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
		Vector<PropertybehaviourXmlElement> mPropertybehaviours = getChilds(PropertybehaviourXmlElement.class);
		// A null result from getChilds counts as no children, so zero or one propertybehaviour
		// passes and two fail with "Duplicate value."
		if (mPropertybehaviours != null && mPropertybehaviours.size() > 1) {
			throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST,
					"Duplicate value.");
		}
		Vector<TargetXmlElement> mTargets = getChilds(TargetXmlElement.class);
		// At least one target is required; null or an empty vector fails, while two targets pass
		// because only a count below one is rejected.
		if (mTargets == null || mTargets.size() < 1) {
			throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST,
					"Missing value.");
		}
	}
}
