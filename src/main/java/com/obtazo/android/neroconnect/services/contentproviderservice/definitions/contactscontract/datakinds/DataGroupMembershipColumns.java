/*
 * Maps GROUP_ROW_ID to data1 and GROUP_SOURCE_ID to group_sourceid by position, with no forced
 * mode.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class DataGroupMembershipColumns implements Columns {
	
	@Override
	public String[] getColumnNames() {
		return new String[] { "GROUP_ROW_ID", "GROUP_SOURCE_ID" };
	}

	@Override
	public String[] getNativeColumns() {
		// group_sourceid is the only native name here outside the dataN pattern. DataKindColumns
		// also names data1, as DATA.
		return new String[] { "data1", "group_sourceid" };
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
		return new HashMap<String, Integer>();
	}
}
