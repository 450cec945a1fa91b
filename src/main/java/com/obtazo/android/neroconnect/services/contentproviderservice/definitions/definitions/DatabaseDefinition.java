package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions;

import android.net.Uri;

import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Database description built once in the constructor from a subclass's table classes. Apart from
 * the name maps, everything is keyed by base URI, so two tables sharing a base URI overwrite each
 * other and the later class wins.
 */
public abstract class DatabaseDefinition {
	private final DatabaseDefinitionTable[] mTablesDefinitions;
	private final Vector<String> mNames;
	private final Map<String, Uri> mDatabases;
	private Map<Uri, DatabaseDefinitionColumns> mColumnDefinitionMap;
	private Map<Uri, String> mWhereClauses;
	private final Map<Uri, Map<String, Uri>> mViews;
	private final Map<Uri, Map<String, DatabaseDefinitionTwig>> mTwigs;

	public abstract String getPrefix();

	protected abstract Class<?>[] getTableDefinitionClasses();

	/**
	 * Manager for the underlying table information. This DatabaseDefinition
	 * will gather the table definitions by using the getTableDefinitionClasses()
	 * and then initialise all fields where the information is needed.
	 *
	 * @throws ServiceException
	 */
	public DatabaseDefinition() throws ServiceException {
		// Must run first, because every create method below reads mTablesDefinitions. It also
		// calls getTableDefinitionClasses before the subclass constructor has run, so that method
		// must not depend on subclass instance fields.
		mTablesDefinitions = createTableDefinitions();
		mNames = createNames();
		// createDatabases rejects a null base URI, so createColumnDefinitionMap, which runs after
		// it, can put base URIs without checking.
		mDatabases = createDatabases();
		mColumnDefinitionMap = createColumnDefinitionMap();
		mWhereClauses = createWhereClauses();
		mViews = createViewMap();
		mTwigs = createTwigMap();
	}

	/**
	 * Returns the names of the underlying database tables
	 *
	 * @return A vector of Strings containing all the table names of this database
	 */
	public Vector<String> getNames() {
		return mNames;
	}

	/**
	 * Returns a mapping between the underlying database tables and their base URIs.
	 *
	 * @return Map of the names of the database tables and their base URIs
	 */
	public Map<String, Uri> getDatabaseTables() {
		return mDatabases;
	}

	/**
	 * Returns the table definitions of this database.
	 *
	 * @return Array of the table definitions
	 */
	public DatabaseDefinitionTable[] getTableDefinitions() {
		return mTablesDefinitions;
	}

	/**
	 * Returns a mapping of all columns in the underlying database.
	 *
	 * @return Map with all columns and their descriptions
	 */
	public Map<Uri, DatabaseDefinitionColumns> getColumnDefinitionsMap() {
		return mColumnDefinitionMap;
	}

	/**
	 * Returns default where clause definitions (if any) for the underlying database tables
	 *
	 * @return Map of default where parameters for the underlying database tables
	 */
	public Map<Uri, String> getWhereClauses() {
		return mWhereClauses;
	}

	/**
	 * Returns the views defined for each table, keyed by the base URI of the table.
	 * 
	 * @return Map of all views names and their Uris from each table
	 */
	public Map<Uri, Map<String, Uri>> getViews() {
		return mViews;
	}

	/**
	 * Returns the twig map for all tables.
	 *
	 * @return Map of all twigs in the database
	 */
	public Map<Uri, Map<String, DatabaseDefinitionTwig>> getTwigs() {
		return mTwigs;
	}

	/**
	 * Returns the default URI parameters of all underlying database tables
	 * that define any.
	 * 
	 * @return Map of all default URIs parameters for this database definition
	 */
	public Map<Uri, String> getDefaultUriParams() {
		Map<Uri, String> defaultUriParams = new HashMap<Uri, String>();
		for(DatabaseDefinitionTable table : mTablesDefinitions) {
			String params = table.getDefaultUriParams();
			// Tables returning null are left out, so a missing key means the table has no default
			// parameters.
			if(params != null) {
				defaultUriParams.put(table.getBaseUri(), table.getDefaultUriParams());
			}
		}
		return defaultUriParams;
	}

	/**
	 * Returns the base URIs of all media tables
	 * 
	 * @return The base URIs of the tables containing media
	 */
	public Uri[] getMediaUris() {
		Vector<Uri> medias = new Vector<Uri>();
		for(DatabaseDefinitionTable table : mTablesDefinitions) {
			if(table.isMediaTable()) {
				medias.add(table.getBaseUri());
			}
		}

		Uri[] mediaUris = new Uri[medias.size()];
		return medias.toArray(mediaUris);
	}

	/**
	 * Returns a list of all names of the database tables defined using underlying
	 * table definitions.
	 * 
	 * @return Vector of all table names in the database
	 * @throws ServiceException
	 */
	protected Vector<String> createNames() throws ServiceException {
		Vector<String> names = new Vector<String>();
		for(DatabaseDefinitionTable table : mTablesDefinitions) {
			String name = table.getName();
			// One nameless table aborts the whole definition rather than being skipped.
			if(name != null) {
				names.add(table.getName());
			} else {
				throw new ServiceException("Failed to initialize.");
			}
		}
		return names;
	}

	/**
	 * Returns a map of all database tables with their corresponding URI as a 
	 * map where each table name is associated with the URI on the given table.
	 * 
	 * @return Map of all tables associated with the URI on the table
	 * @throws ServiceException
	 */
	private Map<String, Uri> createDatabases() throws ServiceException {
		Map<String, Uri> dbs = new HashMap<String, Uri>();
		for(DatabaseDefinitionTable table : mTablesDefinitions) {
			Uri baseUri = table.getBaseUri();
			String tableName = table.getName();
			if((baseUri != null) && (tableName != null)) {
				// With duplicate table names, the last table's URI is kept.
				dbs.put(table.getName(), table.getBaseUri());
			} else {
				throw new ServiceException("Failed to initialize.");
			}
		}
		return dbs;
	}

