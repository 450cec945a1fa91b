package com.obtazo.android.neroconnect.services.pimservice.contactdefines;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

/**
 * The columns of one raw_contacts row. A null field is left out of inserts and updates.
 */
@XmlRootElement(name = "PSRawContactMetaData", namespace = "urn:android.obtazo.com:xsd")
public class RawContactMetaData {
	@XmlElement
	public Long lID;
	@XmlElement
	public Long lContactID;
	@XmlElement
	public String sAggregationMode;
	@XmlElement
	public Integer iDeleted;
	@XmlElement
	public Integer iTimesContacted;
	@XmlElement
	public Long lLastTimeContacted;
	@XmlElement
	public Integer iStarred;
	@XmlElement
	public String sCustomRingtone;
	@XmlElement
	public Integer iSendToVoiceMail;
	@XmlElement
	public String sSourceID;
	@XmlElement
	public Integer iVersion;
	@XmlElement
	public Integer iDirty;
	@XmlElement
	public String sSync1;
	@XmlElement
	public String sSync2;
	@XmlElement
	public String sSync3;
	@XmlElement
	public String sSync4;
	@XmlElement
	public String sAccountName;
	@XmlElement
	public String sAccountType;
}
