package com.obtazo.android.neroconnect.services.contentproviderservice;

import com.obtazo.android.serializer.annotation.XmlAttribute;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

/**
 * The helper class for returning a result of an update operation.
 */
@XmlRootElement(name = "UpdateResult", namespace = "urn:android.obtazo.com:xsd")
public class UpdateResult {

	/**
	 * The affected row ids are written as the rowIDs element.
	 */
	@XmlElement(name = "rowIDs")
	public String[] mRowIDs;

	/**
	 * The error text is written as the error attribute.
	 */
	@XmlAttribute(name = "error")
	public String mError;
}
