package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions;

import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.util.Map;

/**
 * getColumnNames and getNativeColumns are parallel arrays of equal length. getForcedDataModes
 * should return an empty map, not null, because CollectedColumns iterates it without a null check.
 */
public interface Columns {
	/**
	 * Returns names of the columns defined in the Columns interface class. By doing this
	 * API is able to send client code the column names it has requested.
	 *
	 * @return an array of the columns defined in the Columns interface
	 * @throws ServiceException
	 */
	public String[] getColumnNames() throws ServiceException;

	/**
	 * Returns the "real" values of the columns defined in the Columns interface class.
	 * By doing this the API is able to send the correct columns to the ContentProvider and
	 * hereby get the columns requested by the client code.
	 *
	 * @return the "real columns behind the columns defined in the Columns interface
	 * @throws ServiceException
	 */
	public String[] getNativeColumns() throws ServiceException;

	/**
	 * Returns a map of native columns and their forced data mode values.
	 *
	 * @return A map with native columns string values and their corresponding values.
	 */
	public Map<String, Integer>getForcedDataModes();
}
