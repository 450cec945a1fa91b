/*
 * Defines the postal address data kind by combining the address columns with the shared joined
 * Data columns.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.DataColumnsWithJoinsColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class DataStructuredPostal extends DataKind {

	public DataStructuredPostal() throws ServiceException {
		// The address columns come first, then the joined Data columns, passed through
		// DefinitionsHelper.append to DataKind.
		super("StructuredPostal", DefinitionsHelper.append(null, new Columns[] {
							 	new DataStructuredPostalColumns(),
							 	new DataColumnsWithJoinsColumns() }));
	}

	@Override
	public Uri getBaseUri() {
		// StructuredPostal.CONTENT_URI is the provider's own URI for postal rows, so no MIME type
		// selection is defined here, unlike the kinds that use Data.CONTENT_URI.
		return StructuredPostal.CONTENT_URI;
	}
}
