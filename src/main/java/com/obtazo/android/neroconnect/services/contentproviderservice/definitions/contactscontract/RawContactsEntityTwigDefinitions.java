package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTwig;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

/**
 * Sub-path ENTITY under a raw contact. It uses the same columns and _id index as the DATA twig and
 * differs only in its name and segment.
 */
public class RawContactsEntityTwigDefinitions extends DatabaseDefinitionTwig {
	private static final String NAME = "ENTITY";

	protected RawContactsEntityTwigDefinitions() throws ServiceException {
		super(NAME, DefinitionsHelper.append(null, new Columns[]{new DataColumns(), new BaseColumns()}), new String[]{
				"_id"});
	}

	public String getTwig() {
		return "entity";
	}

	public boolean isFollowingIndex() {
		return true;
	}
}
