/*
 * Maps the two membership columns between exported and native names by position, and forces no
 * data modes.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contacts;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class GroupMembershipColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		String[] names = { "GROUP_ID", "PERSON_ID" };
		return names;
	}

	@Override
	public String[] getNativeColumns() {
		// The order must follow getColumnNames: GROUP_ID pairs with group_id, and PERSON_ID with
		// person.
		String[] names = { "group_id", "person" };
		return names;
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
		Map<String, Integer> data = new HashMap<String, Integer>();
		return data;
	}
}
