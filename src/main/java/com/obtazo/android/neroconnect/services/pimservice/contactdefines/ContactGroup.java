package com.obtazo.android.neroconnect.services.pimservice.contactdefines;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

/**
 * The columns of one groups row. A null field is left out of inserts and updates.
 */
@XmlRootElement(name = "PSContactGroup", namespace = "urn:android.obtazo.com:xsd")
public class ContactGroup {
	@XmlElement
	public Long lID;
	@XmlElement
	public String sTitle;
	@XmlElement
	public String sNotes;
	@XmlElement
	public String sSystemID;
	@XmlElement
	public Integer iGroupVisible;
	@XmlElement
	public Integer iDeleted;
	@XmlElement
	public Integer iShouldSync;
	@XmlElement
	public String sSync1;
	@XmlElement
	public String sSync2;
	@XmlElement
	public String sSync3;
	@XmlElement
	public String sSync4;
	@XmlElement
	public String sAccountName;
	@XmlElement
	public String sAccountType;
}
