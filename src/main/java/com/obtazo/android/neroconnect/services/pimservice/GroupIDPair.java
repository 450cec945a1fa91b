/*
 * Holds one pcId/deviceId identifier pair as XML; SyncDatabase stores each pair as one group
 * mapping row.
 */
package com.obtazo.android.neroconnect.services.pimservice;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name = "GroupIDPair", namespace = "urn:android.obtazo.com:xsd")
public class GroupIDPair {
    @XmlElement
    public String pcId;
    @XmlElement
    public String deviceId;
}