	/**
	 * Returns a vector of all underlying table definitions by using the
	 * getTableDefinitionsClasses() method which will fetch these from the specific
	 * DatabaseDefinition implementation.
	 * 
	 * @return Array of all the underlying table definitions
	 */
	private DatabaseDefinitionTable[] createTableDefinitions() {
		// Each class needs an accessible no-argument constructor. A class whose instantiation
		// fails is logged and dropped, so the result can be shorter than
		// getTableDefinitionClasses. Linkage errors such as VerifyError and NoClassDefFoundError
		// are dropped the same way.
		Vector<DatabaseDefinitionTable> defs = new Vector<DatabaseDefinitionTable>();

		Class<?>[] classes = getTableDefinitionClasses();
		for(Class<?> clazz : classes) {

			try {
				// Class.newInstance rethrows whatever the constructor throws. A ServiceException
				// from a table constructor is therefore not caught below and aborts the
				// definition.
				DatabaseDefinitionTable tables = (DatabaseDefinitionTable) clazz.newInstance();
				if(tables != null) {
					defs.add(tables);
				} else {
					Definitions.log.info("Failed to initialize dtabase table description " + clazz.getName());
				}

			} catch (VerifyError e) {
				e.printStackTrace();
				Definitions.log.info("Failed to initialize database table description " + clazz.getName() + " due to: " + e.getMessage());
			} catch (NoClassDefFoundError e) {
				e.printStackTrace();
				Definitions.log.info("Failed to initialize database table description " + clazz.getName() + " due to: " + e.getMessage());
			} catch (ClassCastException e) {
				e.printStackTrace();
				Definitions.log.info("Failed to initialize database table description " + clazz.getName() + " due to: " + e.getMessage());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				Definitions.log.info("Failed to initialize database table description " + clazz.getName() + " due to: " + e.getMessage());
			} catch (InstantiationException e) {
				e.printStackTrace();
				Definitions.log.info("Failed to initialize database table description " + clazz.getName() + " due to: " + e.getMessage());
			}
		}

		DatabaseDefinitionTable[] tables = new DatabaseDefinitionTable[defs.size()];
		return defs.toArray(tables);
	}

	/**
	 * Returns a mapping of all URI on table-level (the database tables) and
	 * the corresponding definition of the columns in this table
	 * 
	 * @return Map of definitions of all columns for all tables
	 * @throws ServiceException
	 */
	private Map<Uri, DatabaseDefinitionColumns> createColumnDefinitionMap() throws ServiceException {
		Map<Uri, DatabaseDefinitionColumns> columns = new HashMap<Uri, DatabaseDefinitionColumns>();
		for(DatabaseDefinitionTable table : mTablesDefinitions) {
			columns.put(table.getBaseUri(), table.getColumns());
		}
		return columns;
	}

	/**
	 * Returns all special where clauses for the underlying table definitions
	 * 
	 * @return Map of all special where clauses for the database
	 * @throws ServiceException
	 */
	private Map<Uri, String> createWhereClauses() throws ServiceException {
		Map<Uri, String> whereClauses = new HashMap<Uri, String>();
		for(DatabaseDefinitionTable table : mTablesDefinitions) {
			Uri baseUri = table.getBaseUri();
			if(baseUri != null) {
				// A null where clause is stored as a null value, so containsKey is true for every
				// table. Check the value instead.
				whereClauses.put(baseUri, table.getWhereClause());
			} else {
				throw new ServiceException("Failed to initialize.");
			}
		}
		return whereClauses;
	}

	/**
	 * Returns a list of all views that has been defined through the
	 * implementation of the DatabaseDefinition by the
	 * DatabaseDefinitionTable.getViews() for all the underlying table definitions.
	 * 
	 * @return Map of all views for the underlying tables
	 * @throws ServiceException
	 */
	private Map<Uri, Map<String, Uri>> createViewMap() throws ServiceException {
		Map<Uri, Map<String, Uri>> views = new HashMap<Uri, Map<String, Uri>>();
		for(DatabaseDefinitionTable table : mTablesDefinitions) {
			Uri baseUri = table.getBaseUri();
			Map<String, Uri> viewMap = table.getViews();
			// A null from getViews is fatal. A table with no views must return an empty map, as
			// the default does.
			if((baseUri != null) && (viewMap != null)) {
				views.put(baseUri, viewMap);
			} else {
				throw new ServiceException("Failed to initialize.");
			}
		}
		return views;
	}

	/**
	 * Returns a list of all twigs in the underlying table definitions.
	 * 
	 * @return Map of all twigs for the database
	 * @throws ServiceException
	 */
	private Map<Uri, Map<String, DatabaseDefinitionTwig>> createTwigMap() throws ServiceException {
		Map<Uri, Map<String, DatabaseDefinitionTwig>> twigs = new HashMap<Uri, Map<String, DatabaseDefinitionTwig>>();
		for(DatabaseDefinitionTable table : mTablesDefinitions) {
			Uri baseUri = table.getBaseUri();
			Map<String, DatabaseDefinitionTwig> twigMap = table.getTwigs();
			// The same rule applies to twigs. The map is stored by reference, so twigs a table
			// adds later still show up here.
			if((baseUri != null) && (twigMap != null)) {
				twigs.put(baseUri, twigMap);
			} else {
				throw new ServiceException("Failed to initialize.");
			}
		}
		return twigs;
	}
}
