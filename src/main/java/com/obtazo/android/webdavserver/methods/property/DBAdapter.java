package com.obtazo.android.webdavserver.methods.property;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the WebDAV property table. As the Application object, it is also the Context used when a
 * caller passes no Context.
 */
public class DBAdapter extends Application{
	
	/**
	 * Must match the literal _id column in DATABASE_CREATE, because the where clauses and queries
	 * refer to the column by this name.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_RESOURCE = "resourceID";
	public static final String KEY_NAME = "propertyName";
	public static final String KEY_VALUE = "propertyValue";
	public static final String KEY_KIND = "kind";
	
	private static final String TAG = "DBAdapter";
	
	private static final String DATABASE_NAME = "webdav_property.db";
	private static final String DATABASE_TABLE = "tProperty";
	private static final int DATABASE_VERSION = 1;
	
	private static DBAdapter instance = null;
	/**
	 * Fetches an instance of the Application
	 * @return the instance.
	 */
	public static DBAdapter getInstance() {
		// Null until Android has run onCreate on the application object.
		return instance;
	}
	
	/**
	 * Creates the database structure
	 */
	private static final String DATABASE_CREATE = 
			"create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, "
					+ KEY_RESOURCE + " text not null, "
					+ KEY_NAME + " text not null, "
					+ KEY_VALUE + " text not null, "
					+ KEY_KIND + " integer"
					+ ");";
	
	
	@Override
	public void onCreate(){
		super.onCreate();
		// Set here so that DBAdapter(null) can fall back to the application as its Context.
		instance = this;
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper{
		DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet.
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Upgrades drop the table instead of migrating it, so raising DATABASE_VERSION
			// discards every stored property.
			db.execSQL("DROP TABLE IF EXISTS tProperty");
			onCreate(db);			
		}
		
	}
	
	private final Context context;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	
	/**
	 * Inserts an instance of the Database Helper and Context
	 * @param ctx The application context.
	 */
	public DBAdapter(Context ctx){
		// A null ctx falls back to the application instance, which is only set after the
		// application's onCreate.
		if(ctx != null)
			this.context = ctx;
		else this.context = DBAdapter.getInstance();
		
		DBHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Opens the database for writing
	 * @returns itself
	 * @throws SQLException
	 */
	public DBAdapter open() throws SQLException{
		// Must be called before any insert, update, delete or query, because db stays null until
		// then.
		db = DBHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Closes the connection to the database, must be done after open is called
	 */
	public void close(){
		// Closing the helper also closes db, so open must be called again before further use.
		DBHelper.close();
	}
	
	
	/**
	 * Inserts a new node into the table
	 * @param resourceID Parameter for the resource (unused, the node's resource is stored)
	 * @param node The property to store
	 * @return The row where the item was inserted
	 */
	public long insertRecord(String resourceID, NodeProperty node){
		ContentValues initialValues = new ContentValues();
		
		// The resourceID parameter is ignored; the stored resource always comes from
		// node.resourceID.
		initialValues.put(KEY_RESOURCE, node.resourceID);
		initialValues.put(KEY_NAME, node.m_name);
		initialValues.put(KEY_VALUE, node.m_value);
		initialValues.put(KEY_KIND, node.m_kind);
		
		// SQLiteDatabase.insert returns -1 if the row could not be inserted, otherwise the new row
		// ID.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}
	
	/**
	 * Updates a node
	 * @param rowID The row to update
	 * @param node The property that will replace the current data.
	 * @return True on success
	 */
	public boolean updateRecord(long rowID, NodeProperty node){
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_RESOURCE, node.resourceID);
		initialValues.put(KEY_NAME, node.m_name);
		initialValues.put(KEY_VALUE, node.m_value);
		initialValues.put(KEY_KIND, node.m_kind);
		
		// False when no row has this rowID; all five columns are overwritten from node.
		return db.update(DATABASE_TABLE, initialValues, 
					KEY_ROWID + "=" + rowID, null) > 0;
	}
	
	/**
	 * Deletes a specific row
	 * @param rowID The row to be delete
	 * @return true on success
	 */
	public boolean deleteRecord(long rowID){
		return db.delete(DATABASE_TABLE, KEY_ROWID +"=" + rowID, null) > 0;
	}
	
	/**
	 * Retrives all the records in the table
	 * @return A list with the properties.
	 */
	public List<NodeProperty> getAllRecords(){
		List <NodeProperty> lst = new ArrayList<NodeProperty>();
		
		Cursor cursor = db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_RESOURCE, KEY_NAME, KEY_VALUE, KEY_KIND}, 
				null, 
				null, 
				null, 
				null, 
				null);
		
		// An empty table gives an empty list, never null.
		if(cursor != null && cursor.moveToFirst()){
			do{
				long dbID = cursor.getInt(cursor.getColumnIndex(KEY_ROWID));
				String resourceID = cursor.getString(cursor.getColumnIndex(KEY_RESOURCE));
				String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				String value = cursor.getString(cursor.getColumnIndex(KEY_VALUE));
				long kind = cursor.getInt(cursor.getColumnIndex(KEY_KIND));
				
				NodeProperty node = new NodeProperty(dbID, resourceID, name, value, kind);
				
				lst.add(node);
			}while(cursor.moveToNext());
		}
		if(cursor != null)
			cursor.close();
		
		return lst;
	}
	
