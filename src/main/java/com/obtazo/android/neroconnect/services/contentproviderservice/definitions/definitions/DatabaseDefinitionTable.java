package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions;

import android.net.Uri;

import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Base for one table definition. Subclasses need a no-argument constructor because
 * DatabaseDefinition creates them by reflection.
 */
public abstract class DatabaseDefinitionTable {
	public static Logger log = Logger.getLogger(DatabaseDefinitionTable.class.getSimpleName());

	private final String mName;
	private Map<String, DatabaseDefinitionTwig> mTwigs;
	private DatabaseDefinitionColumns mColumns;

	/**
	 * A definition of a table in a database. A table definition contains the
	 * name of the table, the base URI of the table, all columns, parameters and
	 * twigs in the table.
	 *
	 * @param name The name of the table
	 * @param columnDescriptions List of columns for this table
	 * @throws ServiceException
	 */
	protected DatabaseDefinitionTable(String name, Vector<Columns> columnDescriptions) throws ServiceException {
		mName = name;
		// Created before the subclass constructor body runs, so a subclass can call addTwig from
		// its own constructor.
		mTwigs = new HashMap<String, DatabaseDefinitionTwig>();

		// getIndexColumns is called here, before subclass fields are initialised, so overrides
		// must not read instance fields.
		mColumns = new DatabaseDefinitionColumns(name, columnDescriptions, getIndexColumns());
	}

	/**
	 * Returns the name of the table
	 *
	 * @return The name of the table
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Returns a map of Uri's indexed by a name. By default the table has no views.
	 *
	 * @return List of views in the table
	 */
	public Map<String, Uri> getViews() {
		// Returns a new empty map on each call. DatabaseDefinition treats null as an error, so
		// overrides should return an empty map instead.
		return new HashMap<String, Uri>();
	}

	/**
	 * Returns the map of twigs (subtables) extending the database.
	 *
	 * @return Map of all the twigs for the table
	 * @throws ServiceException
	 */
	public Map<String, DatabaseDefinitionTwig> getTwigs() throws ServiceException {
		return mTwigs;
	}

	/**
	 * Returns the default URI parameters of the table, or null if there are none.
	 *
	 * @return Formatted URI parameters
	 */
	public String getDefaultUriParams() {
		return null;
	}

	/**
	 * Returns the default where clause of the table, or null if there is none.
	 *
	 * @return The where clause selecting the rows of this table
	 */
	public String getWhereClause() {
		return null;
	}

	/**
	 * Returns true if this table contains media
	 *
	 * @return true if table has media, false otherwise
	 */
	public boolean isMediaTable() {
		return false;
	}

	/**
	 * Returns the columns to be used when creating indexes.
	 *
	 * @return The indexed columns of the table
	 */
	public abstract String[] getIndexColumns();

	/**
	 * Returns the base Uri of the table
	 *
	 * @return The base URI of the table
	 */
	public abstract Uri getBaseUri();

	/**
	 * Register a twig (subtable) in the table definition.
	 *
	 * @param twig The desired twig to add
	 */
	protected void addTwig(DatabaseDefinitionTwig twig) {
		// Twigs are keyed by name. Adding a second twig with the same name replaces the first.
		mTwigs.put(twig.getName(), twig);
	}

	/**
	 * Returns the definition of the columns matching this table.
	 *
	 * @return The definition of the table columns
	 */
	protected DatabaseDefinitionColumns getColumns() {
		return mColumns;
	}
}
