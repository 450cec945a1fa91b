/*
 * Plain data record for one audio item, serialized as the MSAudio XML element in the given
 * namespace. Every field is public and mutable with no validation, and each annotated field is
 * marked nillable, so a caller can fill in only the values it has.
 */
package com.obtazo.android.neroconnect.services.mediaservice;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name = "MSAudio", namespace = "urn:android.obtazo.com:xsd")
public class Audio {

    @XmlElement(nillable = true)
    public String album;

    /**
     * Numeric fields use boxed Long rather than long so an absent value can stay null instead of
     * defaulting to zero.
     */
    @XmlElement(nillable = true)
    public Long albumId;

    @XmlElement(nillable = true)
    public String albumKey;

    @XmlElement(nillable = true)
    public String artist;

    @XmlElement(nillable = true)
    public Long artistId;

    @XmlElement(nillable = true)
    public String artistKey;

    @XmlElement(nillable = true)
    public String composer;

    @XmlElement(nillable = true)
    public Long duration;

    @XmlElement(nillable = true)
    public String mimeType;

    @XmlElement(nillable = true)
    public String title;

    @XmlElement(nillable = true)
    public String titleKey;

    @XmlElement(nillable = true)
    public String track;

    @XmlElement(nillable = true)
    public String year;

    /**
     * These markers are boxed Integer as well, so each can be null as well as hold a number.
     */
    @XmlElement(nillable = true)
    public Integer isMusic;

    @XmlElement(nillable = true)
    public Integer isPodcast;

    @XmlElement(nillable = true)
    public Integer isRingtone;

    @XmlElement(nillable = true)
    public Integer isAlarm;

    @XmlElement(nillable = true)
    public Integer isNotification;

    @XmlElement(nillable = true)
    public Long createdDate;

    @XmlElement(nillable = true)
    public Long modifiedDate;

    @XmlElement(nillable = true)
    public String bookMark;

    @XmlElement(nillable = true)
    public Long id;

    @XmlElement(nillable = true)
    public String displayName;

    @XmlElement(nillable = true)
    public String data;

    @XmlElement(nillable = true)
    public Long size;

    @XmlElement(nillable = true)
    public String albumArt;

    /**
     * Unlike every other field here, playOrder carries no XmlElement annotation.
     */
    public Long playOrder;
}
