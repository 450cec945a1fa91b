package com.obtazo.android.neroconnect.services.pimservice.contactdefines;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

/**
 * A website row (CommonDataKinds.Website: data1 url, data2 type, data3 label).
 */
@XmlRootElement(name = "PSWebsite", namespace = "urn:android.obtazo.com:xsd")
public class Website extends Entity {
	@XmlElement
	public String sUrl;
	@XmlElement
	public Integer iType;
	@XmlElement
	public String sLabel;
}
