/*
 * Turns a slash-separated target such as "table/view/rowId/twig" into a content Uri and the column
 * definition that describes it, using the tables, default URI parameters, views and twigs held by
 * a Definitions object. All resolution happens in the constructor, which leaves its result in mUri
 * and mColumnDefinition for subclasses and package code to read. The two static helpers are
 * independent of that state: one matches a Uri against the media tables, the other picks the data
 * mode for a single column.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice;

import android.net.Uri;
import android.text.TextUtils;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTwig;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;
import com.obtazo.android.neroconnect.services.contentproviderservice.exceptions.ContentProviderServiceException;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.common.StringUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

public class ServiceRequestParameterHelper {
	public static Logger log = Logger
			.getLogger(ServiceRequestParameterHelper.class.getSimpleName());

	protected Uri mUri;
	protected DatabaseDefinitionColumns mColumnDefinition;

	/**
	 * Fails with an exception on an empty target, an unknown table, view or twig, or a twig
	 * without a row id. Example without default parameters: "T/V/7" resolves to the Uri registered
	 * for view V of table T, with "7" appended.
	 */
	public ServiceRequestParameterHelper(Definitions baseDefinition,
			String target) throws ServiceException {

		if (target == null || target.length() == 0) {
			throw new ContentProviderServiceException(
					"Missing target information", null);
		}
		mUri = null;
		String[] targetParts = StringUtils.splitString(target, "/");
		String tableName = targetParts[0];

		Uri uri = baseDefinition.getDatabaseTables().get(tableName);
		if (uri == null) {
			throw new ServiceException("Undefined URI for database " + tableName);
		}
		mUri = uri;

		// Column definitions are looked up by the table's name. A twig further down may
		// replace this definition.
		mColumnDefinition = baseDefinition.getTableColumnsMap().get(tableName);

		// Default parameters are keyed by the table Uri. When present, view, row and twig handling
		// is skipped: target "T" with default "a/b" gives tableUri/a/b, while "T/x/y" gives
		// tableUri/x/y and ignores the default.
		String defaultUri = baseDefinition.getDefaultUriParams().get(uri);
		if (defaultUri != null) {
			int target_index = 1;
			// without explicit path parts the default parameters are used
			if (targetParts.length == 1) {
				targetParts = StringUtils.splitString(defaultUri, "/");
				target_index = 0;
			}
			for (int i = target_index; i < targetParts.length; i++) {
				mUri = Uri.withAppendedPath(mUri, targetParts[i]);
			}
		} else {

			// Path parts after the fourth are ignored.
			String viewName = targetParts.length > 1 ? targetParts[1] : null;
			String rowId = targetParts.length > 2 ? targetParts[2] : null;
			String twigName = targetParts.length > 3 ? targetParts[3] : null;
			if (viewName != null) {
				// An empty view name keeps the table Uri.
				if (viewName.length() != 0) {
					Map<String, Uri> viewsMap = baseDefinition.getViews().get(
							uri);
					if (viewsMap == null) {
						throw new ServiceException(
								"Undefined view for database " + tableName);
					}
					mUri = viewsMap.get(viewName);
					if (mUri == null) {
						throw new ServiceException(
								"Undefined view for database " + tableName);
					}
				}
			}

			DatabaseDefinitionTwig twig = null;
			if (!TextUtils.isEmpty(twigName)) {
				// Twigs, like views, are found by the table Uri, but the twig path is appended to
				// mUri, which may already be a view Uri.
				Map<String, DatabaseDefinitionTwig> twigsMap = baseDefinition
						.getTwigs().get(uri);

				if (twigsMap == null) {
					throw new ServiceException(
							"Undefined twig for database " + tableName);
				}
				twig = twigsMap.get(twigName);
				if (twig == null) {
					throw new ServiceException(
							"Undefined twig for database " + tableName);
				}

				if (TextUtils.isEmpty(rowId)) {
					throw new ContentProviderServiceException(
							"Please set a rowID for this twig.", null);
				}

				if (twig == null) {
					throw new ContentProviderServiceException(
							"unknown twig " + twigName, null);
				}
			}
			// The order of row id and twig path depends on the twig: with row id 42 and twig path
			// "p", a following-index twig gives base/42/p, any other gives base/p/42. A twig also
			// replaces the table's column definition.
			if (twig == null) {
				if (!TextUtils.isEmpty(rowId)) {
					mUri = Uri.withAppendedPath(mUri, rowId);
				}
			} else {
				if (twig.isFollowingIndex()) {
					mUri = Uri.withAppendedPath(mUri, rowId);
				}
				mUri = Uri.withAppendedPath(mUri, twig.getTwig());
				mColumnDefinition = twig;
				if (!twig.isFollowingIndex()) {
					mUri = Uri.withAppendedPath(mUri, rowId);
				}
			}
		}
	}

	/**
	 * Compares with Uri.equals, so a media Uri with an appended row id does not match its base
	 * media Uri.
	 */
	public static boolean isMediaTable(Definitions baseDefinition, Uri mUri) {
		Uri[] mediaTables = baseDefinition.getMediaUris();
		for (Uri u : mediaTables) {
			if (u.equals(mUri)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts at string mode; a null column name or a null native name switches to base64 blob, and
	 * a null native name falls back to the column name. A forced entry for the native name
	 * overrides both.
	 */
	static int getColumnDataMode(Map<String, Integer> forcedDataModes,
			String nativeColumnName, String columnName) throws ServiceException {

		Iterator<String> keysIterator = forcedDataModes.keySet().iterator();
		int type = Definitions.DATA_MODE_STRING;
		if (columnName == null) {
			type = Definitions.DATA_MODE_BASE64BLOB;
		}
		if (nativeColumnName == null) {
			nativeColumnName = columnName;
			type = Definitions.DATA_MODE_BASE64BLOB;
		}
		while (keysIterator.hasNext()) {
			String name = keysIterator.next();
			if (name.equals(nativeColumnName)) {
				try {
					// Unboxing a null mapped value throws NullPointerException, which becomes a
					// ServiceException here.
					type = forcedDataModes.get(name);
				} catch (NullPointerException e) {
					log.warning("Invalid data mode definition for " + name
							+ " searching for \"" + nativeColumnName + "\"/\""
							+ columnName + "\"");
					throw new ServiceException("Invalid column mode definition.");
				}
				break;

			}
		}
		return type;
	}

}
