/*
 * Plain data record serialized as the MSAlbum XML element in the given namespace; both string
 * fields are marked nillable.
 */
package com.obtazo.android.neroconnect.services.mediaservice;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name = "MSAlbum", namespace = "urn:android.obtazo.com:xsd")
public class Album {
    @XmlElement(nillable = true)
    public String album;

    @XmlElement(nillable = true)
    public String albumArt;
}
