/*
 * Gathers the ContactsContract table and data kind definitions under the prefix ContactContracts
 * and hands their classes to the base DatabaseDefinition. getTableDefinitionClasses checks the
 * platform level first. From level 5 up it returns every class listed by getClasses; below level 5
 * it returns none. A definition is exposed only if getClasses lists it, so Presence, though
 * defined in this package, is not returned.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import android.os.Build;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds.DataEmail;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds.DataEvent;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds.DataGroupMembership;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds.DataIm;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds.DataNickname;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds.DataNote;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds.DataOrganization;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds.DataPhone;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds.DataPhoto;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds.DataRelation;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds.DataStructuredName;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds.DataStructuredPostal;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds.DataWebsite;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinition;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.util.Vector;

public class ContactsContractDefinitions extends DatabaseDefinition {

	public ContactsContractDefinitions() throws ServiceException {
	}

	public String getPrefix() {
		return "ContactContracts";
	}

	@Override
	protected java.lang.Class<?>[] getTableDefinitionClasses() {
		// Build.VERSION.SDK is a string, and Integer.parseInt throws NumberFormatException if it
		// is not a plain number. Example: "4" gives an empty array, while "8" gives the 22 listed
		// classes.
		final String sdk = Build.VERSION.SDK;
		// no tables below API level 5
		if (Integer.parseInt(sdk) < 5) {
			return new Class[0];
		}

		// Copies the list into a Vector and back to an array. Each call therefore returns a new
		// array in the order of getClasses.
		Vector<Class<?>> def = new Vector<Class<?>>();
		for (Class<?> clazz : getClasses()) {
			def.add(clazz);
		}
		return def.toArray(new Class[def.size()]);
	}

	/**
	 * Package-private list of nine table classes followed by thirteen data kind classes. A new
	 * definition must be added here to be returned.
	 */
	Class<?>[] getClasses() {
		return new Class[]{RawContacts.class, Groups.class, Data.class, Settings.class, StatusUpdates.class,
				SyncState.class, Contacts.class, RawContactsEntity.class, DataWithJoins.class, DataEmail.class,
				DataEvent.class, DataGroupMembership.class, DataIm.class, DataNickname.class, DataNote.class,
				DataOrganization.class, DataPhone.class, DataPhoto.class, DataRelation.class,
				DataStructuredName.class, DataStructuredPostal.class, DataWebsite.class};
	}
}
