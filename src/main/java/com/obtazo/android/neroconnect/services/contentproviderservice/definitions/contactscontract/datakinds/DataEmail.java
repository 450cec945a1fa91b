/*
 * Defines the Email data kind. The constructor supplies DataEmailColumns and
 * DataColumnsWithJoinsColumns, and DataKind adds its shared sets and names the table Data.Email.
 * Rows come from the platform Email content URI. No where clause is overridden here, unlike the
 * kinds that read the general Data URI.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import android.net.Uri;
import android.provider.ContactsContract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.DataColumnsWithJoinsColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class DataEmail extends DataKind {
	
	public DataEmail() throws ServiceException {
		super("Email", DefinitionsHelper.append(null, new Columns[] {
					new DataEmailColumns(),
					new DataColumnsWithJoinsColumns()
						}));
	}

	@Override
	public Uri getBaseUri() {
		return ContactsContract.CommonDataKinds.Email.CONTENT_URI;
	}
}
