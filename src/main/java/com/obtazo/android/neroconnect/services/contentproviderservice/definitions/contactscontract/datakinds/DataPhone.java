/*
 * Defines the Phone data kind, table Data.Phone, from DataPhoneColumns and
 * DataColumnsWithJoinsColumns plus the sets DataKind adds. Like DataEmail, it reads a
 * kind-specific platform URI rather than the general Data URI, and it overrides no where clause.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import android.net.Uri;
import android.provider.ContactsContract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.DataColumnsWithJoinsColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class DataPhone extends DataKind {
	
	public DataPhone() throws ServiceException {
		super("Phone", DefinitionsHelper.append(null, new Columns[] {
					new DataPhoneColumns(),
					new DataColumnsWithJoinsColumns()
						}));
	}

	@Override
	public Uri getBaseUri() {
		return ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	}
}
