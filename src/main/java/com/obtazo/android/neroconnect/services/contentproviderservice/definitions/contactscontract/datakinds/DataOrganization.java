/*
 * Defines the Organization data kind, table Data.Organization, combining DataOrganizationColumns
 * and DataColumnsWithJoinsColumns with the sets DataKind adds. It reads the general Data URI, and
 * getWhereClause narrows rows to the organization mimetype so that rows of other kinds on that URI
 * are left out.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import android.net.Uri;
import android.provider.ContactsContract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.DataColumnsWithJoinsColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class DataOrganization extends DataKind {

	public DataOrganization() throws ServiceException {
		super("Organization", DefinitionsHelper.append(null, new Columns[] {
					new DataOrganizationColumns(),
						new DataColumnsWithJoinsColumns()
							}));
	}

	@Override
	public Uri getBaseUri() {
		return ContactsContract.Data.CONTENT_URI;
	}

	@Override
	public String getWhereClause() {
		return "\"mimetype\" = \"vnd.android.cursor.item/organization\"";
	}
}
