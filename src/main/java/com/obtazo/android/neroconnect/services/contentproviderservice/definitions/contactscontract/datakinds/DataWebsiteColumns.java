/*
 * Exposes the website's URL column under the simple name URL, with no forced data mode.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import android.provider.ContactsContract.CommonDataKinds.Website;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;

import java.util.HashMap;
import java.util.Map;

public class DataWebsiteColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		return new String[] {
				"URL"
		};
	}

	@Override
	public String[] getNativeColumns() {
		// Index-aligned with getColumnNames.
		return new String[] {
				Website.URL
		};
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
        // The returned map is empty but never null, and a new one is built per call.
        Map<String, Integer> dataModeMap = new HashMap<String, Integer>();

        return dataModeMap;
	}

}
