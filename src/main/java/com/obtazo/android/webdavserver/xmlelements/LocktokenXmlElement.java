/*
 * Models a DAV: element typed as a list of HrefXmlElement children; the list base class receives
 * the pattern "href+".
 */
package com.obtazo.android.webdavserver.xmlelements;

import com.obtazo.android.webdavserver.xmlelements.basic.ElementListXmlElement;

import org.apache.http.client.HttpResponseException;

public class LocktokenXmlElement extends ElementListXmlElement<HrefXmlElement> {

	public static final String NAMESPACE = "DAV:";
	public static final String NAME = getDefaultName(LocktokenXmlElement.class);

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
	public LocktokenXmlElement() throws HttpResponseException {
		super("href+");
	}
}
