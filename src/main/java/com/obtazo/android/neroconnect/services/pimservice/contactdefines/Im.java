package com.obtazo.android.neroconnect.services.pimservice.contactdefines;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

/**
 * An instant messaging row (CommonDataKinds.Im: data1 handle, data2 type, data3 label, data5 protocol, data6 custom protocol).
 */
@XmlRootElement(name = "PSIm", namespace = "urn:android.obtazo.com:xsd")
public class Im extends Entity {
	@XmlElement
	public String sData;
	@XmlElement
	public Integer iType;
	@XmlElement
	public String sLabel;
	@XmlElement
	public Integer iProtocol;
	@XmlElement
	public String sCustomProtocol;
}
