/*
 * Opens the webdav_lock.db SQLite file for the lock store and defines its schema from LockColumns.
 * SQLiteOpenHelper calls onCreate when the database is first created and onUpgrade when the stored
 * version is below DATABASE_VERSION. onUpgrade drops both indexes and the table, discarding all
 * locks, then reuses onCreate.
 */
package com.obtazo.android.webdavserver.lock;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LockDbHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = LockDbHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "webdav_lock.db";

    /**
     * Raising this makes the next open run onUpgrade, which wipes every stored lock.
     */
    private static final int DATABASE_VERSION = 1;

    public LockDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(LOG_TAG, "Create new database " + DATABASE_NAME + " with version " + DATABASE_VERSION);

        try {
            // Create table
            db.execSQL(getSqlCreateTable());
            
            // Create index for table
            db.execSQL(getSqlCreateIndex(LockColumns.INDEX_LOCK_TIKEN, LockColumns.TABLE_NAME, LockColumns.LOCK_TOKEN));
            // The token index serves removeLock's delete by token, and the object index serves
            // getLocksByObject's lookup by path.
            db.execSQL(getSqlCreateIndex(LockColumns.INDEX_LOCK_OBJECT, LockColumns.TABLE_NAME, LockColumns.LOCK_OBJECT)); 
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Could not create DB " + DATABASE_NAME, e);
            throw e;
        }
        
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(LOG_TAG, "Upgrading database " + DATABASE_NAME + " from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Drop Index
        db.execSQL("DROP INDEX IF EXISTS " + LockColumns.INDEX_LOCK_TIKEN);
        db.execSQL("DROP INDEX IF EXISTS " + LockColumns.INDEX_LOCK_OBJECT);
        
        // Drop table
        db.execSQL("DROP TABLE IF EXISTS " + LockColumns.TABLE_NAME);
        
        onCreate(db);
    }
    
    private String getSqlCreateTable() {
        
        StringBuilder sbCreate = new StringBuilder();
        
        sbCreate.append("CREATE TABLE IF NOT EXISTS ").append(LockColumns.TABLE_NAME).append(" (");
        sbCreate.append(LockColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sbCreate.append(LockColumns.LOCK_TOKEN).append(" TEXT, ");
        sbCreate.append(LockColumns.LOCK_OBJECT).append(" TEXT, ");
        sbCreate.append(LockColumns.LOCK_OWNER).append(" TEXT, ");
        // The declared type LONG contains no INT, so SQLite gives the column NUMERIC affinity,
        // which still keeps whole millisecond values as integers.
        sbCreate.append(LockColumns.LOCK_EXPIRED_TIME).append(" LONG, ");
        sbCreate.append(LockColumns.IS_EXCLUSIVE).append(" INTEGER, ");
        sbCreate.append(LockColumns.IS_INHERITABLE).append(" INTEGER);");
        
        return sbCreate.toString();
    }
    
    private String getSqlCreateIndex(String nameIndex, String nameTable, String nameColumn) {
        StringBuilder sbCreate = new StringBuilder();
        
        // For the token index this yields "CREATE INDEX IF NOT EXISTS idx_lock_lock_token ON
        // lock(lock_token);".
        sbCreate.append("CREATE INDEX IF NOT EXISTS ").append(nameIndex).append(" ON ");
        sbCreate.append(nameTable).append("(").append(nameColumn).append(");");
        
        return sbCreate.toString();
    }
}
