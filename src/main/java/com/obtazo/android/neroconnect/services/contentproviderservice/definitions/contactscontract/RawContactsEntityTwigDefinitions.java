package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTwig;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

/**
 * Sub-path ENTITY under a raw contact. Each row is one data item, so _id (the raw contact's) repeats
 * and data_id is needed with it to tell the rows apart, as in RawContactsEntity.
 */
public class RawContactsEntityTwigDefinitions extends DatabaseDefinitionTwig {
	private static final String NAME = "ENTITY";

	protected RawContactsEntityTwigDefinitions() throws ServiceException {
		super(NAME, DefinitionsHelper.append(null, new Columns[]{new RawContactsEntityColumns(), new DataColumns(),
				new BaseColumns()}), new String[]{"_id", "data_id"});
	}

	public String getTwig() {
		return "entity";
	}

	public boolean isFollowingIndex() {
		return true;
	}
}
