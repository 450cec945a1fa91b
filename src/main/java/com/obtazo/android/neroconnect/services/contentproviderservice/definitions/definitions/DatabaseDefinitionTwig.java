package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions;

import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.util.Vector;

/**
 * A twig is a named column set, so column mapping and validation come from
 * DatabaseDefinitionColumns, and a bad definition fails the constructor.
 */
public abstract class DatabaseDefinitionTwig extends DatabaseDefinitionColumns {

	/**
	 * Defines the columns of a twig (a subtable) of a table.
	 *
	 * @param name Name of the twig
	 * @param columnDescriptions List of columns that is readable inside this twig
	 * @param indexColumns The columns to be indexed
	 * @throws ServiceException
	 */
	public DatabaseDefinitionTwig(String name, Vector<Columns> columnDescriptions, String[] indexColumns) throws ServiceException {
		super(name, columnDescriptions, indexColumns);
	}

	/**
	 * Returns the name of the twig
	 * 
	 * @return The name of the twig
	 */
	public String getName() {
		// This name is the key under which DatabaseDefinitionTable.addTwig stores the twig.
		return mName;
	}

	/**
	 * Returns the twig (the path part that follows the table in the URI).
	 * 
	 * @return Path string following the table name in the URI.
	 */
	public abstract String getTwig();

	/**
	 * Returns true if this twig follows the row index in the URI.
	 * 
	 * @return true if the twig follows the index
	 */
	public abstract boolean isFollowingIndex();
}
