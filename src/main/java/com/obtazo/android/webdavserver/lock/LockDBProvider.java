/*
 * Stores WebDAV locks as rows of the lock table and turns them back into NodeLock objects. Initial
 * builds a single shared provider and calls create to make its LockDbHelper. Every other method
 * uses that helper, so Initial must run before getInstanse returns anything but null. Reads go
 * through SQLiteQueryBuilder and map each cursor row to a NodeLock, while writes map a NodeLock to
 * ContentValues. renewLock runs removeLock and putLock inside one transaction, so a lock is never
 * left deleted without its replacement.
 */
package com.obtazo.android.webdavserver.lock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DBProvider for the lock database
 */
public class LockDBProvider {
	private final static String LOG_TAG = LockDBProvider.class.getSimpleName();
	
	/**
	 * Set once by Initial and shared by all callers; null until then.
	 */
	private static LockDBProvider provider = null;
	
	/**
	 * Created by create; every query and write goes through it, so calling them before create
	 * fails.
	 */
	private LockDbHelper dbHelper = null;


	/**
	 * Return all the locks in the DB
	 */
	public List<NodeLock> getAllLocks() {
		String[] columns = { LockColumns.LOCK_TOKEN, LockColumns.LOCK_OBJECT, LockColumns.LOCK_OWNER,
				LockColumns.IS_INHERITABLE, LockColumns.IS_EXCLUSIVE, LockColumns.LOCK_EXPIRED_TIME };
		
		List<NodeLock> lst = new ArrayList<NodeLock>();
		SQLiteQueryBuilder builderQuery = new SQLiteQueryBuilder();
		builderQuery.setTables(LockColumns.TABLE_NAME);

		try {
			SQLiteDatabase db = this.dbHelper.getReadableDatabase();
			Cursor cursor = builderQuery.query(db, columns, null, null, null, null, null);
			// moveToFirst is false for an empty table, so the loop is skipped and an empty list is
			// returned rather than null.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String lockId = cursor.getString(cursor.getColumnIndex(LockColumns.LOCK_TOKEN));
					String objectUri = cursor.getString(cursor.getColumnIndex(LockColumns.LOCK_OBJECT));
					String ownerInfo = cursor.getString(cursor.getColumnIndex(LockColumns.LOCK_OWNER));
	                int nodeInheritance = cursor.getInt(cursor.getColumnIndex(LockColumns.IS_INHERITABLE));
	                int nodeExclusive = cursor.getInt(cursor.getColumnIndex(LockColumns.IS_EXCLUSIVE));
	                // putLock stores the flags as 1 or 0; any nonzero value reads back as true.
	                boolean isInheritance = nodeInheritance != 0;
	                boolean isExclusive = nodeExclusive != 0;
	                // Expiration is stored as epoch milliseconds; for example, 1000 rebuilds a
	                // Date one second after the epoch.
	                long lTime = cursor.getLong(cursor.getColumnIndex(LockColumns.LOCK_EXPIRED_TIME));
	                Date expirationDate = new Date(lTime);

					NodeLock nl = new NodeLock(lockId, objectUri, expirationDate, isInheritance, 
							isExclusive, ownerInfo);
					lst.add(nl);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Could not query DB: " + e.getMessage());
			// The error is logged and then rethrown, so callers get the exception instead of a
			// list.
			throw e;
		}
		return lst;
	}

