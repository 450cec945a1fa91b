package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions;

import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Resolved column set of one table or twig. It holds simple-to-native and native-to-simple maps,
 * plus forced data modes keyed by native name, all filled once in the constructor.
 */
public class DatabaseDefinitionColumns {
	public static Logger log = Logger.getLogger(DatabaseDefinitionColumns.class.getSimpleName());

	protected final String mName;
	private final Vector<Columns> mColumnDescriptions;
	private final String[] mIndexColumns;
	private final Map<String, String> mColumnsMap;
	private final Map<String, String> mNativeColumnsMap;
	private final Map<String, Integer> mForcedDataModes;

	/**
	 * Definition of the columns used in the underlying database. All the columns defined
	 * in the vector of column descriptions are mapped between their simple and native
	 * names, and their forced data modes are collected.
	 *
	 * @param name Name of the database containing the columns
	 * @param columnDescriptions List of columns description in the given database
	 * @param indexColumns The columns to be used when creating indexes
	 * @throws ServiceException
	 */
	public DatabaseDefinitionColumns(String name, Vector<Columns> columnDescriptions, String[] indexColumns) throws ServiceException {
		mName = name;
		// The vector and the index array are kept by reference, not copied.
		mColumnDescriptions = columnDescriptions;
		mIndexColumns = indexColumns;
		mColumnsMap = new HashMap<String, String>();
		mNativeColumnsMap = new HashMap<String, String>();
		mForcedDataModes = new HashMap<String, Integer>();

		for(Columns columns : columnDescriptions) {
			String[] simpleColumns = columns.getColumnNames();
			String[] nativeColumns = columns.getNativeColumns();
			Map<String, Integer> colModes = columns.getForcedDataModes();

			// Checked before pairing, since the loop below pairs entries by index.
			if(simpleColumns.length != nativeColumns.length) {
				throw new ServiceException("Failed to setup column definition " + getClass().getSimpleName() + " - column definition mismatch.");
			}

			for(int index = 0; index < simpleColumns.length; index++) {
				// If two descriptions share a simple or native name, the later description's
				// pairing replaces the earlier one in that map.
				mColumnsMap.put(simpleColumns[index], nativeColumns[index]);
				mNativeColumnsMap.put(nativeColumns[index], simpleColumns[index]);
			}

			// A null mode map is skipped. For the same native column, modes from later
			// descriptions replace earlier ones.
			if(colModes != null) {
				for(String column : colModes.keySet()) {
					int mode = colModes.get(column);
					mForcedDataModes.put(column, mode);
				}
			}
		}

		// every forced data mode must be set
		int mode = 0;
		for(String key : mForcedDataModes.keySet()) {
			try {
				mode = mForcedDataModes.get(key);
			} catch(NullPointerException ex) {
				log.warning("Invalid data mode definition for " + key + " searching for \"" + name + "\"");
				throw new ServiceException("Invalid column mode definition in \"" + name + "\"");
			}
		}
	}

	/**
	 * Returns a list of the descriptions of the columns used in the underlying database.
	 *
	 * @return Vector of all the column descriptions
	 */
	public Vector<Columns> getColumnDescriptions() {
		return mColumnDescriptions;
	}

	/**
	 * Returns a mapping from the simple column names given by client calls
	 * to the native columns of the table.
	 *
	 * @return Map of simple column names to native column names
	 */
	public Map<String, String> getColumnsMap() {
		return mColumnsMap;
	}

	/**
	 * Returns a mapping from the native columns to their simple names.
	 *
	 * @return Map of native column names to simple column names
	 */
	public Map<String, String> getNativeColumnsMap() {
		return mNativeColumnsMap;
	}

	/**
	 * Returns the forced data modes of the native columns.
	 *
	 * @return Map of the native column names and their data modes
	 */
	public Map<String, Integer> getForcedDataModes() {
		return mForcedDataModes;
	}

	/**
	 * Returns an array of the columns to be used when creating indexes.
	 *
	 * @return Array of the columns to be indexed
	 */
	public String[] getIndexColumns() {
		return mIndexColumns;
	}
}
