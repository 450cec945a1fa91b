/*
 * Defines the Event data kind as table Data.Event, built from DataEventColumns and
 * DataColumnsWithJoinsColumns plus the shared sets that DataKind adds. It reads the general Data
 * URI, so getWhereClause narrows the rows to those whose mimetype is the contact event type.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import android.net.Uri;
import android.provider.ContactsContract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.DataColumnsWithJoinsColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class DataEvent extends DataKind {
	public DataEvent() throws ServiceException {
		super("Event", DefinitionsHelper.append(null, new Columns[] {
					new DataEventColumns(),
					new DataColumnsWithJoinsColumns()
						}));
	}
	
	@Override
	public Uri getBaseUri() {
		return ContactsContract.Data.CONTENT_URI;
	}

	@Override
	public String getWhereClause() {
		return "\"mimetype\" = \"vnd.android.cursor.item/contact_event\"";
	}
}
