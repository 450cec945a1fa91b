package com.obtazo.android.neroconnect.services.pimservice.contactdefines;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

/**
 * A note row (CommonDataKinds.Note: data1 note).
 */
@XmlRootElement(name = "PSNote", namespace = "urn:android.obtazo.com:xsd")
public class Note extends Entity {
	@XmlElement
	public String sNote;
}
