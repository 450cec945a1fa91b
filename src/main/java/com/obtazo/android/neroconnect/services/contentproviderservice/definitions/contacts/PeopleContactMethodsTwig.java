/*
 * Describes the contact methods twig attached to People. It is named "CONTACT_METHODS" and built
 * from ContactMethodsColumns followed by BaseColumns, with "_id" as its index. Its twig string is
 * "contact_methods", and isFollowingIndex returns true.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contacts;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTwig;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class PeopleContactMethodsTwig extends DatabaseDefinitionTwig {

	private static final String NAME = "CONTACT_METHODS";

	/**
	 * Protected, so only this package or subclasses can create it, as People's constructor does.
	 */
	protected PeopleContactMethodsTwig() throws ServiceException {
		super(NAME, DefinitionsHelper.append(null, new Columns[] { new ContactMethodsColumns(), new BaseColumns() }), new String[] {"_id"});
	}

	@Override
	public String getTwig() {
		return "contact_methods";
	}

	@Override
	public boolean isFollowingIndex() {
		return true;
	}

}
