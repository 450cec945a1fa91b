package com.obtazo.android.neroconnect.services.pimservice.contactdefines;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

/**
 * A nickname row (CommonDataKinds.Nickname: data1 name, data2 type, data3 label).
 */
@XmlRootElement(name = "PSNickname", namespace = "urn:android.obtazo.com:xsd")
public class Nickname extends Entity {
	@XmlElement
	public String sName;
	@XmlElement
	public Integer iType;
	@XmlElement
	public String sLabel;
}
