/*
 * Defines the group membership table, named "GroupMembership", from GroupMembershipColumns
 * followed by BaseColumns. getBaseUri delegates to the static getUri, so both give the platform
 * group membership URI. getViews adds the raw membership URI under the key "RAW", and rows are
 * indexed by "_id".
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

public class GroupMembership extends DatabaseDefinitionTable {

	public GroupMembership() throws ServiceException {
		super("GroupMembership", DefinitionsHelper.append(null, new Columns[] { new GroupMembershipColumns(), new BaseColumns() }));
	}

	@Override
	public Uri getBaseUri() {
		return getUri();
	}

	public static Uri getUri() {
		return Contacts.GroupMembership.CONTENT_URI;
	}

	@Override
	public Map<String, Uri> getViews() {
		// A fresh map on each call with one entry; more views go here as extra key-to-URI pairs.
		Map<String, Uri> views = new HashMap<String, Uri>();
		views.put("RAW", Contacts.GroupMembership.RAW_CONTENT_URI);
		return views;
	}

	@Override
	public String[] getIndexColumns() {
		// A one-element array, so the index is the single column _id.
		String[] columns = { "_id" };
		return columns;
	}
}
