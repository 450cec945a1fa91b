/*
 * Keeps per-account sync bookkeeping in an SQLite database named pimsync.db. Two registry tables,
 * synccontroltable and groupinfotable, map an account name and type to generated table names: one
 * control table of local and remote ids with version counters, and a pair of group info and group
 * mapping tables. createTables creates and registers these, reusing any already registered, and
 * deleteTables drops them and removes the registry rows. The group methods look up the account's
 * names first and fall back to false, -1, null or empty results when none are registered, so
 * createTables must run before them. Public methods are synchronized on the instance.
 */
package com.obtazo.android.neroconnect.services.pimservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class SyncDatabase extends SQLiteOpenHelper {
    static final String PIM_SYNC_DB = "pimsync.db";
    static final String PIM_SYNC_CONTROL_TABLE = "synccontroltable";
    static final String PIM_GROUP_INFO_TABLE = "groupinfotable";

    /**
     * Registry of control tables: one row per account name and type, naming that account's
     * generated control table.
     */
    private static final String CREATE_CONTROL_TABLE_STATEMENT =
    "CREATE TABLE IF NOT EXISTS " + PIM_SYNC_CONTROL_TABLE
            + "(accountname TEXT, accounttype TEXT, tablename TEXT)";
    /**
     * Keeps at most one control-table row per account, so the lookups below read only the first
     * row.
     */
    private static final String CREATE_CONTROL_TABLE_INDEX_STATEMENT =
    "CREATE UNIQUE INDEX IF NOT EXISTS accountnameIndex ON " + PIM_SYNC_CONTROL_TABLE
            + " (accountname, accounttype)";
    /**
     * A table name is appended directly, so it must be one produced by createUniqueTablename.
     */
    private static final String DROP_CONTROL_TABLE_STATEMENET = "DROP TABLE IF EXISTS ";
    /**
     * Counter appended to generated table names; it is static and guarded by staticMutex, so two
     * names made in the same millisecond, even by different instances, still differ.
     */
    private static int index = 1;
    private static Object staticMutex = new Object();

    /**
     * Returns the writable database, opening it and running onCreate on first use.
     */
    public synchronized SQLiteDatabase getDB() {
        return getDBImpl();
    }

    public SyncDatabase(Context context) {
        // Schema version 1; since onUpgrade does nothing, raising this number would run no
        // migration.
        super(context, PIM_SYNC_DB, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CONTROL_TABLE_STATEMENT);
        db.execSQL(CREATE_CONTROL_TABLE_INDEX_STATEMENT);
        db.execSQL(CREATE_GROUPINFO_TABLE_STATEMENT);
        db.execSQL(CREATE_GROUPINFO_TABLE_INDEX_STATEMENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private SQLiteDatabase getDBImpl() {
        return super.getWritableDatabase();
    }

    private static final String[] controlTableColumn = {
        "tablename"
    };

    /**
     * Returns null when no control table is registered for the account.
     */
    public synchronized String getControlTablename(String sAccountName, String sAccountType) {
        return getTablename(sAccountName, sAccountType, PIM_SYNC_CONTROL_TABLE);
    }

    /**
     * Reads the tablename column of the first matching row of the given registry table, or returns
     * null if no row matches.
     */
    private String getTablename(String sAccountName, String sAccountType, String sControlTablename) {
        String sRetVal = null;
        SQLiteDatabase db = getDBImpl();
        Cursor cursor = db.query(sControlTablename,
                controlTableColumn,
                "accountname=? AND accounttype=?",
                new String[] {
                        sAccountName, sAccountType
                }, null, null, null);

        if (cursor.moveToFirst()) {
            sRetVal = cursor.getString(0);
        }

        cursor.close();

        return sRetVal;
    }
    
    /**
     * Each step first checks the registry and reuses existing tables, so calling this again for
     * the same account creates nothing new.
     */
    public synchronized void createTables(String sAccountname, String sAccountType) {
        createControlTableImpl(sAccountname, sAccountType);
        createGroupInfoTableImpl(sAccountname, sAccountType);
    }

    /**
     * Returns the account's control table name, creating and registering a new table when none
     * exists.
     */
    public synchronized String createControlTable(String sAccountname, String sAccountType) {
        return createControlTableImpl(sAccountname, sAccountType);
    }

    public synchronized void createGroupInfoTable(String sAccountname, String sAccountType) {
        createGroupInfoTableImpl(sAccountname, sAccountType);
    }

    private static Object sGroupInfoMutex = new Object();
    /**
     * Counter added to group ids; guarded by sGroupInfoMutex and never reset.
     */
    private static int groupInfoId = 0;

    private static final String CREATE_GROUPINFO_TABLE_STATEMENT =
    "CREATE TABLE IF NOT EXISTS " + PIM_GROUP_INFO_TABLE
            + "(accountname TEXT, accounttype TEXT, groupinfotablename TEXT, groupmappingtablename TEXT)";
    
    private static final String CREATE_GROUPINFO_TABLE_INDEX_STATEMENT =
    "CREATE UNIQUE INDEX IF NOT EXISTS accountnameIndex ON " + PIM_GROUP_INFO_TABLE
            + " (accountname, accounttype)";
    
    /**
     * Builds an id from the current time in milliseconds times 1000 plus a running counter: at
     * 5,000 ms with counter 7 the id is 5,000,007. The time is read outside the lock; only the
     * counter step is guarded.
     */
    private static long generateGroupInfoId() {
        long retVal = System.currentTimeMillis() * 1000L;
        
        synchronized(sGroupInfoMutex) {
            retVal += groupInfoId++;
        }
        return retVal;
    }
    
    /**
     * Does nothing when a registry row already names both tables. Otherwise it generates two
     * names, registers them, and then creates an info table keyed by id and a mapping table whose
     * groupid references it.
     */
    private void createGroupInfoTableImpl(String sAccountname, String sAccountType) {
        SQLiteDatabase db = getDBImpl();
        String sGroupInfoTablename, sGroupMappingTablename;
        String[] tNames = getGroupInfoTablenames(db, sAccountname, sAccountType); 
        
        if (tNames == null || tNames.length != 2) {
            // 1. create group info table name and group mapping table name
            sGroupInfoTablename = createUniqueTablename();
            sGroupMappingTablename = createUniqueTablename();
            
            // 2. put group info table name and group mapping table name into DB 
            ContentValues values = new ContentValues();
            values.put("accountname", sAccountname);
            values.put("accounttype", sAccountType);
            values.put("groupinfotablename", sGroupInfoTablename);
            values.put("groupmappingtablename", sGroupMappingTablename);
            
            db.insert(PIM_GROUP_INFO_TABLE, null, values);
            
            try {
                // 3. create group info table
                db.execSQL("CREATE TABLE " + sGroupInfoTablename +
                        " (id INTEGER PRIMARY KEY, name TEXT)");
                
                // 4. create group mapping table
                db.execSQL("CREATE TABLE " + sGroupMappingTablename + 
                        " (pcid TEXT, deviceid TEXT, groupid INTEGER, FOREIGN KEY(groupid) REFERENCES " + sGroupInfoTablename + " (id))");                
            } catch (SQLiteException e) {
                Log.e(SyncDatabase.class.getSimpleName(), "createGroupInfoTableImpl", e);
                // Rethrown after logging, so a failure to create the tables reaches the caller.
                throw e;
            }
        }
    }

    /**
     * A failing lookup is logged and treated as no row, so a new table is created and registered;
     * an existing registration returns its stored name.
     */
    private String createControlTableImpl(String sAccountname, String sAccountType) {
        String sTablename;

        SQLiteDatabase db = getDBImpl();
        Cursor cursor = null;

        // a. first check if this is an exsisting client
        try {
            cursor = db.query(
                    PIM_SYNC_CONTROL_TABLE,
                    controlTableColumn,
                    "accountname=? AND accounttype=?",
                    new String[] {
                            sAccountname, sAccountType
                    },
                    null,
                    null,
                    null);
        } catch (SQLiteException ignore) {
            Log.e(SyncDatabase.class.getSimpleName(), "createControlTableImpl", ignore);
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sTablename = cursor.getString(0);
                cursor.close();
                return sTablename;
            } 

            cursor.close();
        }

        // b. we did not find one, so create control table per account and username
        sTablename = createUniqueTablename();

        ContentValues values = new ContentValues();
        values.put("accountname", sAccountname);
        values.put("accounttype", sAccountType);
        values.put("tablename", sTablename);

        db.insert(PIM_SYNC_CONTROL_TABLE, null, values);

        // Columns mirror SyncControlItem. The unique index on localID and remoteID rejects a
        // second row with the same pair, and its name carries the table name because index names
        // must be unique across the database.
        try {
            // create control table per client
            db.execSQL("CREATE TABLE "
                    + sTablename
                    + " (localID TEXT, remoteID TEXT, localVersionR INTEGER, remoteVersionR INTEGER, localVersionW INTEGER, remoteVersionW INTEGER)");

            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS localEntriesIndex_" + sTablename
                    + " ON " + sTablename + " (localID, remoteID)");
        } catch (SQLiteException e) {
            Log.e(SyncDatabase.class.getSimpleName(), "getDB", e);
            throw e;
        }

        return sTablename;
    }

    /**
     * Removes the control table and then the group tables of the account; each part returns
     * quietly when nothing is registered.
     */
    public synchronized void deleteTables(String sAccountname, String sAccountType) {
       deleteControlTable(sAccountname, sAccountType);
       deleteGroupInfoTable(sAccountname, sAccountType);
    }

    /**
     * Returns without change when the lookup fails or finds no row; otherwise drops the table and
     * deletes its registry row.
     */
    private void deleteControlTable(String sAccountname, String sAccountType) {
        SQLiteDatabase db = getDBImpl();
        Cursor cursor = null;
        String sTablename;

        try {
            cursor = db.query(
                    PIM_SYNC_CONTROL_TABLE,
                    controlTableColumn,
                    "accountname=? AND accounttype=?",
                    new String[] {
                            sAccountname, sAccountType
                    },
                    null,
                    null,
                    null);

            if (cursor == null) {
                return;
            }
        } catch (SQLiteException any) {
            Log.e(SyncDatabase.class.getSimpleName(), "deleteControlTable", any);
            if (cursor != null) {
                cursor.close();
            }

            return;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }

        sTablename = cursor.getString(0);
        cursor.close();

        try {
            db.execSQL(DROP_CONTROL_TABLE_STATEMENET + sTablename);
        } catch (SQLiteException ignore) {
            // A failed DROP is only logged; the registry row below is still deleted.
            Log.e(SyncDatabase.class.getSimpleName(), "getDB", ignore);
        }

        db.delete(PIM_SYNC_CONTROL_TABLE,
                "accountname=? AND accounttype=?",
                new String[] { sAccountname, sAccountType });
    }

    private static final String[] groupinfoTableColumns = {
        "groupinfotablename",
        "groupmappingtablename"
    };
    /**
     * Returns the group info and group mapping table names, in that order, or null when no row
     * matches or the query fails.
     */
    private String[] getGroupInfoTablenames(SQLiteDatabase db, String sAccountname, String sAccountType) {
        Cursor c = null;
        String[] retVal = null;
        try {
            c = db.query(PIM_GROUP_INFO_TABLE, groupinfoTableColumns,  
                    "accountname=? AND accounttype=?", new String[] {
                            sAccountname, sAccountType
                    }, null, null, null);
            if (c == null) {
                return retVal;
            }
        } catch (SQLiteException ignore) {
            Log.e(SyncDatabase.class.getSimpleName(), "getGroupInfoTablenames", ignore);
            if (c != null) {
                c.close();
            }
            return retVal;
        }

        if (!c.moveToFirst()) {
            c.close();
        } else { 
            retVal = new String[] {
                    c.getString(0), c.getString(1)
            };
            c.close();
        }
        return retVal;
    }
    
    private void deleteGroupInfoTable(String sAccountname, String sAccountType) {
        SQLiteDatabase db = getDBImpl();
        String sGroupInfoTablename, sGroupMappingTablename;

        String[] tNames = getGroupInfoTablenames(db, sAccountname, sAccountType);
        if (tNames != null) {
            sGroupInfoTablename = tNames[0];
            sGroupMappingTablename = tNames[1];
            
            try {
                db.execSQL("DROP TABLE IF EXISTS " + sGroupInfoTablename);
                db.execSQL("DROP TABLE IF EXISTS " + sGroupMappingTablename);
            } catch (SQLiteException ignore) {
                Log.e(SyncDatabase.class.getSimpleName(), "getDB", ignore);
            }
            
            db.delete(PIM_GROUP_INFO_TABLE,
                    "accountname=? AND accounttype=?",
                    new String[] { sAccountname, sAccountType });
        }
    }
    
    private static final String[] groupInfoNameColumn = {
        "name"
    };
    /**
     * Fills a GroupInfo for the group id. With no tables or no such group it keeps the defaults
     * (name null, id -1, pairs null). When the group exists it gets its name and id, and pairs
     * stays null unless at least one mapping row has that groupid.
     */
    public synchronized GroupInfo getMapping(String sAccountName, String sAccountType, long id) {
        GroupInfo ret = new GroupInfo();
        SQLiteDatabase db = getDBImpl();
        String sGroupInfoTable, sGroupMappingTable;
        
        String[] tNames = getGroupInfoTablenames(db, sAccountName, sAccountType);
        if (tNames != null) {
            sGroupInfoTable = tNames[0];
            sGroupMappingTable = tNames[1];
            
            // query name of groupinfo
            Cursor cursor = db.query(sGroupInfoTable, groupInfoNameColumn,
                    "id=?", 
                    new String[] {
                            String.valueOf(id)
                    }, null, null, null);
            if (cursor.moveToFirst()) {
                ret.name = cursor.getString(0);
                cursor.close();
                // query group id pair
                Vector<GroupIDPair> pairs = new Vector<GroupIDPair>();
                cursor = db.query(sGroupMappingTable, groupMappingColumns,  
                        "groupid=?",
                        new String[] {
                                String.valueOf(id)
                        }, null, null, null);
                while(cursor.moveToNext()) {
                    GroupIDPair pair = new GroupIDPair();
                    pair.pcId = cursor.getString(0);
                    pair.deviceId = cursor.getString(1);
                    pairs.add(pair);
                }
                cursor.close();
                ret.id = id;
                if (!pairs.isEmpty()) {
                    ret.pairs = new GroupIDPair[pairs.size()];
                    // toArray fills the presized array and returns it.
                    ret.pairs = pairs.toArray(ret.pairs);
                }
            } else {
                cursor.close();
            }
        }
        return ret;
    }
    
    /**
     * Each map entry binds its key as the new deviceid and its value as the pcid. With {"d9" ->
     * "p1"}, every row with pcid p1 and a deviceid other than d9 gets d9, and rows already holding
     * d9 are left alone. One compiled statement is rebound per entry; a null key or value makes
     * bindString throw.
     */
    public synchronized void updateMappings(String sAccountName, String sAccountType, Map<String, String> map) {
        SQLiteDatabase db = getDBImpl();
        String sGroupMappingTable;
        
        String[] tNames = getGroupInfoTablenames(db, sAccountName, sAccountType);
        if (tNames != null) {
            sGroupMappingTable = tNames[1];
           StringBuffer sStmt = new StringBuffer();
           sStmt.append("UPDATE ").append(sGroupMappingTable)
                   .append(" SET deviceid=? WHERE pcid==? AND deviceid!=?");
           SQLiteStatement stmt = db.compileStatement(sStmt.toString());
           Set<String> keys = map.keySet();
           for (String key : keys) {
               String val = map.get(key);
               stmt.bindString(1, key);
               stmt.bindString(2, val);
               stmt.bindString(3, key);
               stmt.execute();
           }
           stmt.close();
        }
    }
    
    /**
     * Deletes every mapping row of the group id and returns true even if none existed; returns
     * false only when the account has no group tables.
     */
    public synchronized boolean removeMappingContents(String sAccountName, String sAccountType, long id) {
        boolean result = true;
        SQLiteDatabase db = getDBImpl();
        String sGroupMappingTable;
        
        String[] tNames = getGroupInfoTablenames(db, sAccountName, sAccountType);
        if (tNames == null) {
            result = false;
        } else {
            sGroupMappingTable = tNames[1];
            db.delete(sGroupMappingTable, "groupid==" + id, null);
        }
        return result;
    }
    
    private static final String[] groupMappingColumns = {
        "pcid", "deviceid"
    };
    
    /**
     * Inserts one mapping row per pair, reusing one ContentValues whose groupid stays fixed.
     * Returns false for a null array, for missing tables, or at the first failed insert, in which
     * case rows already inserted remain; an empty array returns true.
     */
    public synchronized boolean addContentToMapping(String sAccountName, String sAccountType, long id, GroupIDPair[] idPairs) {
        boolean result;
        
        if (idPairs == null) {
            result = false;
        } else {
            SQLiteDatabase db = getDBImpl();
            String[] tNames = getGroupInfoTablenames(db, sAccountName, sAccountType);
            if (tNames == null) {
                result = false;
            } else {
                String sGroupMappingTable = tNames[1];
                ContentValues values = new ContentValues();
                values.put("groupid", id);
                for (GroupIDPair pair : idPairs) {
                    values.put("deviceid", pair.deviceId);
                    values.put("pcid", pair.pcId);
                    if (db.insert(sGroupMappingTable, null, values) < 0) {
                        return false; 
                    }
                }
                result = true;
            }
        }
        return result;
    }
    
    private static final String[] groupInfoIdColumn = {
        "id"
    };
    /**
     * Lists every group id in the account's info table; the list is empty when the account has no
     * tables.
     */
    public synchronized List<Long> getAllMapping(String sAccountName, String sAccountType) {
        Vector<Long> ret = new Vector<Long>(); 
        SQLiteDatabase db = getDBImpl();
        String sGroupInfoTable;
        
        String[] tNames = getGroupInfoTablenames(db, sAccountName, sAccountType);
        if (tNames != null) {
            sGroupInfoTable = tNames[0];
            Cursor cursor = db.query(sGroupInfoTable, groupInfoIdColumn, null, null, null, null, null);
            while(cursor.moveToNext()) {
                ret.add(cursor.getLong(0));
            }
            cursor.close();
        }
        return ret;
    }
    
    /**
     * Deletes only the group's info row; its mapping rows stay until removeMappingContents is
     * called. Returns true whenever the tables exist, even if no row matched.
     */
    public synchronized boolean removeMapping(String sAccountName, String sAccountType, long id) {
        boolean result = false;
        SQLiteDatabase db = getDBImpl();
        String sTable;
        
        String[] tNames = getGroupInfoTablenames(db, sAccountName, sAccountType);
        if (tNames != null) {
            sTable = tNames[0];
            // remove data to group informtion table 
            db.delete(sTable, "id=?", new String[] {
                    String.valueOf(id)
            });
            result = true;
        }
        return result;
    }
    
    /**
     * Returns -1 when the account has no group tables; otherwise inserts a row with a fresh id and
     * returns that id whether or not the insert succeeds.
     */
    public synchronized long createNewMapping(String sAccountName, String sAccountType, String name) {
        long id;
        SQLiteDatabase db = getDBImpl();
        String sTable;
        
        String[] tNames = getGroupInfoTablenames(db, sAccountName, sAccountType);
        if (tNames == null) {
            id = -1L;
        } else {
            sTable = tNames[0];
            ContentValues values = new ContentValues();
            id = generateGroupInfoId();
            values.put("id", id);
            values.put("name", name);
            db.insert(sTable, null, values);
        }
        return id;
    }
    
    /**
     * Names are "t", the current milliseconds, "_" and the static counter, e.g. t5000_3; the
     * leading letter keeps the name a valid unquoted SQL identifier.
     */
    private String createUniqueTablename() {
        String sTablename;

        synchronized (staticMutex) {
            sTablename = "t" + System.currentTimeMillis() + "_" + index++;
        }

        return sTablename;
    }
}
