package com.obtazo.android.neroconnect.services.pimservice.contactdefines;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

/**
 * An email address row (CommonDataKinds.Email: data1 address, data2 type, data3 label).
 */
@XmlRootElement(name = "PSEmail", namespace = "urn:android.obtazo.com:xsd")
public class Email extends Entity {
	@XmlElement
	public String sEmailAddr;
	@XmlElement
	public Integer iEmailType;
	@XmlElement
	public String sLabel;
}
