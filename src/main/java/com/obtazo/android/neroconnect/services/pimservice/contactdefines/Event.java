package com.obtazo.android.neroconnect.services.pimservice.contactdefines;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

/**
 * An event row (CommonDataKinds.Event: data1 start date, data2 type, data3 label).
 */
@XmlRootElement(name = "PSEvent", namespace = "urn:android.obtazo.com:xsd")
public class Event extends Entity {
	@XmlElement
	public String sStartDate;
	@XmlElement
	public Integer iType;
	@XmlElement
	public String sLabel;
}
