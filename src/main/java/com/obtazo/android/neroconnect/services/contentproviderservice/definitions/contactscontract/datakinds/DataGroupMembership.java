/*
 * Defines the GroupMembership data kind, table Data.GroupMembership, from
 * DataGroupMembershipColumns and DataColumnsWithJoinsColumns plus the sets DataKind adds. Several
 * kinds share the general Data URI, so the mimetype filter in getWhereClause is what separates
 * group membership rows from the rest.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import android.net.Uri;
import android.provider.ContactsContract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.DataColumnsWithJoinsColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class DataGroupMembership extends DataKind {

	public DataGroupMembership() throws ServiceException {
		super("GroupMembership", DefinitionsHelper
				.append(null, new Columns[] {
						new DataGroupMembershipColumns(),
							new DataColumnsWithJoinsColumns()
								}));
	}

	@Override
	public Uri getBaseUri() {
		return ContactsContract.Data.CONTENT_URI;
	}

	@Override
	public String getWhereClause() {
		return "\"mimetype\" = \"vnd.android.cursor.item/group_membership\"";
	}
}
