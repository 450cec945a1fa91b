package com.obtazo.android.neroconnect.services.pimservice.contactdefines;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

/**
 * A postal address row (CommonDataKinds.StructuredPostal: data1 formatted address, data2 type, data3 label, data4..data10).
 */
@XmlRootElement(name = "PSStructuredPostal", namespace = "urn:android.obtazo.com:xsd")
public class StructuredPostal extends Entity {
	@XmlElement
	public String sFormattedAddress;
	@XmlElement
	public Integer iType;
	@XmlElement
	public String sLabel;
	@XmlElement
	public String sStreet;
	@XmlElement
	public String sPoBox;
	@XmlElement
	public String sNeighborhood;
	@XmlElement
	public String sCity;
	@XmlElement
	public String sRegion;
	@XmlElement
	public String sPostCode;
	@XmlElement
	public String sCountry;
}