	/**
	 * Returns the data of a specific record
	 * @param rowID The row to be obtained
	 * @return A list with the property
	 * @throws SQLException
	 */
	public List<NodeProperty> getRecord(long rowID) throws SQLException{
		List<NodeProperty> lst = new ArrayList<NodeProperty>();
		
		// _id is the primary key, so at most one row matches and the distinct flag changes
		// nothing.
		Cursor cursor = db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_RESOURCE, KEY_NAME, KEY_VALUE, KEY_KIND},
				KEY_ROWID + "=" + rowID,
				null,
				null,
				null,
				null,
				null);
		
		if(cursor != null && cursor.moveToFirst()){
			//Should be a single result
			do{
				long dbID = cursor.getInt(cursor.getColumnIndex(KEY_ROWID));
				String resourceID = cursor.getString(cursor.getColumnIndex(KEY_RESOURCE));
				String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				String value = cursor.getString(cursor.getColumnIndex(KEY_VALUE));
				long kind = cursor.getInt(cursor.getColumnIndex(KEY_KIND));
				
				NodeProperty node = new NodeProperty(dbID, resourceID, name, value, kind);
				
				lst.add(node);
			}while(cursor.moveToNext());
		}
		if(cursor != null)
			cursor.close();
		return lst;
	}
	
	/**
	 * Returns the records of a resource with the given property name
	 * @param resourceIn The resource to look for
	 * @param nameIn The property name to look for
	 * @return A list with the matching properties
	 */
	public List<NodeProperty> QueryRecord(String resourceIn, String nameIn){
		List<NodeProperty> lst = new ArrayList<NodeProperty>();
		
		// Both values are bound through ? placeholders, so quotes in a resource or name are
		// matched literally.
		String selection = KEY_RESOURCE + "=?"
							+ " and (" + KEY_NAME + "=?"
							+ ")";
		
		// The same name can be stored more than once for a resource, so several rows may come
		// back; all are returned.
		Cursor cursor = db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_RESOURCE, KEY_NAME, KEY_VALUE, KEY_KIND}, 
				selection, 
				new String[] {resourceIn, nameIn}, 
				null, 
				null,
				null,
				null);
		
		if(cursor != null && cursor.moveToFirst()){
			do{
				long dbID = cursor.getInt(cursor.getColumnIndex(KEY_ROWID));
				String resourceID = cursor.getString(cursor.getColumnIndex(KEY_RESOURCE));
				String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				String value = cursor.getString(cursor.getColumnIndex(KEY_VALUE));
				long kind = cursor.getInt(cursor.getColumnIndex(KEY_KIND));
				
				NodeProperty node = new NodeProperty(dbID, resourceID, name, value, kind);
				
				lst.add(node);
			}while(cursor.moveToNext());
		}
		if(cursor != null)
			cursor.close();
		
		return lst;
	}

	/**
	 * Returns all records of a resource
	 * @param resourceIn The resource to look for
	 * @return A list with its properties
	 */
	public List<NodeProperty> QueryRecord(String resourceIn){
		List<NodeProperty> lst = new ArrayList<NodeProperty>();
		
		Cursor cursor = db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_RESOURCE, KEY_NAME, KEY_VALUE, KEY_KIND}, 
				KEY_RESOURCE + "=?", 
				new String[] {resourceIn}, 
				null, 
				null,
				null);
		
		if(cursor != null && cursor.moveToFirst()){
			do{
				lst.add(new NodeProperty(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4)));
			}while(cursor.moveToNext());
		}
		if(cursor != null)
			cursor.close();
		
		return lst;
	}

}
