/*
 * Describes the call log table for the definitions framework. It is named "Calls" and takes its
 * columns from CallsColumns followed by BaseColumns. It reads from the platform call log content
 * URI, adds one view under the key "FILTER" and indexes rows by "_id".
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calllog;

import android.net.Uri;
import android.provider.CallLog;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;

public class Calls extends DatabaseDefinitionTable {

	public Calls() throws ServiceException {
		// The column sets go in the order CallsColumns then BaseColumns, combined by
		// DefinitionsHelper.append with null as its first argument.
		super("Calls", DefinitionsHelper.append(null, new Columns[] { new CallsColumns(), new BaseColumns() }));
	}

	@Override
	public Uri getBaseUri() {
		return CallLog.Calls.CONTENT_URI;
	}

	@Override
	public Map<String, Uri> getViews() {
		// A new map is built on each call, so a caller's changes do not carry over to later calls.
		Map<String, Uri> views = new HashMap<String, Uri>();
		views.put("FILTER", CallLog.Calls.CONTENT_FILTER_URI);
		return views;
	}

	@Override
	public String[] getIndexColumns() {
		String[] columns = { "_id" };
		return columns;
	}

}
