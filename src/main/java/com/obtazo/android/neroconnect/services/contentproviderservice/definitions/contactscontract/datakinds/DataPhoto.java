/*
 * Defines the contact photo data kind. It pairs the photo columns with the shared joined Data
 * columns, reads the contacts Data table and keeps only photo rows through a MIME type selection.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.DataColumnsWithJoinsColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class DataPhoto extends DataKind {

	public DataPhoto() throws ServiceException {
		// The photo columns come before the joined Data columns. Both sets pass through
		// DefinitionsHelper.append before reaching the DataKind constructor.
		super("Photo", DefinitionsHelper.append(null, new Columns[] {
							  new DataPhotoColumns(),
							  new DataColumnsWithJoinsColumns() }));
	}

	@Override
	public String getWhereClause() {
		// This filter is needed because Data.CONTENT_URI returns rows of every data kind.
		return "\"" + Data.MIMETYPE + "\" = \"" + Photo.CONTENT_ITEM_TYPE + "\"";
	}

	@Override
	public Uri getBaseUri() {
		return Data.CONTENT_URI;
	}
}
