/*
 * Defines the people table, named "People", from PeopleColumns followed by BaseColumns, and
 * attaches three twigs for a person's contact methods, extensions and phones. getBaseUri delegates
 * to the static getUri for the platform people URI. getViews offers "FILTER" and "DELETED" URIs,
 * and rows are indexed by "_id".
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

public class People extends DatabaseDefinitionTable {

	public People() throws ServiceException {
		super("People", DefinitionsHelper.append(null, new Columns[] { new PeopleColumns(), new BaseColumns() }));
		// Twigs are added after super returns, in the order contact methods, extensions, phones.
		// Each twig constructor may throw ServiceException, which passes out of this constructor.
		addTwig(new PeopleContactMethodsTwig());
		addTwig(new PeopleExtensionsTwig());
		addTwig(new PeoplePhonesTwig());
	}

	@Override
	public Uri getBaseUri() {
		return getUri();
	}

	public static Uri getUri() {
		return Contacts.People.CONTENT_URI;
	}

	@Override
	public Map<String, Uri> getViews() {
		// A fresh map on each call, holding two views.
		Map<String, Uri> views = new HashMap<String, Uri>();
		views.put("FILTER", Contacts.People.CONTENT_FILTER_URI);
		views.put("DELETED", Contacts.People.DELETED_CONTENT_URI);
		return views;
	}

	@Override
	public String[] getIndexColumns() {
		String[] columns = { "_id" };
		return columns;
	}
}
