package com.obtazo.android.neroconnect.services.pimservice.contactdefines;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

/**
 * A group membership row (CommonDataKinds.GroupMembership: data1 group row id; the group source id
 * is only written, as an alternative to the row id).
 */
@XmlRootElement(name = "PSGroupMembership", namespace = "urn:android.obtazo.com:xsd")
public class GroupMembership extends Entity {
	@XmlElement
	public Long lGroupRowID;
	@XmlElement
	public String sGroupSourceID;
}
