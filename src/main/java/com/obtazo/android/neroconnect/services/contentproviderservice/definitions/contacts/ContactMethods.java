/*
 * Defines the contact methods table, registered under the name "ContactsMethods", from
 * ContactMethodsColumns followed by BaseColumns. The static getUri and the instance getBaseUri
 * both give the platform contact methods content URI. getViews adds the email-only URI under the
 * key "MAIL", and rows are indexed by "_id".
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contacts;

import android.net.Uri;
import android.provider.Contacts;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;

public class ContactMethods extends DatabaseDefinitionTable {

	public ContactMethods() throws ServiceException {
		super("ContactsMethods", DefinitionsHelper.append(null, new Columns[] { new ContactMethodsColumns(),
				new BaseColumns() }));
	}

	@Override
	public Uri getBaseUri() {
		return getUri();
	}

	/**
	 * Static, so callers can get the URI without building a definition, whose constructor may
	 * throw ServiceException.
	 */
	public static Uri getUri() {
		return Contacts.ContactMethods.CONTENT_URI;
	}

	@Override
	public Map<String, Uri> getViews() {
		// Built fresh on each call; its one entry maps "MAIL" to the email subset of contact
		// methods.
		Map<String, Uri> views = new HashMap<String, Uri>();
		views.put("MAIL", Contacts.ContactMethods.CONTENT_EMAIL_URI);
		return views;
	}

	@Override
	public String[] getIndexColumns() {
		String[] columns = { "_id" };
		return columns;
	}
}
