package com.obtazo.android.neroconnect.services.pimservice.contactdefines;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

/**
 * A relation row (CommonDataKinds.Relation: data1 name, data2 type, data3 label).
 */
@XmlRootElement(name = "PSRelation", namespace = "urn:android.obtazo.com:xsd")
public class Relation extends Entity {
	@XmlElement
	public String sName;
	@XmlElement
	public Integer iType;
	@XmlElement
	public String sLabel;
}
