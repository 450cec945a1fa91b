/*
 * Defines the structured name data kind: the name-part columns plus the shared joined Data
 * columns. They are read from the contacts Data table and limited to structured name rows by MIME
 * type.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.DataColumnsWithJoinsColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class DataStructuredName extends DataKind  {

	public DataStructuredName() throws ServiceException {
		// The name columns precede the joined Data columns in the list given to
		// DefinitionsHelper.append and then to DataKind.
		super("StructuredName", DefinitionsHelper.append(null, new Columns[] {
								  	   new DataStructuredNameColumns(),
							  		   new DataColumnsWithJoinsColumns() }));
	}

	@Override
	public String getWhereClause() {
		// Data.CONTENT_URI mixes every kind of row, so this selection is what scopes queries to
		// names.
		return "\"" + Data.MIMETYPE + "\" = \"" + StructuredName.CONTENT_ITEM_TYPE + "\"";
	}

	@Override
	public Uri getBaseUri() {
		return Data.CONTENT_URI;
	}
}
