/*
 * Defines the Im data kind, table Data.Im, combining DataImColumns and DataColumnsWithJoinsColumns
 * with the shared sets DataKind adds. It reads the general Data URI, which other kinds also use,
 * so getWhereClause is what restricts rows to the im mimetype.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import android.net.Uri;
import android.provider.ContactsContract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.DataColumnsWithJoinsColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class DataIm extends DataKind {
	public DataIm() throws ServiceException {
		super("Im", DefinitionsHelper.append(null, new Columns[] {
					new DataImColumns(),
					new DataColumnsWithJoinsColumns()
						}));
	}

	@Override
	public Uri getBaseUri() {
		return ContactsContract.Data.CONTENT_URI;
	}
	@Override
	public String getWhereClause() {
		return "\"mimetype\" = \"vnd.android.cursor.item/im\"";
	}
}
