/*
 * Carries one group as XML: its name, its id and its identifier pairs.
 */
package com.obtazo.android.neroconnect.services.pimservice;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name = "GroupInfo", namespace = "urn:android.obtazo.com:xsd")
public class GroupInfo {
    @XmlElement
    public String name;
    /**
     * Stays -1 when getMapping finds no such group.
     */
    @XmlElement
    public long id = -1L;
    @XmlElement
    public GroupIDPair[] pairs;
}
