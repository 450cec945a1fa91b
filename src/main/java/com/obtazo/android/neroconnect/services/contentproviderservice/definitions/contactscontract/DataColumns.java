package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;

import java.util.HashMap;
import java.util.Map;

/**
 * Generic data row columns. SYNC1 to SYNC4 map to the native data_sync1 to data_sync4.
 */
public class DataColumns implements Columns {
	public String[] getColumnNames() {
		final String columnNames[] = {"MIMETYPE", "RAW_CONTACT_ID", "IS_PRIMARY", "IS_SUPER_PRIMARY", "DATA_VERSION",
				"DATA1", "DATA2", "DATA3", "DATA4", "DATA5", "DATA6", "DATA7", "DATA8", "DATA9", "DATA10", "DATA11",
				"DATA12", "DATA13", "DATA14", "DATA15", "SYNC1", "SYNC2", "SYNC3", "SYNC4"};
		return columnNames;
	}

	public String[] getNativeColumns() {
		final String nativeColumns[] = {"mimetype", "raw_contact_id", "is_primary", "is_super_primary", "data_version",
				"data1", "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9", "data10", "data11",
				"data12", "data13", "data14", "data15", "data_sync1", "data_sync2", "data_sync3", "data_sync4"};
		return nativeColumns;
	}

	/**
	 * data15 holds binary content such as photos, so it is forced to Base64 blob.
	 */
	public Map<String, Integer> getForcedDataModes() {
		Map<String, Integer> forcedDataModes = new HashMap<String, Integer>();
		forcedDataModes.put("data15", Definitions.DATA_MODE_BASE64BLOB);
		return forcedDataModes;
	}
}
