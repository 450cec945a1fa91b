/*
 * Defines the contact groups table, named "Groups", from GroupsColumns followed by BaseColumns,
 * reading from the platform groups content URI. One view, "DELETED", points at the deleted groups
 * URI, and rows are indexed by "_id".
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

public class Groups extends DatabaseDefinitionTable {

	public Groups() throws ServiceException {
		super("Groups", DefinitionsHelper.append(null, new Columns[] { new GroupsColumns(), new BaseColumns() }));
	}

	@Override
	public Uri getBaseUri() {
		return getUri();
	}

	/**
	 * Static, so the URI is reachable without an instance; getBaseUri returns it unchanged.
	 */
	public static Uri getUri() {
		return Contacts.Groups.CONTENT_URI;
	}

	@Override
	public Map<String, Uri> getViews() {
		// Rebuilt on each call, so each caller gets its own map.
		Map<String, Uri> views = new HashMap<String, Uri>();
		views.put("DELETED", Contacts.Groups.DELETED_CONTENT_URI);
		return views;
	}

	@Override
	public String[] getIndexColumns() {
		String[] columns = { "_id" };
		return columns;
	}
}
