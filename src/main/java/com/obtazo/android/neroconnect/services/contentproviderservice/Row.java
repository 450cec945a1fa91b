/*
 * One table row serialized as a row element: the row id and column level become attributes, and
 * each column value is an Entry written under a values element.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice;

import com.obtazo.android.serializer.annotation.XmlAttribute;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

/**
 * The helper class for returning a full table row.
 */
@XmlRootElement(name = "row", namespace = "urn:android.obtazo.com:xsd")
public class Row {

	@XmlAttribute(name = "rowID")
	public String mRowID;

	@XmlAttribute(name = "columnLevel")
	public int mLevel;

	@XmlElement(name = "values")
	public Entry[] mColumnValues;
};
