/*
 * Plain data record serialized as the MSArtist XML element in the given namespace, holding an
 * artist key and name, both nillable.
 */
package com.obtazo.android.neroconnect.services.mediaservice;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name = "MSArtist", namespace = "urn:android.obtazo.com:xsd")
public class Artist {
    @XmlElement(nillable = true)
    public String artistKey;

    @XmlElement(nillable = true)
    public String artistName;

}
