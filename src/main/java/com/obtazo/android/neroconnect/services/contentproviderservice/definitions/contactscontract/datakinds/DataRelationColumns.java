/*
 * Exposes the relation's name column under the simple name NAME, with no forced data mode.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import android.provider.ContactsContract.CommonDataKinds.Relation;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class DataRelationColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		return new String[] {
				"NAME"
		};
	}

	@Override
	public String[] getNativeColumns() {
		// Index-aligned with getColumnNames.
		return new String[] {
				Relation.NAME
		};
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
        // The returned map is empty but never null, and a new one is built per call.
        Map<String, Integer> dataModeMap = new HashMap<String, Integer>();

        return dataModeMap;
	}

}
