package com.obtazo.android.neroconnect.services.pimservice.contactdefines;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

/**
 * The photo row (CommonDataKinds.Photo: data15 blob), written as Base64.
 */
@XmlRootElement(name = "PSPhoto", namespace = "urn:android.obtazo.com:xsd")
public class Photo extends Entity {
	@XmlElement
	public byte[] bytePhoto;
}
