package com.obtazo.android.neroconnect.services.pimservice.contactdefines;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

/**
 * An organization row (CommonDataKinds.Organization: data1 company, data2 type, data3 label, data4..data9).
 */
@XmlRootElement(name = "PSOrganization", namespace = "urn:android.obtazo.com:xsd")
public class Organization extends Entity {
	@XmlElement
	public String sCompany;
	@XmlElement
	public Integer iType;
	@XmlElement
	public String sLabel;
	@XmlElement
	public String sTitle;
	@XmlElement
	public String sDepartment;
	@XmlElement
	public String sJobDescription;
	@XmlElement
	public String sSymbol;
	@XmlElement
	public String sPhoneticName;
	@XmlElement
	public String sOfficeLocation;
}
