/*
 * Defines the Nickname data kind, table Data.Nickname, built from DataNicknameColumns and
 * DataColumnsWithJoinsColumns plus the sets DataKind adds. It shares the general Data URI with
 * other kinds, so getWhereClause limits rows to the nickname mimetype.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import android.net.Uri;
import android.provider.ContactsContract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.DataColumnsWithJoinsColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class DataNickname extends DataKind {
	
	public DataNickname() throws ServiceException {
		super("Nickname", DefinitionsHelper.append(null, new Columns[] {
					new DataNicknameColumns(),
					new DataColumnsWithJoinsColumns()
						}));
	}

	@Override
	public Uri getBaseUri() {
		return ContactsContract.Data.CONTENT_URI;
	}

	@Override
	public String getWhereClause() {
		// The mimetype value must match exactly, because the filter is an equality test, not a
		// pattern.
		return "\"mimetype\" = \"vnd.android.cursor.item/nickname\"";
	}
}
