/*
 * Describes the extensions twig attached to People, named "EXTENSIONS" and built from
 * ExtensionsColumns and BaseColumns with "_id" as its index. Its twig string is "extensions", and
 * isFollowingIndex returns true.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contacts;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTwig;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class PeopleExtensionsTwig extends DatabaseDefinitionTwig {

	private static final String NAME = "EXTENSIONS";

	protected PeopleExtensionsTwig() throws ServiceException {
		// The third argument is the index column list, here the single column _id.
		super(NAME, DefinitionsHelper.append(null, new Columns[] { new ExtensionsColumns(), new BaseColumns() }), new String[] {"_id"});
	}

	@Override
	public String getTwig() {
		return "extensions";
	}

	@Override
	public boolean isFollowingIndex() {
		return true;
	}

}
