package com.obtazo.android.neroconnect.services.pimservice.contactdefines;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

/**
 * The name row (CommonDataKinds.StructuredName: data1 display name, data2..data9 name parts).
 */
@XmlRootElement(name = "PSStructuredName", namespace = "urn:android.obtazo.com:xsd")
public class StructuredName extends Entity {
	@XmlElement
	public String sDisplayName;
	@XmlElement
	public String sGivenName;
	@XmlElement
	public String sFamilyName;
	@XmlElement
	public String sPrefix;
	@XmlElement
	public String sMiddleName;
	@XmlElement
	public String sSuffix;
	@XmlElement
	public String sPhoneticGivenName;
	@XmlElement
	public String sPhoneticMiddleName;
	@XmlElement
	public String sPhoneticFamilyName;
}
