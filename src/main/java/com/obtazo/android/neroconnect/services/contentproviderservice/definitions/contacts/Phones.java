/*
 * Defines the phones table, named "Phones", whose columns combine PhonesColumns, PeopleColumns and
 * BaseColumns in that order. getBaseUri delegates to the static getUri for the platform phones
 * URI. getViews offers one "FILTER" view, and rows are indexed by "_id".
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

public class Phones extends DatabaseDefinitionTable {

	public Phones() throws ServiceException {
		// PeopleColumns is passed as well as PhonesColumns, and PeoplePhonesTwig passes the same
		// three sets.
		super("Phones", DefinitionsHelper.append(null, new Columns[] { new PhonesColumns(), new PeopleColumns(), new BaseColumns() }));
	}

	@Override
	public Uri getBaseUri() {
		return getUri();
	}

	public static Uri getUri() {
		return Contacts.Phones.CONTENT_URI;
	}

	@Override
	public Map<String, Uri> getViews() {
		// Built fresh on each call with a single filter entry.
		Map<String, Uri> views = new HashMap<String, Uri>();
		views.put("FILTER", Contacts.Phones.CONTENT_FILTER_URL);
		return views;
	}

	@Override
	public String[] getIndexColumns() {
		String[] columns = { "_id" };
		return columns;
	}
}
