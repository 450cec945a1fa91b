/*
 * Defines the Note data kind, table Data.Note, from DataNoteColumns and
 * DataColumnsWithJoinsColumns plus the shared sets DataKind adds. Like the other kinds on the
 * general Data URI, it relies on getWhereClause to keep only rows of the note mimetype.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import android.net.Uri;
import android.provider.ContactsContract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.DataColumnsWithJoinsColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class DataNote extends DataKind {
	
	public DataNote() throws ServiceException {
		super("Note", DefinitionsHelper.append(null, new Columns[] {
					new DataNoteColumns(),
					new DataColumnsWithJoinsColumns()
						}));
	}

	@Override
	public Uri getBaseUri() {
		return ContactsContract.Data.CONTENT_URI;
	}

	@Override
	public String getWhereClause() {
		return "\"mimetype\" = \"vnd.android.cursor.item/note\"";
	}
}
