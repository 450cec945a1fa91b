/*
 * Names the SQLite table, columns and two indexes for stored locks; LockDbHelper builds the schema
 * from them and LockDBProvider reads and writes rows through them.
 */
package com.obtazo.android.webdavserver.lock;

import android.provider.BaseColumns;

public interface LockColumns extends BaseColumns {
	
	public final static String TABLE_NAME = "lock";
	
	public final static String LOCK_TOKEN = "lock_token";
	public final static String LOCK_OBJECT = "lock_object";
	public final static String LOCK_OWNER = "lock_owner";
	/**
	 * The column is stored as "is_inheritance", which is the name the SQL statements use.
	 */
	public final static String IS_INHERITABLE = "is_inheritance";
	public final static String IS_EXCLUSIVE = "is_exclusive";
	public final static String LOCK_EXPIRED_TIME = "lock_expired_time";
	
	public final static String INDEX_LOCK_TIKEN = "idx_lock_lock_token";
	public final static String INDEX_LOCK_OBJECT = "idx_lock_lock_object";
}
