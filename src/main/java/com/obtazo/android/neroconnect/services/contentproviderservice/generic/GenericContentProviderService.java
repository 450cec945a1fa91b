package com.obtazo.android.neroconnect.services.contentproviderservice.generic;

import android.content.Context;
import android.net.Uri;

import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.neroconnect.services.RegisteredService;
import com.obtazo.android.neroconnect.services.contentproviderservice.ContentProviderServiceQuery;
import com.obtazo.android.neroconnect.services.contentproviderservice.Database;
import com.obtazo.android.neroconnect.services.contentproviderservice.Row;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.common.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

@WebService
public class GenericContentProviderService implements RegisteredService {

	protected final Context	mContext;

	public static Logger log = Logger.getLogger(GenericContentProviderService.class.getSimpleName());

	public GenericContentProviderService(final Context context) {
		mContext = context;
	}

	@Override
	@SuppressWarnings("unused")
	public void onRegister()  {
		
	}

	@Override
	@SuppressWarnings("unused")
	public void onUnregister() {
		
	}

	public void initialize() throws ServiceException {
		
	}

	@WebMethod(
			readOnly=true
			)
	public Database query(
			@WebParam(
					name="uri")							final String	uri,
			@WebParam(
					name="columns",
					optional=true)					final String	strColumns,
			@WebParam(
					name="binColumns",
					optional=true)					final String	binColumns,
			@WebParam(
					name="filter",
					defaultValue="false",
					optional=true)					final boolean	filter)
	throws ServiceException {
		// Both lists come from optional parameters, so they may be absent; each piece becomes a
		// column that maps to itself.
		final String[] strColumnsArray = StringUtils.splitString(strColumns, ",");
		final String[] binColumnsArray = StringUtils.splitString(binColumns, ",");

		final Map<String, String>	predefinedColumns = new HashMap<String, String>();
		final Map<String, Integer>	predefinedColumnModes = new HashMap<String, Integer>();

		for (final String strColumn : strColumnsArray) {
			predefinedColumns.put(strColumn, strColumn);
		}
		// A column named in both lists is simply put again with the same value, and it still gets
		// the blob mode, because modes are set only here.
		for (final String binColumn : binColumnsArray) {
			predefinedColumns.put(binColumn, binColumn);
			// mode 1 marks a binary column
			predefinedColumnModes.put(binColumn, Definitions.DATA_MODE_BASE64BLOB);
		}

		final String realUri = uri.startsWith("content://") ? uri : (uri.startsWith("//") ? "content:" + uri : "content://" + uri);

		// The filter flag picks the level: true asks for LEVEL_DEFINED_COLUMNS and false (the
		// default) for LEVEL_RAW_COLUMNS.
		final Database database = ContentProviderServiceQuery.doQueryUri(
				mContext,
				null,
				null,
				predefinedColumns,
				predefinedColumnModes,
				Uri.parse(realUri),
				null,
				filter ? Definitions.LEVEL_DEFINED_COLUMNS : Definitions.LEVEL_RAW_COLUMNS,
				0,
				-1);

		// Whatever level was asked for, every non-null row is set back to LEVEL_RAW_COLUMNS before
		// the result is returned. Null rows, and a null row array, are skipped.
		final Row[] rows = database.mRows;
		if (rows != null) {
			for (final Row row : rows) {
				if (row != null) {
					row.mLevel = Definitions.LEVEL_RAW_COLUMNS;
				}
			}
		}
		// The infos are cleared, so callers of this method never receive them, whatever doQueryUri
		// filled in.
		database.mInfos = null;

		return database;
	}

}
