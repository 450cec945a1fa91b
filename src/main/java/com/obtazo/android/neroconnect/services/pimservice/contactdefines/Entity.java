package com.obtazo.android.neroconnect.services.pimservice.contactdefines;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

/**
 * The columns shared by every data row of a raw contact. A null field is left out of inserts and
 * updates; an entity without _ID is inserted, one with _ID updates that data row.
 */
@XmlRootElement(name = "PSEntity", namespace = "urn:android.obtazo.com:xsd")
public class Entity {
	@XmlElement
	public Long _ID;
	@XmlElement
	public Long lRawContactId;
	@XmlElement
	public Integer iIsPrimary;
	@XmlElement
	public Integer iIsSuperPrimary;
	@XmlElement
	public Integer iDataVersion;

	protected String sMimetype = null;

	@XmlElement(name = "mimetype", type = String.class)
	public String getMimetype() {
		return sMimetype;
	}

	@XmlElement(name = "mimetype", type = String.class)
	public void setMimetype(String sMimetype) {
		this.sMimetype = sMimetype;
	}
}
