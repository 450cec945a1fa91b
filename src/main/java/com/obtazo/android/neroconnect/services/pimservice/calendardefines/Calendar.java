package com.obtazo.android.neroconnect.services.pimservice.calendardefines;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

/**
 * The columns of one calendars row (pre-ICS column names). A null field is left out of inserts and
 * updates.
 */
@XmlRootElement
(
	name = "PSCalendar", namespace = "urn:android.obtazo.com:xsd"
)
public class Calendar
{
	@XmlElement
	public Long _ID;
	@XmlElement
	public Integer iSelected;
	@XmlElement
	public String sTimeZone;
	@XmlElement
	public String sUrl;
	@XmlElement
	public String sName;
	@XmlElement
	public String sDisplayName;
	@XmlElement
	public String sLocation;
	@XmlElement
	public Integer iHidden;
	@XmlElement
	public String sOwnerAccount;
	@XmlElement
	public Integer iOrganizerCanRespond;
	@XmlElement
	public Integer iSyncEvents;
	/**
	 * The color column is an int; the cursor value is read with getInt.
	 */
	@XmlElement
	public Integer lColor;
	@XmlElement
	public Integer iAccessLevel;
	@XmlElement
	public String sSyncAccount;
	@XmlElement
	public String sSyncAccounType;
	@XmlElement
	public String sSyncSourceID;
	@XmlElement
	public String sSyncSourceTime;
	@XmlElement
	public String sSyncVersion;
	@XmlElement
	public Long lSyncLocalID;
	@XmlElement
	public Long lSyncMark;
	@XmlElement
	public Long lSyncDirty;
}
