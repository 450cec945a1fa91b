package com.obtazo.android.neroconnect.services.pimservice.contactdefines;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

/**
 * A phone number row (CommonDataKinds.Phone: data1 number, data2 type, data3 label).
 */
@XmlRootElement(name = "PSPhone", namespace = "urn:android.obtazo.com:xsd")
public class Phone extends Entity {
	@XmlElement
	public String sNumber;
	@XmlElement
	public Integer iType;
	@XmlElement
	public String sLabel;
}