	/**
	 * Return all the locks by object
	 * @param ObjectUri path of the locked object
	 */
	public List<NodeLock> getLocksByObject(String ObjectUri) {
		String[] columns = { LockColumns.LOCK_TOKEN, LockColumns.LOCK_OBJECT, LockColumns.LOCK_OWNER,
				 LockColumns.IS_INHERITABLE, LockColumns.IS_EXCLUSIVE, LockColumns.LOCK_EXPIRED_TIME};
						
		List<NodeLock> lst = new ArrayList<NodeLock>();
		SQLiteQueryBuilder builderQuery = new SQLiteQueryBuilder();
		builderQuery.setTables(LockColumns.TABLE_NAME);

		try {
			// This is an exact string match on the stored path, bound as an argument, so a lock on
			// a parent collection is not returned for a child path.
			String selection = LockColumns.LOCK_OBJECT + "=?";
			SQLiteDatabase db = this.dbHelper.getReadableDatabase();
			Cursor cursor = builderQuery.query(db, columns, selection, new String[] { ObjectUri }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String lockId = cursor.getString(cursor.getColumnIndex(LockColumns.LOCK_TOKEN));
					String objectUri = cursor.getString(cursor.getColumnIndex(LockColumns.LOCK_OBJECT));
					String ownerInfo = cursor.getString(cursor.getColumnIndex(LockColumns.LOCK_OWNER));
	                int nodeInheritance = cursor.getInt(cursor.getColumnIndex(LockColumns.IS_INHERITABLE));
	                int nodeExclusive = cursor.getInt(cursor.getColumnIndex(LockColumns.IS_EXCLUSIVE));
	                boolean isInheritance = nodeInheritance != 0;
	                boolean isExclusive = nodeExclusive != 0;
	                long lTime = cursor.getLong(cursor.getColumnIndex(LockColumns.LOCK_EXPIRED_TIME));
	                Date expirationDate = new Date(lTime);
	                
					NodeLock nl = new NodeLock(lockId, objectUri, expirationDate, isInheritance, 
							isExclusive, ownerInfo);
					lst.add(nl);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Could not query DB: " + e.getMessage());
			throw e;
		}
		return lst;
	}

	/*
	 * Insert a new lock
	 */
	public boolean putLock(NodeLock node) {
		try {
			int inheritanceValue = (node.isInheritance()) ? 1 : 0;
			int exclusive = (node.isExclusive()) ? 1 : 0;
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			
			values.put(LockColumns.LOCK_TOKEN, node.getLockId());
			values.put(LockColumns.LOCK_OBJECT, node.getObjectPath());
			values.put(LockColumns.LOCK_OWNER, node.getOwnerInfo());
			values.put(LockColumns.IS_INHERITABLE, inheritanceValue);
			values.put(LockColumns.IS_EXCLUSIVE, exclusive);
			values.put(LockColumns.LOCK_EXPIRED_TIME, node.getExpirationDate().getTime());
			
			// insertOrThrow raises SQLException on failure instead of returning -1, so the method
			// returns true only after a row was written.
			db.insertOrThrow(LockColumns.TABLE_NAME, null, values);
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Could not insert values: " + e.getMessage());
			throw e;
		}
		return true;
	}

	/**
	 * Renew an existing lock
	 * @param node 
	 * @param newExpirationDate new expiration date of the lock
	 */
	public boolean renewLock(NodeLock node, Date newExpirationDate){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// removeLock and putLock fetch the writable database from the same helper, so their
		// statements join this transaction. If either throws, endTransaction runs without
		// setTransactionSuccessful and the delete is rolled back.
		db.beginTransaction();
		try {
			this.removeLock(node);
			
			// The passed NodeLock is changed in place, so the caller's object carries the new date
			// even if the transaction is rolled back.
			node.setExpirationDate(newExpirationDate);
			this.putLock(node);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Could not update values: " + e.getMessage());
			throw e;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Create the DB
	 */
	public boolean create(Context context) {
		Log.d(LOG_TAG, "onCreate() called");
		dbHelper = new LockDbHelper(context);
		return true;
	}

	/**
	 * Remove a lock
	 * @param node
	 */
	public boolean removeLock(NodeLock node) {
		try {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			String selection = LockColumns.LOCK_TOKEN + "=?";
			// Deletes every row with this token and returns true only if at least one existed; an
			// unknown token gives false.
			return (db.delete(LockColumns.TABLE_NAME, selection, new String[] { node.getLockId() }) > 0);
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Could not delete values: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Initialise the Lock DB
	 * @param context
	 */
	public static boolean Initial(Context context){
		// Only the first call builds the provider. Later calls ignore their context, and the
		// method then always returns true.
		if(provider == null){
			provider = new LockDBProvider();
			provider.create(context);
		}
		return (provider != null);
	}

	/**
	 * Get the instance of the lock DB provider
	 */
	public static LockDBProvider getInstanse(){
		return provider;
	}
}
