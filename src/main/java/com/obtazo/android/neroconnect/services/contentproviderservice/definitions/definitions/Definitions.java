/*
 * Builds one merged registry from a fixed list of provider definition classes. The constructor
 * creates each class, checks that its table names and table URIs match one to one, and copies its
 * column definitions, where clauses, twigs, views, media URIs and default URI parameters into
 * shared maps. Those maps are keyed by URI or by the qualified name "prefix.name". Each
 * definition's tables are registered first, because the where-clause, twig and view steps accept
 * only URIs from that same definition. Any inconsistency aborts construction with a
 * ServiceException. The getters return the live collections, so callers read and can change the
 * registry's own state.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions;

import android.net.Uri;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.alarmclock.AlarmClockDefinitions;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.browser.BrowserDefinitions;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calendar.CalendarDefinitions;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calllog.CallLogDefinitions;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contacts.ContactsDefinitions;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.ContactsContractDefinitions;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.dictionary.DictionaryDefinitions;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.media.MediaDefinitions;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.mms.MmsDefinitions;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.settings.SettingsDefinitions;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.sms.SmsDefinitions;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

public class Definitions implements DefinitionsSerializable
{
    /**
     * Data modes: 0 marks a column value as a plain string and 1 as a Base64 blob. isPlainString
     * and isBase64Blob test for them.
     */
    public static final int DATA_MODE_STRING = 0;

    public static final int DATA_MODE_BASE64BLOB = 1;

    public static final int DEFAULT_DATA_MODE = Definitions.DATA_MODE_STRING;

    public static final int DEFAULT_DATA_MODE_KNOWN_COLUMNS = Definitions.DATA_MODE_BASE64BLOB;

    /**
     * Shared logger; DefinitionsHelper also writes its column-map setup messages here.
     */
    public static Logger log = Logger.getLogger(Definitions.class.getSimpleName());
    
    public static final int LEVEL_ROW_ID = 0;

    public static final int LEVEL_DEFINED_COLUMNS = 1;

    public static final int LEVEL_ALL_COLUMNS = 2;

    public static final int LEVEL_RAW_COLUMNS = 3;

    /**
     * The order of this array is the processing order. It decides which definition's entry
     * survives when two use the same URI key, and which qualified name is reported as the
     * duplicate.
     */
    private final Class<?>[] mDatabaseDefinitionsClasses = { AlarmClockDefinitions.class, 
                                                             BrowserDefinitions.class, 
                                                             CalendarDefinitions.class, 
                                                             CallLogDefinitions.class, 
                                                             ContactsContractDefinitions.class, 
                                                             ContactsDefinitions.class, 
                                                             DictionaryDefinitions.class,
                                                             MediaDefinitions.class, 
                                                             MmsDefinitions.class, 
                                                             SettingsDefinitions.class, 
                                                             SmsDefinitions.class, };

    public Vector<DatabaseDefinition> mDefinitions;

    public Vector<String> mNames;

    /**
     * Maps qualified name "prefix.name" to a table URI; addDatabaseTables keeps these names unique
     * across all definitions.
     */
    public Map<String, Uri> mDatabases;

    /**
     * The per-URI maps from here on are merged without conflict checks, so a later definition that
     * reuses a URI replaces the earlier entry.
     */
    public Map<Uri, DatabaseDefinitionColumns> mColumnDefinitionsMap;

    public Map<Uri, String> mWhereClauses;

    public Map<Uri, Map<String, DatabaseDefinitionTwig>> mTwigs;

    public Map<Uri, Map<String, Uri>> mViews;

    /**
     * Can hold the same URI more than once, since addMediaTables appends without checking.
     */
    public Vector<Uri> mMediaTables;
    
    public Map<Uri, String> mDefaultParamsMap;

    /**
     * Column definitions by qualified table name, and where clauses by column definition: kept per
     * table, so tables that share one base URI keep their own.
     */
    public Map<String, DatabaseDefinitionColumns> mTableColumnsMap;

    /**
     * Keyed by the columns object itself, so two tables that return the same columns object share
     * one entry, holding the later table's clause.
     */
    public Map<DatabaseDefinitionColumns, String> mTableWhereClauses;
    
    public Definitions() throws ServiceException
    {
        mDefinitions = new Vector<DatabaseDefinition>();
        mNames = new Vector<String>();
        mDatabases = new HashMap<String, Uri>();
        mColumnDefinitionsMap = new HashMap<Uri, DatabaseDefinitionColumns>();
        mWhereClauses = new HashMap<Uri, String>();
        mTwigs = new HashMap<Uri, Map<String, DatabaseDefinitionTwig>>();
        mViews = new HashMap<Uri, Map<String, Uri>>();
        mMediaTables = new Vector<Uri>();
        mDefaultParamsMap = new HashMap<Uri, String>();
        mTableColumnsMap = new HashMap<String, DatabaseDefinitionColumns>();
        mTableWhereClauses = new HashMap<DatabaseDefinitionColumns, String>();
        for (Class<?> def : mDatabaseDefinitionsClasses)
        {
            DatabaseDefinition definition = null;
            try
            {
                // newInstance needs an accessible no-argument constructor. A failure there throws
                // InstantiationException or IllegalAccessException and aborts the whole registry,
                // while a VerifyError or a class that is not a DatabaseDefinition only skips that
                // entry.
                definition = (DatabaseDefinition) def.newInstance();
            }
            catch (VerifyError err)
            {
                log.info("Skipping class " + def.getSimpleName() + " (creation failed).");
                continue;
            }
            catch (ClassCastException cce)
            {
                cce.printStackTrace();
                log.info("Skipping class " + def.getSimpleName() + " (not a database definition).");
                continue;
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
                String id = definition == null ? "" : definition.getClass().getSimpleName();
                throw new ServiceException("Initialization failed. " + id, e);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
                String id = definition == null ? "" : definition.getClass().getSimpleName();
                throw new ServiceException("Initialization failed. " + id, e);
            }

            mDefinitions.add(definition);

            // Must run before the where-clause, twig and view steps, which reject any URI missing
            // from the list returned here.
            Vector<Uri> tables = addDatabaseTables(definition.getPrefix(),
                                                   definition.getDatabaseTables(),
                                                   definition.getNames());

            Map<Uri, DatabaseDefinitionColumns> defs = definition.getColumnDefinitionsMap();
            Set<Uri> keySet = defs.keySet();
            // Copied key by key; a URI already present from an earlier definition is overwritten.
            for (Uri key : keySet)
            {
                mColumnDefinitionsMap.put(key, defs.get(key));
            }

            for (DatabaseDefinitionTable table : definition.getTableDefinitions())
            {
                // Keyed as prefix plus table name, for example prefix "sms" and table "inbox" give
                // "sms.inbox". Tables that share a base URI therefore still keep separate column
                // definitions.
                mTableColumnsMap.put(definition.getPrefix() + "." + table.getName(), table.getColumns());
                mTableWhereClauses.put(table.getColumns(), table.getWhereClause());
            }

            addWhereClauses(definition.getWhereClauses(), tables);

            addTwigs(definition.getTwigs(), tables);

            addViews(definition.getViews(), tables);

            addMediaTables(definition.getMediaUris());

            // putAll likewise lets a later definition replace the default parameters for a URI.
            mDefaultParamsMap.putAll(definition.getDefaultUriParams());
        }
    }

    @Override
    public Vector<DatabaseDefinition> getDefinitions()
    {
        return mDefinitions;
    }

    @Override
    public Vector<String> getNames()
    {
        return mNames;
    }

    /**
     * A mode other than 0 or 1 makes both this method and isBase64Blob return false.
     */
    public static boolean isPlainString(int mode)
    {
        return mode == Definitions.DATA_MODE_STRING;
    }

    public static boolean isBase64Blob(int mode)
    {
        return mode == Definitions.DATA_MODE_BASE64BLOB;
    }
    
    /**
     * Checks both directions: every name must be a key in uris, and every key must appear in
     * names. For example, names {"a"} with uris {"a","b"} fails on "b". Entries go into mNames and
     * mDatabases while they are checked, ahead of any later failure that aborts construction.
     */
    private Vector<Uri> addDatabaseTables(String prefix, Map<String, Uri> uris, Vector<String> names)
                                                                                     throws ServiceException
    {
        if (names == null || uris == null)
        {
            throw new ServiceException("Initialization failed. Undefined name/database" + prefix);
        }
        for (String name : names)
        {
            String qualifiedName = prefix + "." + name;
            // mNames spans every definition processed so far, so two definitions with the same
            // prefix and name are rejected.
            if (mNames.contains(qualifiedName))
            {
                throw new ServiceException("Initialization failed. name/database duplicated:" + qualifiedName);
            }
            mNames.add(qualifiedName);
            if (!uris.containsKey(name))
            {
                throw new ServiceException("Initialization failed. name/database missmatch:" + qualifiedName);
            }
        }

        // Holds only this definition's table URIs, which the following add steps validate against.
        Vector<Uri> urisVector = new Vector<Uri>();
        for (String name : uris.keySet())
        {
            String qualifiedName = prefix + "." + name;
            Uri uri = uris.get(name);
            mDatabases.put(qualifiedName, uri);
            urisVector.add(uri);
            if (!names.contains(name))
            {
                throw new ServiceException("Initialization failed. database/name missmatch:" + qualifiedName);
            }
        }
        return urisVector;
    }

    /**
     * A null map skips all checks. A non-null map must cover exactly this definition's tables:
     * each key must be one of them, and each table needs an entry, or construction fails.
     */
    private void addWhereClauses(Map<Uri, String> whereClauses, Vector<Uri> tables)
                                                                          throws ServiceException
    {
        if (whereClauses != null)
        {
            Set<Uri> keyset = whereClauses.keySet();
            for (Uri key : keyset)
            {
                if (!tables.contains(key))
                {
                    throw new ServiceException("Initialization failed. Unknown uri" + key);
                }
                mWhereClauses.put(key, whereClauses.get(key));
            }

            for (Uri uri : tables)
            {
                if (!keyset.contains(uri))
                {
                    throw new ServiceException("Initialization failed. Missing index columns for uri " + uri);
                }
            }
        }
    }

    /**
     * Unlike where clauses, twigs need not cover every table; only URI keys outside this
     * definition's tables are rejected.
     */
    private void addTwigs(Map<Uri, Map<String, DatabaseDefinitionTwig>> twigs, Vector<Uri> tables)
                                                                                          throws ServiceException
    {
        if (twigs != null)
        {
            Set<Uri> keyset = twigs.keySet();
            for (Uri key : keyset)
            {
                if (!tables.contains(key))
                {
                    throw new ServiceException("Initialization failed. Unknown uri " + key);
                }
                mTwigs.put(key, twigs.get(key));
            }
        }
    }

    /**
     * Same rule as addTwigs: keys must be this definition's table URIs, and coverage of all tables
     * is optional.
     */
    private void addViews(Map<Uri, Map<String, Uri>> views, Vector<Uri> tables)
                                                                               throws ServiceException
    {
        if (views != null)
        {
            Set<Uri> keyset = views.keySet();
            for (Uri uri : keyset)
            {
                if (!tables.contains(uri))
                {
                    throw new ServiceException("Initialization failed. Unknown uri" + uri);
                }
                mViews.put(uri, views.get(uri));
            }
        }
    }

    private void addMediaTables(Uri[] mediaUris)
    {
        // Null means the definition has no media tables.
        if (mediaUris != null)
        {
            for (Uri uri : mediaUris)
            {
                mMediaTables.add(uri);
            }
        }
    }

    @Override
    public Vector<Uri> getMediaTables()
    {
        // Returns the live vector, not a copy.
        return mMediaTables;
    }

    @Override
    public Map<String, Uri> getDatabaseTables()
    {
        return mDatabases;
    }

    @Override
    public Map<Uri, DatabaseDefinitionColumns> getColumnDefinitionsMap()
    {
        return mColumnDefinitionsMap;
    }

    @Override
    public Map<Uri, String> getWhereClauses()
    {
        return mWhereClauses;
    }

    /**
     * Not part of DefinitionsSerializable; the lookup key is "prefix.tableName", as built in the
     * constructor.
     */
    public Map<String, DatabaseDefinitionColumns> getTableColumnsMap()
    {
        return mTableColumnsMap;
    }

    public Map<DatabaseDefinitionColumns, String> getTableWhereClauses()
    {
        return mTableWhereClauses;
    }

    @Override
    public Map<Uri, Map<String, DatabaseDefinitionTwig>> getTwigs()
    {
        return mTwigs;
    }

    @Override
    public Map<Uri, Map<String, Uri>> getViews()
    {
        return mViews;
    }

    @Override
    public Map<Uri, String> getDefaultUriParams()
    {

        return mDefaultParamsMap;
    }

    @Override
    public Uri[] getMediaUris()
    {
        // toArray into an array sized exactly to the vector fills and returns that new array.
        // Unlike getMediaTables, the caller therefore gets a copy.
        Uri[] uris = new Uri[mMediaTables.size()];
        return mMediaTables.toArray(uris);
    }
}
