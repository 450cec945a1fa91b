/*
 * Serialized playlist record filled from MediaStore playlist rows by MediaService; every field is
 * nillable, and the two times hold the store's date-added and date-modified values.
 */
package com.obtazo.android.neroconnect.services.mediaservice;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name="MSPlaylist",namespace="urn:android.obtazo.com:xsd")
public class Playlist {

	@XmlElement(nillable=true)
	public Long creationTime;
	
	@XmlElement(nillable=true)
	public Long lastModifiedTime;
	
	@XmlElement(nillable=true)
	public String name;
	
	@XmlElement(nillable=true)
	public Long id=null;
}
