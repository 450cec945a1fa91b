/*
 * Groups the nine contacts table definitions under the prefix "Contacts"; the class list below is
 * the full set of tables in this group.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contacts;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinition;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class ContactsDefinitions extends DatabaseDefinition {

	public ContactsDefinitions() throws ServiceException {
		super();
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Class<?>[] getTableDefinitionClasses() {
		// Only table classes are listed here; People's constructor attaches the People twigs
		// itself.
		Class<?>[] tables = { ContactMethods.class, Extensions.class, GroupMembership.class, Groups.class, Organizations.class, People.class, Photos.class,
				Phones.class, Settings.class };
		return tables;
	}

	@Override
	public String getPrefix() {
		return "Contacts";
	}

}
