/*
 * Describes the phones twig on People, named "PHONES". It uses the same three column sets as the
 * Phones table, PhonesColumns, PeopleColumns and BaseColumns, with "_id" as its index, the twig
 * string "phones" and isFollowingIndex true.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contacts;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTwig;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class PeoplePhonesTwig extends DatabaseDefinitionTwig {

	private static final String NAME = "PHONES";

	protected PeoplePhonesTwig() throws ServiceException {
		// Uses the same column sets, in the same order, as the Phones constructor; a change to one
		// list is not reflected in the other.
		super(NAME, DefinitionsHelper.append(null, new Columns[] { new PhonesColumns(), new PeopleColumns(), new BaseColumns() }), new String[] {"_id"});
	}

	@Override
	public String getTwig() {
		return "phones";
	}

	@Override
	public boolean isFollowingIndex() {
		return true;
	}

}
