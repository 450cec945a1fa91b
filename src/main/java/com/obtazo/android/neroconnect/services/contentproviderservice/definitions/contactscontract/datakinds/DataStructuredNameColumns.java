/*
 * Lists nine name parts under simple upper-case names with their matching provider columns, and
 * forces no data modes.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class DataStructuredNameColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		return new String[] {
				"DISPLAY_NAME",
				"GIVEN_NAME",
				"FAMILY_NAME",
				"PREFIX",
				"MIDDLE_NAME",
				"SUFFIX",
				"PHONETIC_GIVEN_NAME",
				"PHONETIC_MIDDLE_NAME",
				"PHONETIC_FAMILY_NAME"
		};
	}

	@Override
	public String[] getNativeColumns() {
		// The order must match getColumnNames entry for entry, because consumers pair the two
		// arrays by index. For example, index 1 pairs GIVEN_NAME with StructuredName.GIVEN_NAME.
		// Moving an entry in only one array maps a name to the wrong column.
		return new String[] {
				StructuredName.DISPLAY_NAME,
				StructuredName.GIVEN_NAME,
				StructuredName.FAMILY_NAME,
				StructuredName.PREFIX,
				StructuredName.MIDDLE_NAME,
				StructuredName.SUFFIX,
				StructuredName.PHONETIC_GIVEN_NAME,
				StructuredName.PHONETIC_MIDDLE_NAME,
				StructuredName.PHONETIC_FAMILY_NAME
		};
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
        Map<String, Integer> dataModeMap = new HashMap<String, Integer>();

        return dataModeMap;
	}

}
