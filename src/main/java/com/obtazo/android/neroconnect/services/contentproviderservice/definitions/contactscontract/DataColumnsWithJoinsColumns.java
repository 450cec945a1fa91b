/*
 * Collects the status, raw contact, data, contact, contact status, contact option and base columns
 * into one set. A data row can then be described together with the columns joined in from its raw
 * contact and its contact. DataWithJoins uses this set as its whole column list.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.CollectedColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;

public class DataColumnsWithJoinsColumns extends CollectedColumns {
	public DataColumnsWithJoinsColumns() {
		super(DefinitionsHelper.append(null, new Columns[]{new StatusColumns(), new RawContactsColumns(),
				new DataColumns(), new ContactsColumns(), new ContactStatusColumns(), new ContactOptionsColumns(),
				new BaseColumns()}));
	}
}
