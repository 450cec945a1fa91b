/*
 * Lists the eight exposed SMS column names beside their native provider names, in matching order,
 * and forces no data mode on any column.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.sms;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class SmsColumns implements Columns {

	/**
	 * Position i here lines up with position i in getNativeColumns, for example BODY at index 5
	 * beside body at index 5; both arrays must stay the same length and order.
	 */
	@Override
	public String[] getColumnNames() {
		return new String[] {"THREAD_ID", "ADDRESS", "PERSON", "DATE", "TYPE", "BODY", "READ", "STATUS"};
	}

	@Override
	public String[] getNativeColumns() {
		return new String[] {"thread_id", "address", "person", "date", "type", "body", "read", "status"};
	}

	/**
	 * A new empty map is returned on each call, so none of the eight columns has a forced data
	 * mode.
	 */
	@Override
	public Map<String, Integer> getForcedDataModes() {
		final Map<String, Integer> map = new HashMap<String, Integer>();

		return map;
	}

}
