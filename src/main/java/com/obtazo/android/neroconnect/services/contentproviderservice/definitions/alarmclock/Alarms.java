/*
 * Describes the alarm table of the alarm clock provider: its name "Alarms", its combined column
 * set, its index column and the content Uri that queries go to.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.alarmclock;

import android.net.Uri;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class Alarms extends DatabaseDefinitionTable {

	public Alarms() throws ServiceException {
		// Columns come from AlarmsColumns, which declares none of its own, together with
		// BaseColumns.
		super("Alarms", DefinitionsHelper.append(null, new Columns[] { new AlarmsColumns(),
				new BaseColumns() }));
	}

	@Override
	public String[] getIndexColumns() {

		// Rows are identified by _id alone.
		return new String[] { "_id" };
	}

	@Override
	public Uri getBaseUri() {

		// The content Uri is parsed from a fixed string, not taken from a platform constant.
		return Uri.parse("content://com.android.alarmclock/alarm");
	}

}
