package com.obtazo.android.neroconnect.services.pimservice.contactdefines;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.util.Vector;

/**
 * One raw contact: its raw_contacts row and its data rows grouped by kind. Kinds without rows stay
 * null.
 */
@XmlRootElement(name = "PSRawContact", namespace = "urn:android.obtazo.com:xsd")
public class RawContact {
	@XmlElement
	public RawContactMetaData metadata;

	@XmlElement
	@XmlElements({ @XmlElement(name = "email", type = Email.class) })
	public Vector<Email> emails;

	@XmlElement
	@XmlElements({ @XmlElement(name = "groupMembership", type = GroupMembership.class) })
	public Vector<GroupMembership> groupMemberships;

	@XmlElement
	@XmlElements({ @XmlElement(name = "im", type = Im.class) })
	public Vector<Im> ims;

	@XmlElement
	public Nickname nickname;

	@XmlElement
	@XmlElements({ @XmlElement(name = "note", type = Note.class) })
	public Vector<Note> notes;

	@XmlElement
	@XmlElements({ @XmlElement(name = "organization", type = Organization.class) })
	public Vector<Organization> organizations;

	@XmlElement
	@XmlElements({ @XmlElement(name = "phone", type = Phone.class) })
	public Vector<Phone> phones;

	@XmlElement
	@XmlElements({ @XmlElement(name = "relation", type = Relation.class) })
	public Vector<Relation> relations;

	@XmlElement
	public StructuredName structuredName;

	@XmlElement
	@XmlElements({ @XmlElement(name = "structuredPostal", type = StructuredPostal.class) })
	public Vector<StructuredPostal> structuredPostals;

	@XmlElement
	@XmlElements({ @XmlElement(name = "website", type = Website.class) })
	public Vector<Website> websites;

	@XmlElement
	@XmlElements({ @XmlElement(name = "event", type = Event.class) })
	public Vector<Event> events;

	@XmlElement
	public Photo photo;
}
