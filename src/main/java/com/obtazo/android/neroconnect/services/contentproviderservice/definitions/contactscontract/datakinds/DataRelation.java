/*
 * Defines the contact relation data kind. It combines the relation column with the shared joined
 * Data columns over the contacts Data table, restricted to relation rows by MIME type.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.Data;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.DataColumnsWithJoinsColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class DataRelation extends DataKind {

	public DataRelation() throws ServiceException {
		// The relation columns are placed before the joined Data columns in the list passed
		// through DefinitionsHelper.append to DataKind.
		super("Relation", DefinitionsHelper.append(null, new Columns[] {
							  	 new DataRelationColumns(),
							  	 new DataColumnsWithJoinsColumns() }));
	}

	@Override
	public String getWhereClause() {
		// Without this selection the shared Data table would return rows of all kinds.
		return "\"" + Data.MIMETYPE + "\" = \"" + Relation.CONTENT_ITEM_TYPE + "\"";
	}

	@Override
	public Uri getBaseUri() {
		return Data.CONTENT_URI;
	}
}
