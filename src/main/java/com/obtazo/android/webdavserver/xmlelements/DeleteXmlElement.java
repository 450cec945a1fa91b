/*
 * Models a DAV: element typed as a list of TargetXmlElement children; the list base class receives
 * the pattern "target+".
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.ElementListXmlElement;

import org.apache.http.client.HttpResponseException;

public class DeleteXmlElement extends ElementListXmlElement<TargetXmlElement> {

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(DeleteXmlElement.class);

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * The throws clause lets the base constructor's HttpResponseException reach the caller.
	 */
	public DeleteXmlElement() throws HttpResponseException {
		super("target+");
	}
}
