/*
 * Defines the website data kind. It combines the URL column with the shared joined Data columns
 * over the contacts Data table, restricted to website rows by MIME type.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.DataColumnsWithJoinsColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class DataWebsite extends DataKind {

	public DataWebsite() throws ServiceException {
		// The website columns are placed before the joined Data columns when passed through
		// DefinitionsHelper.append to DataKind.
		super("Website", DefinitionsHelper.append(null, new Columns[] {
							  	new DataWebsiteColumns(),
							  	new DataColumnsWithJoinsColumns() }));
	}

	@Override
	public String getWhereClause() {
		// Without this selection the shared Data table would return rows of every kind.
		return "\"" + Data.MIMETYPE + "\" = \"" + Website.CONTENT_ITEM_TYPE + "\"";
	}

	@Override
	public Uri getBaseUri() {
		return Data.CONTENT_URI;
	}
}
