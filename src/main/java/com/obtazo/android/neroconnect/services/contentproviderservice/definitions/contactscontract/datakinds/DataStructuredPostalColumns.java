/*
 * Maps eight postal address fields to their provider columns, with no forced data modes.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class DataStructuredPostalColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		return new String[] {
				"CITY",
				"COUNTRY",
				"FORMATTED_ADDRESS",
				"NEIGHBORHOOD",
				"POBOX",
				"POSTCODE",
				"REGION",
				"STREET"
		};
	}

	@Override
	public String[] getNativeColumns() {
		// Index-aligned with getColumnNames: POSTCODE at index 5 resolves to
		// StructuredPostal.POSTCODE at index 5. A new field belongs at the same position in both
		// arrays. A count mismatch is rejected, and a position mismatch pairs the wrong columns.
		return new String[] {
				StructuredPostal.CITY,
				StructuredPostal.COUNTRY,
				StructuredPostal.FORMATTED_ADDRESS,
				StructuredPostal.NEIGHBORHOOD,
				StructuredPostal.POBOX,
				StructuredPostal.POSTCODE,
				StructuredPostal.REGION,
				StructuredPostal.STREET
		};
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
        Map<String, Integer> dataModeMap = new HashMap<String, Integer>();

        return dataModeMap;
	}

}
