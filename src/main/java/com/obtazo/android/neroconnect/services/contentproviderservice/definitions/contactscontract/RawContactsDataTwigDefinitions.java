/*
 * Describes the DATA sub-path added to RawContacts. Its rows use DataColumns and BaseColumns and
 * are keyed by _id alone; the path segment is data, and isFollowingIndex reports true.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTwig;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class RawContactsDataTwigDefinitions extends DatabaseDefinitionTwig {
	/**
	 * NAME is the upper-case name handed to super, while getTwig supplies the separate lower-case
	 * segment.
	 */
	private static final String NAME = "DATA";

	protected RawContactsDataTwigDefinitions() throws ServiceException {
		super(NAME, DefinitionsHelper.append(null, new Columns[]{new DataColumns(), new BaseColumns()}), new String[]{
				"_id"});
	}

	public String getTwig() {
		return "data";
	}

	public boolean isFollowingIndex() {
		return true;
	}
}
