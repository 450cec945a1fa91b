/*
 * Describes one row of an account's sync control table as XML: local and remote entry ids plus R
 * and W version counters for each side, matching that table's localID, remoteID and four version
 * columns.
 */
package com.obtazo.android.neroconnect.services.pimservice;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name = "SyncControlItem", namespace = "urn:android.obtazo.com:xsd")
public class SyncControlItem {
    @XmlElement(nillable = false)
    public String localEntryID;
    @XmlElement(nillable = false)
    public String remoteEntryID;
    @XmlElement(nillable = false)
    public long localVersionR;
    @XmlElement(nillable = false)
    public long remoteVersionR;
    @XmlElement(nillable = false)
    public long localVersionW;
    @XmlElement(nillable = false)
    public long remoteVersionW;
}
