/*
 * Maps the single simple column PHOTO to the provider's photo column and forces that column into
 * the Base64 blob data mode.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import android.provider.ContactsContract.CommonDataKinds.Photo;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;

import java.util.HashMap;
import java.util.Map;

public class DataPhotoColumns implements Columns {

	@Override
	public String[] getColumnNames() {
		return new String[] {
				"PHOTO"
		};
	}

	@Override
	public String[] getNativeColumns() {
		// This array must stay index-aligned with getColumnNames, so entry 0 here is the native
		// column behind PHOTO.
		return new String[] {
				Photo.PHOTO
		};
	}

	@Override
	public Map<String, Integer> getForcedDataModes() {
        // A new map is built on every call and is keyed by native column name, not by the simple
        // name.
        Map<String, Integer> dataModeMap = new HashMap<String, Integer>();

        dataModeMap.put(Photo.PHOTO, Definitions.DATA_MODE_BASE64BLOB);

        return dataModeMap;
	}

}
