package com.obtazo.android.neroconnect.services.pimservice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebMethod.Method;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.neroconnect.services.RPCService;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.neroconnect.services.pimservice.contactdefines.ContactGroup;
import com.obtazo.android.neroconnect.services.pimservice.contactdefines.Email;
import com.obtazo.android.neroconnect.services.pimservice.contactdefines.Entity;
import com.obtazo.android.neroconnect.services.pimservice.contactdefines.Event;
import com.obtazo.android.neroconnect.services.pimservice.contactdefines.GroupMembership;
import com.obtazo.android.neroconnect.services.pimservice.contactdefines.Im;
import com.obtazo.android.neroconnect.services.pimservice.contactdefines.Nickname;
import com.obtazo.android.neroconnect.services.pimservice.contactdefines.Note;
import com.obtazo.android.neroconnect.services.pimservice.contactdefines.Organization;
import com.obtazo.android.neroconnect.services.pimservice.contactdefines.Phone;
import com.obtazo.android.neroconnect.services.pimservice.contactdefines.Photo;
import com.obtazo.android.neroconnect.services.pimservice.contactdefines.RawContact;
import com.obtazo.android.neroconnect.services.pimservice.contactdefines.RawContactMetaData;
import com.obtazo.android.neroconnect.services.pimservice.contactdefines.Relation;
import com.obtazo.android.neroconnect.services.pimservice.contactdefines.StructuredName;
import com.obtazo.android.neroconnect.services.pimservice.contactdefines.StructuredPostal;
import com.obtazo.android.neroconnect.services.pimservice.contactdefines.Website;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

@WebService
public class ContactsService extends RPCService {

	public static Logger log = Logger.getLogger(ContactsService.class
			.getSimpleName());

	/**
	 * Milliseconds summed over every addRawContactsImpl call (total, input processing, metadata
	 * re-reads, applyBatch) plus a count of result slots handled; only prepareForSyncing resets
	 * them and only debugControlTablenames reads them.
	 */
	private long timeAddRowContactsTotalTime = 0, timeProcessInputRawContacts =0, timeUpdateMetadata =0, timeApplyBatch =0, lAddedRawContacts =0;
	
	private Context mContext = null;
	private SyncDatabase mSyncDB = null;

	/**
	 * Both references are kept for the life of the service: the context supplies the
	 * ContentResolver, PackageManager and AccountManager, and the database holds the per-account
	 * control tables and group mappings.
	 */
	public ContactsService(Context context, SyncDatabase db) {
		mContext = context;
		mSyncDB = db;
	}

	/**
	 * Registration needs no work, since the constructor already holds everything the methods use.
	 */
	@Override
	public void onRegister() {
	}

	@Override
	public void onUnregister() {

	}

	/*
	 * Fetch all accounts
	 */
	private static final String[] projectionAccounts = new String[] {
			ContactsContract.Settings.ACCOUNT_NAME, ContactsContract.Settings.ACCOUNT_TYPE };

	/**
	 * Builds one AccountInfo per row of ContactsContract.Settings, reading name and type at
	 * positions 0 and 1 of projectionAccounts; an empty cursor gives an empty list because
	 * moveToFirst returns false, and the finally block closes the cursor even if building an entry
	 * throws.
	 */
	@WebMethod
	@XmlRootElement(name = "AccountsInfo", namespace = "urn:android.obtazo.com:xsd")
	@XmlElements({ @XmlElement(name = "item", type = AccountInfo.class) })
	public List<AccountInfo> getAllAccounts() {
		List<AccountInfo> accounts = new Vector<AccountInfo>();

		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					ContactsContract.Settings.CONTENT_URI, projectionAccounts,
					null, null, null);
			for (boolean bHasNext = cursor.moveToFirst(); bHasNext; bHasNext = cursor
					.moveToNext()) {
				AccountInfo accountInfo = new AccountInfo(cursor.getString(0),
						cursor.getString(1));
				accounts.add(accountInfo);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return accounts;
	}

	/*
	 * Fetch all raw contacts
	 */
	private final static String[] projectionRawContactMetaInfo = new String[] {
		// Table RawContacts
		RawContacts._ID, // 0
		RawContacts.CONTACT_ID, // 1
		RawContacts.AGGREGATION_MODE, // 2
		RawContacts.DELETED, // 3
		RawContacts.TIMES_CONTACTED, // 4
		RawContacts.LAST_TIME_CONTACTED, // 5
		RawContacts.STARRED, // 6
		RawContacts.CUSTOM_RINGTONE, // 7
		RawContacts.SEND_TO_VOICEMAIL, // 8
		RawContacts.SOURCE_ID, // 9
		RawContacts.VERSION, // 10
		RawContacts.DIRTY, // 11
		RawContacts.SYNC1, // 12
		RawContacts.SYNC2, // 13
		RawContacts.SYNC3, // 14
		RawContacts.SYNC4, // 15
		RawContacts.ACCOUNT_NAME, // 16
		RawContacts.ACCOUNT_TYPE, // 17
	};
	
	/**
	 * Matches rows that belong to no account; used whenever the caller passes a null or empty
	 * account name.
	 */
	private static final String sGetLocalEntitiesSelection = "account_name IS NULL";
	/**
	 * Placeholders are bound in the order account name, account type.
	 */
	private static final String sGetRawContactsSelection = "account_name = ? AND account_type = ? ";

	/**
	 * Used by every metadata read that builds a fresh object; updateMetaDataInNewContact instead
	 * refills an existing one through updateMetaData.
	 */
	private static RawContactMetaData createRawContactMetaData(Cursor cursor) {
		RawContactMetaData contactWrapper = new RawContactMetaData();
		updateMetaData(contactWrapper, cursor);
		return contactWrapper;
	}

	/**
	 * Every cursor given here must use projectionRawContactMetaInfo, since each field is read by
	 * its position there (0 is _ID, 17 is ACCOUNT_TYPE). lID is stored boxed, and a null lID is
	 * what updateRawContactsImpl treats as a contact without an id.
	 */
	private static void updateMetaData(RawContactMetaData metadata, Cursor cursor) {
		metadata.lID = new Long(cursor.getLong(0));
		metadata.lContactID = cursor.getLong(1);
		metadata.sAggregationMode = cursor.getString(2);
		metadata.iDeleted = cursor.getInt(3);
		metadata.iTimesContacted = cursor.getInt(4);
		metadata.lLastTimeContacted = cursor.getLong(5);
		metadata.iStarred = cursor.getInt(6);
		metadata.sCustomRingtone = cursor.getString(7);
		metadata.iSendToVoiceMail = cursor.getInt(8);
		metadata.sSourceID = cursor.getString(9);
		metadata.iVersion = cursor.getInt(10);
		metadata.iDirty = cursor.getInt(11);
		metadata.sSync1 = cursor.getString(12);
		metadata.sSync2 = cursor.getString(13);
		metadata.sSync3 = cursor.getString(14);
		metadata.sSync4 = cursor.getString(15);
		metadata.sAccountName = cursor.getString(16);
		metadata.sAccountType = cursor.getString(17);
	}

	/**
	 * A null or empty account name selects local raw contacts and ignores the type; otherwise both
	 * name and type must match. No DELETED filter is applied, so rows flagged deleted but not yet
	 * purged are returned with iDeleted set.
	 */
	@WebMethod(readOnly = true)
	@XmlRootElement(name = "RawContactsMetaData", namespace = "urn:android.obtazo.com:xsd")
	@XmlElements({ @XmlElement(name = "contactsMetaData", type = RawContactMetaData.class) })
	public List<RawContactMetaData> getMetaDataOfRawContacts(
			@WebParam(type = WebParam.Type.QUERY, name = "accountName") String sAccountName,
			@WebParam(type = WebParam.Type.QUERY, name = "accountType") String sAccountType) {
		Vector<RawContactMetaData> contacts = new Vector<RawContactMetaData>();
		
		String sSelection = sGetLocalEntitiesSelection;
		String[] selectionArgs = null;
		if(sAccountName != null && sAccountName.length()>0) {
			sSelection = sGetRawContactsSelection;
			selectionArgs = new String[] {sAccountName, sAccountType};
		}
		
		Cursor cursor = mContext.getContentResolver().query(
				ContactsContract.RawContacts.CONTENT_URI,
				projectionRawContactMetaInfo, 
				sSelection, selectionArgs, null);
		if (cursor != null) {
			for (boolean bGo = cursor.moveToFirst(); bGo; bGo = cursor
					.moveToNext()) {
				contacts.add(createRawContactMetaData(cursor));
			}
			cursor.close();
		}
		return contacts;
	}
	
	/**
	 * The inserts into the control table list no columns, so they depend on the table declaring
	 * its six columns in this same order: local id, remote id, then local and remote read
	 * versions, then local and remote write versions.
	 */
	private final static String[] SYNC_CONTROL_COLUMNS = new String[] {
		"localID",
		"remoteID",
		"localVersionR",
		"remoteVersionR",
		"localVersionW",
		"remoteVersionW"
	};
	
	/**
	 * Returns an empty collection when SyncDatabase knows no control table for the account;
	 * otherwise every row, in table order, becomes one SyncControlItem filled by column position.
	 */
	@WebMethod(readOnly = true)
	@XmlRootElement(name = "SyncControlItems", namespace = "urn:android.obtazo.com:xsd")
	@XmlElements({ @XmlElement(name = "syncControlItem", type = SyncControlItem.class) })
	public Collection<SyncControlItem> getSyncControl(
			@WebParam(type = WebParam.Type.QUERY, name = "accountName") String sAccountName,
			@WebParam(type = WebParam.Type.QUERY, name = "accountType") String sAccountType)
	{
		Vector<SyncControlItem> items = new Vector<SyncControlItem>();
		SQLiteDatabase db = mSyncDB.getDB();
		String stablename = mSyncDB.getControlTablename(sAccountName, sAccountType);
		if(stablename == null) return items;
		
		Cursor cursor = db.query(stablename, SYNC_CONTROL_COLUMNS, null, null, null, null, null);
		SyncControlItem item;
		while (cursor.moveToNext()) {
			item = new SyncControlItem();
			item.localEntryID = cursor.getString(0);
			item.remoteEntryID = cursor.getString(1);
			item.localVersionR = cursor.getLong(2);
			item.remoteVersionR = cursor.getLong(3);
			item.localVersionW = cursor.getLong(4);
			item.remoteVersionW = cursor.getLong(5);
			items.add(item);
		}
		cursor.close();
		return items;
	}
	
	/**
	 * Produces a tab-separated dump: the five counters, then for synccontroltable and
	 * groupinfotable a header line of column names followed by one line per row.
	 */
	@WebMethod (readOnly = true)
	public String debugControlTablenames()
	{
		StringWriter writer = new StringWriter();
		writer.append("timeAddRowContactsTotalTime: ").append(String.valueOf(timeAddRowContactsTotalTime)).append("\n");
		writer.append("timeProcessInputRawContacts: ").append(String.valueOf(timeProcessInputRawContacts)).append("\n");
		writer.append("timeUpdateMetadata: ").append(String.valueOf(timeUpdateMetadata)).append("\n");
		writer.append("timeApplyBatch: ").append(String.valueOf(timeApplyBatch)).append("\n");
		writer.append("lAddedRawContacts: ").append(String.valueOf(lAddedRawContacts)).append("\n");
		
		SQLiteDatabase db = mSyncDB.getDB();
		writer.write("synccontroltable");
		writer.write("\n");
		Cursor cursor = db.query("synccontroltable", null, null, null, null, null, null);
		for(int i=0; i<cursor.getColumnCount(); i++)
		{
			writer.write(cursor.getColumnName(i));
			writer.write(" \t ");
		}
		while (cursor.moveToNext()) {
			writer.write("\n");
			for(int i=0; i<cursor.getColumnCount(); i++)
			{
				// Any exception from reading a cell is swallowed so the dump continues; the cell
				// stays blank but its separator is still written.
				try {
					writer.write(cursor.getString(i));
				} catch (Exception any) {
				}
				writer.write(" \t ");
			}
		}
		cursor.close();

		writer.write("groupinfotable");
		writer.write("\n");
		cursor = db.query("groupinfotable", null, null, null, null, null, null);
		for(int i=0; i<cursor.getColumnCount(); i++)
		{
			writer.write(cursor.getColumnName(i));
			writer.write(" \t ");
		}
		while (cursor.moveToNext()) {
			writer.write("\n");
			for(int i=0; i<cursor.getColumnCount(); i++)
			{
				try {
					writer.write(cursor.getString(i));
				} catch (Exception any) {
				}
				writer.write(" \t ");
			}
		}
		cursor.close();
		
		return writer.toString();
	}
	
	/**
	 * Dumps any table of the sync database in the same layout as debugControlTablenames, but cells
	 * are read without a try, so an exception from getString reaches the caller.
	 */
	@WebMethod (readOnly = true)
	public String debugTable(
			@WebParam(type = WebParam.Type.QUERY, name = "tablename") String tablename)
	{
		StringWriter writer = new StringWriter();
		SQLiteDatabase db = mSyncDB.getDB();
		// The name is passed as a quoted identifier, so the whole parameter is taken as one table
		// name.
		Cursor cursor = db.query(quoteIdentifier(tablename), null, null, null, null, null, null);
		for(int i=0; i<cursor.getColumnCount(); i++)
		{
			writer.write(cursor.getColumnName(i));
			writer.write(" \t ");
		}
		while (cursor.moveToNext()) {
			writer.write("\n");
			for(int i=0; i<cursor.getColumnCount(); i++)
			{
				writer.write(cursor.getString(i));
				writer.write(" \t ");
			}
		}
		cursor.close();
		return writer.toString();
	}
	
	/**
	 * Doubles embedded double quotes and wraps the result in double quotes, following SQL
	 * identifier quoting; for example my"t becomes "my""t". String.valueOf turns a null name into
	 * the text null.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}
	
	/**
	 * Identifies one control row by its local and remote ids; deleteSyncControl needs both to
	 * match.
	 */
	@XmlRootElement (name="ControlID", namespace="urn:android.obtazo.com:xsd")
	public static class ControlID
	{
		@XmlElement(nillable = false)
		public String localEntryID;
		@XmlElement(nillable = false)
		public String remoteEntryID;
	}
	
	/**
	 * Writes each item with INSERT OR REPLACE, so a row that collides with an existing one on a
	 * uniqueness constraint replaces it, unlike addSyncControl, which keeps the old row. Items run
	 * one statement each with no surrounding transaction, so an SQLException on one item is logged
	 * and the remaining items are still written.
	 */
	@WebMethod(method=Method.POST, readOnly = false)
	public void updateSyncControl(
		@WebParam(type = WebParam.Type.QUERY, name = "accountName") String accountName,
		@WebParam(type = WebParam.Type.QUERY, name = "accountType") String accountType,
		@WebParam(type = WebParam.Type.BODY, name = "controlItemsParam")
		@XmlRootElement (name="controlItems", namespace="urn:android.obtazo.com:xsd")
		@XmlElements({@XmlElement(name = "controlItem", type = SyncControlItem.class)})
		SyncControlItem[] items)
	{
		SQLiteDatabase db = mSyncDB.getDB();
		String sTablename = mSyncDB.getControlTablename(accountName, accountType);
		
		final String stmt = "INSERT OR REPLACE INTO " + sTablename + " VALUES (?,?,?,?,?,?)";
		for(SyncControlItem item : items)
		{
			try {
				db.execSQL(stmt, new Object[] {
						item.localEntryID,
						item.remoteEntryID,
						item.localVersionR,
						item.remoteVersionR,
						item.localVersionW,
						item.remoteVersionW
				});
			}catch(SQLException ignore)
			{
				Log.e(ContactsService.class.getSimpleName(), "updateSyncControl", ignore);
			}

		}
	}
	
	/**
	 * Issues one delete per pair; a row is removed only when both its local and remote id equal
	 * the pair, and pairs that match nothing are passed over silently.
	 */
	@WebMethod(method=Method.POST, readOnly = false)
	public void deleteSyncControl(
		@WebParam(type = WebParam.Type.QUERY, name = "accountName") String accountName,
		@WebParam(type = WebParam.Type.QUERY, name = "accountType") String accountType,
		@WebParam(type = WebParam.Type.BODY, name = "controlIDs")
		@XmlRootElement (name="controlIDs", namespace="urn:android.obtazo.com:xsd")
		@XmlElements({@XmlElement(name = "controlID", type = ControlID.class)})
		ControlID[] controlIDs)
	{
		SQLiteDatabase db = mSyncDB.getDB();
		String sTablename = mSyncDB.getControlTablename(accountName, accountType);		

		for(ControlID id : controlIDs)
		{
			db.delete(sTablename, "localID=? AND remoteID=?",
					new String[] {id.localEntryID, id.remoteEntryID});
		}
	}
	
	/**
	 * Same input as updateSyncControl, but insertToSyncControlTable uses INSERT OR IGNORE, so
	 * items that collide with existing rows leave those rows unchanged.
	 */
	@WebMethod(method=Method.POST, readOnly = false)
	public void addSyncControl(
		@WebParam(type = WebParam.Type.QUERY, name = "accountName") String accountName,
		@WebParam(type = WebParam.Type.QUERY, name = "accountType") String accountType,
		@WebParam(type = WebParam.Type.BODY, name = "controlItemsParam")
		@XmlRootElement (name="controlItems", namespace="urn:android.obtazo.com:xsd")
		@XmlElements({@XmlElement(name = "controlItem", type = SyncControlItem.class)})
		SyncControlItem[] items)
	{
		SQLiteDatabase db = mSyncDB.getDB();
		String sTablename = mSyncDB.getControlTablename(accountName, accountType);
		
		insertToSyncControlTable(db, sTablename, items);
	}
	
	@WebMethod(readOnly = false)
	public void clearAllRawContacts(
			@WebParam(type = WebParam.Type.QUERY, name = "accountName") String sAccountName,
			@WebParam(type = WebParam.Type.QUERY, name = "accountType") String sAccountType) {
		clearAllRawContactsImpl(sAccountName, sAccountType);
	}
	
	/**
	 * Deletes every raw contact of the given name and type. A null type, or the app's own type,
	 * gets the sync-adapter URI, which lets the contacts provider remove the rows outright; any
	 * other type goes through the plain URI, where the provider only flags the rows DELETED for
	 * that account's own sync adapter.
	 */
	private void clearAllRawContactsImpl(String sAccountName, String sAccountType) {
		String selection = sGetRawContactsSelection;
		String[] selectionArgs = new String[] {sAccountName, sAccountType};
		
		Uri rawContactUri = null;
		// If the app declares no account type, getSyncAccountType returns null and every non-null
		// type takes the plain URI.
		if(sAccountType != null && !sAccountType.equals(getSyncAccountType()) ) {
			rawContactUri = ContactsContract.RawContacts.CONTENT_URI;			
		}else {
			rawContactUri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
					.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
							"true").build();	
		}
		
		mContext.getContentResolver().delete(rawContactUri, selection, selectionArgs);
	}
	
	/**
	 * Wraps one id as an XML element so lists of ids can be returned; used for both mapping ids
	 * and group ids.
	 */
	@XmlRootElement (name="MyIDLong", namespace="urn:android.obtazo.com:xsd")
	public static class MyIDLong
	{
		public MyIDLong() 
		{}
		
		public MyIDLong(final long l) {longValue = l;}
		@XmlElement public long longValue;
	}
	
	/**
	 * Copies the mapping ids from SyncDatabase into wrappers, keeping their order.
	 */
	@WebMethod
	@XmlRootElement (name="LongIDs", namespace="urn:android.obtazo.com:xsd")
	@XmlElements({@XmlElement(type = MyIDLong.class)})
	public List<MyIDLong> getAllMapping(@WebParam(type = WebParam.Type.QUERY, name = "accountName") String sAccountName,
			@WebParam(type = WebParam.Type.QUERY, name = "accountType") String sAccountType) {
		List<Long> ids = mSyncDB.getAllMapping(sAccountName, sAccountType);
		Vector<MyIDLong> ret = new Vector<MyIDLong>();
		for(Long l : ids) {ret.add(new MyIDLong(l.longValue()));}
		return ret;
	}
	
	/**
	 * This and the mapping methods below (removeMapping, createMapping, addContentToMapping,
	 * removeMappingContents) pass straight to SyncDatabase; what a mapping holds and what the
	 * booleans mean is decided there.
	 */
	@XmlRootElement (name="GroupInfo", namespace="urn:android.obtazo.com:xsd")
	@WebMethod
	public GroupInfo getMapping(@WebParam(type = WebParam.Type.QUERY, name = "accountName") String sAccountName,
			@WebParam(type = WebParam.Type.QUERY, name = "accountType") String sAccountType,
			@WebParam(type = WebParam.Type.QUERY, name = "mappingId") long id) {
		return mSyncDB.getMapping(sAccountName, sAccountType, id);
	}
	
	@WebMethod(method=Method.POST)
	@XmlRootElement (name="RemoveMappingResult", namespace="urn:android.obtazo.com:xsd")
	public boolean removeMapping(@WebParam(type = WebParam.Type.QUERY, name = "accountName") String sAccountName,
			@WebParam(type = WebParam.Type.QUERY, name = "accountType") String sAccountType,
			@WebParam(type = WebParam.Type.QUERY, name = "mappingId") long id) {
		return mSyncDB.removeMapping(sAccountName, sAccountType, id);
	}
	
	@WebMethod(method=Method.POST)
	@XmlRootElement (name="NewMappingId", namespace="urn:android.obtazo.com:xsd")
	public long createMapping(@WebParam(type = WebParam.Type.QUERY, name = "accountName") String sAccountName,
			@WebParam(type = WebParam.Type.QUERY, name = "accountType") String sAccountType,
			@WebParam(type = WebParam.Type.QUERY, name = "mappingName") String name) {	
		return mSyncDB.createNewMapping(sAccountName, sAccountType, name);
	}
	
	@WebMethod(method=Method.POST)
	@XmlRootElement (name="AddContentResult", namespace="urn:android.obtazo.com:xsd")
	public boolean addContentToMapping(@WebParam(type = WebParam.Type.QUERY, name = "accountName") String sAccountName,
			@WebParam(type = WebParam.Type.QUERY, name = "accountType") String sAccountType,
			@WebParam(type = WebParam.Type.QUERY, name = "mappingId") long id,
			@WebParam(type = WebParam.Type.BODY, name = "idPairs")
			@XmlRootElement (name="GroupIDPairs", namespace="urn:android.obtazo.com:xsd")
			@XmlElements({@XmlElement(name = "groupIDPair", type = GroupIDPair.class)})
			GroupIDPair[] idPairs) {
		return mSyncDB.addContentToMapping(sAccountName, sAccountType, id, idPairs);
	}
	
	@WebMethod(method=Method.POST)
	@XmlRootElement (name="RemoveContentResult", namespace="urn:android.obtazo.com:xsd")
	public boolean removeMappingContents(@WebParam(type = WebParam.Type.QUERY, name = "accountName") String sAccountName,
			@WebParam(type = WebParam.Type.QUERY, name = "accountType") String sAccountType,
			@WebParam(type = WebParam.Type.QUERY, name = "mappingId") long id) {		
		return mSyncDB.removeMappingContents(sAccountName, sAccountType, id);
	}
	
	/**
	 * Always returns a RawContact object: when the id matches no row, the metadata stays null and
	 * no entity lists are created.
	 */
	@WebMethod(readOnly = true)
	public RawContact getRawContact(
			@WebParam(type = WebParam.Type.QUERY, name = "contactId") long lRawContactId,
			@WebParam(type = WebParam.Type.QUERY, name = "bIncludingMetadata") boolean bIncludingMetadata) {
		Uri rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, lRawContactId);
		return getRawContactImpl(rawContactUri, bIncludingMetadata);
	}
	
	private final static String[] RawContactIdsProjection = new String[] {
		RawContacts._ID
	};
	
	/**
	 * The mimetype is embedded in double quotes, which SQLite reads as a string literal because no
	 * column has that name; only the group row id is bound.
	 */
	private static final String RawContactsInGroupSelection = 
			CommonDataKinds.GroupMembership.MIMETYPE + "=\""
					+ CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "\""
					+ " AND " + CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?";

	/**
	 * Queries RawContactsEntity, which yields one row per data row, for the group's membership
	 * rows; its _ID column is the raw contact id. Each member then costs its own full fetch
	 * through getRawContactImpl, so a group of n members runs n further data queries, plus n
	 * metadata queries when asked. A raw contact with two membership rows for the group appears
	 * twice.
	 */
	@WebMethod(readOnly = true)
	@XmlRootElement(name = "RawContacts", namespace = "urn:android.obtazo.com:xsd")
	@XmlElements({ @XmlElement(name = "RawContact", type = RawContact.class) })
	public List<RawContact> getRawContactsInGroup(
			@WebParam(type = WebParam.Type.QUERY, name = "groupId") long lGroupId,
			@WebParam(type = WebParam.Type.QUERY, name = "bIncludingMetadata") boolean bIncludingMetaData) {
		Vector<RawContact> contacts = new Vector<RawContact>();
		
		Cursor cursor = mContext.getContentResolver().query( 
				ContactsContract.RawContactsEntity.CONTENT_URI, 
				RawContactIdsProjection, 
				RawContactsInGroupSelection, 
				new String[] {String.valueOf(lGroupId)}, 
				null);
		if(cursor != null){
			while(cursor.moveToNext()) {
				long lRawContactId = cursor.getLong(0);
				
				Uri rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, lRawContactId);
				RawContact rc = getRawContactImpl(rawContactUri, bIncludingMetaData);
				if(rc != null) {contacts.add(rc);}
			}
			cursor.close();
		}
		
		return contacts;
	}
	
	/**
	 * Gathers the member ids from the membership rows into one IN clause, for example ids 5 and 9
	 * give _id IN (5,9), and reads all their metadata with a single query. The ids are longs from
	 * the provider, so no quoting is needed; a group without members skips the second query and
	 * returns an empty list.
	 */
	@WebMethod(readOnly = true)
	@XmlRootElement(name = "RawContactsMetaData", namespace = "urn:android.obtazo.com:xsd")
	@XmlElements({ @XmlElement(name = "contactsMetaData", type = RawContactMetaData.class) })
	public List<RawContactMetaData> getRawContactMetaDatasInGroup(
			@WebParam(type = WebParam.Type.QUERY, name = "groupId") long lGroupId) {
		Vector<RawContactMetaData> contacts = new Vector<RawContactMetaData>();
		
		Cursor cursor = mContext.getContentResolver().query( 
				ContactsContract.RawContactsEntity.CONTENT_URI, 
				RawContactIdsProjection, 
				RawContactsInGroupSelection, 
				new String[] {String.valueOf(lGroupId)}, 
				null);
		if(cursor != null){
			StringBuffer selection = new StringBuffer();
			while(cursor.moveToNext()) {
				long lRawContactId = cursor.getLong(0);
				
				if(selection.length() == 0) {
					selection.append(RawContacts._ID);
					selection.append(" IN (");
				}
				else {selection.append(",");}
				selection.append(lRawContactId);
			}
			cursor.close();
			
			if(selection.length() > 0) {
				selection.append(")");
				cursor = mContext.getContentResolver().query(
						ContactsContract.RawContacts.CONTENT_URI,
						projectionRawContactMetaInfo, 
						selection.toString(), null, null);
				if (cursor != null) {
					for (boolean bGo = cursor.moveToFirst(); bGo; bGo = cursor
							.moveToNext()) {
						contacts.add(createRawContactMetaData(cursor));
					}
					cursor.close();
				}
			}
		}
		
		return contacts;
	}

	/**
	 * Positions are fixed: getRawContactImpl reads 0 (_ID), 1 (mimetype), 2 (raw contact id) and 4
	 * to 6 (flags and data version), and the processors read DATA1 to DATA15 at 7 to 21 through
	 * the iCOLUMNDATA constants, for example iCOLUMNDATA15 = 7 + 14 = 21.
	 */
	private final static String[] rawContactsDataProjection = new String[] {
		Data._ID, // _id, 0
		Data.MIMETYPE, // mimetype, 1
		Data.RAW_CONTACT_ID, // raw_contact_id, 2
		Data.CONTACT_ID, // contact_id, 3
		Data.IS_PRIMARY, // is_primary 4
		Data.IS_SUPER_PRIMARY, // is_super_primary, 5
		Data.DATA_VERSION, // data_version, 6
		Data.DATA1, // data1, 7
		Data.DATA2, // data2, 8
		Data.DATA3, // data3, 9
		Data.DATA4, // data4, 10
		Data.DATA5, // data5, 11
		Data.DATA6, // data6, 12
		Data.DATA7, // data7, 13
		Data.DATA8, // data8, 14
		Data.DATA9, // data9, 15
		Data.DATA10, // data10, 16
		Data.DATA11, // data11, 17
		Data.DATA12, // data12, 18
		Data.DATA13, // data13, 19
		Data.DATA14, // data14, 20
		Data.DATA15, // data15, 21
	};
	// for fast access
	private static int 
			iCOLUMNDATA1 = 7, 
			iCOLUMNDATA2 = (iCOLUMNDATA1+1), 
			iCOLUMNDATA3 = (iCOLUMNDATA2+1), 
			iCOLUMNDATA4 = (iCOLUMNDATA3+1), 
			iCOLUMNDATA5 = (iCOLUMNDATA4+1), 
			iCOLUMNDATA6 = (iCOLUMNDATA5+1), 
			iCOLUMNDATA7 = (iCOLUMNDATA6+1), 
			iCOLUMNDATA8 = (iCOLUMNDATA7+1), 
			iCOLUMNDATA9 = (iCOLUMNDATA8+1), 
			iCOLUMNDATA10 = (iCOLUMNDATA9+1), 
			iCOLUMNDATA11 = (iCOLUMNDATA10+1), 
			iCOLUMNDATA12 = (iCOLUMNDATA11+1), 
			iCOLUMNDATA13 = (iCOLUMNDATA12+1), 
			iCOLUMNDATA14 = (iCOLUMNDATA13+1), 
			iCOLUMNDATA15 = (iCOLUMNDATA14+1)
			;
	
	/**
	 * One processor per data mimetype, thirteen in all; their order does not matter, because
	 * lookups go through the index built below.
	 */
	private static IEntityProcessor[] s_entityProcessors = {
		new EmailProcessor(),
		new GroupMembershipProcessor(),
		new ImProcessor(),
		new NicknameProcessor(),
		new NoteProcessor(),
		new OrganizationProcessor(),
		new PhoneProcessor(),
		new PhotoProcessor(),
		new RelationProcessor(),
		new StructuredNameProcessor(),
		new StructuredPostalProcessor(),
		new WebsiteProcessor(),
		new EventProcessor()
	};
	
	/**
	 * Static initializers run in textual order, so the array above is already filled when this
	 * block indexes it by mimetype. Each mimetype here is distinct; a repeated one would replace
	 * the earlier processor in the map.
	 */
	private static Map<String, IEntityProcessor> s_entityProcessorsIndex = new Hashtable<String, ContactsService.IEntityProcessor>();
	static {
		for(IEntityProcessor processor : s_entityProcessors) {
			s_entityProcessorsIndex.put(processor.getMimetype(), processor);
		}
	}
		
	/**
	 * Builds a RawContact from the provider: metadata first when asked, then every row of the raw
	 * contact's data directory. Each row's mimetype picks a processor, which creates the entity
	 * and attaches it to the contact (added to a list, or set as the single nickname, name or
	 * photo); the common columns are then filled here. Rows whose mimetype has no processor are
	 * skipped.
	 */
	protected RawContact getRawContactImpl(Uri rawContactUri, boolean bIncludingMetadata) {
		RawContact rawContact = new RawContact();
		
		// fetch raw contact metadata
		if (bIncludingMetadata) {
			Cursor cursor = mContext.getContentResolver().query(rawContactUri,
					projectionRawContactMetaInfo, null, null, null);
			// When the id matches no row, metadata stays null.
			if (cursor != null && cursor.moveToFirst()) {
				rawContact.metadata = createRawContactMetaData(cursor);
			}
			if (cursor != null)
				cursor.close();
		}

		// fetch data
		Uri rawContactDataUri = rawContactUri.buildUpon().appendPath("data")
				.build();

		// Appending the data segment addresses the raw contact's own data directory, so no
		// selection is needed.
		Cursor c = mContext.getContentResolver().query(rawContactDataUri,
				rawContactsDataProjection, null, null, null);
		if (c != null) {
			String sMimetype;
			Entity entity;
			IEntityProcessor processor;
			for (boolean bGo = c.moveToFirst(); bGo; bGo = c.moveToNext()) {
				sMimetype = c.getString(1);
				
				entity = null;
				processor = s_entityProcessorsIndex.get(sMimetype);
				if(processor != null) {
					entity = processor.createEntity(c, rawContact);
				}
				
				// For single-valued kinds a later row of the same mimetype replaces the earlier
				// object on the contact, and these fields go to whichever object was just created.
				if (entity != null) {
					entity._ID = c.getLong(0);
					entity.lRawContactId = c.getLong(2);
					entity.iIsPrimary = c.getInt(4);
					entity.iIsSuperPrimary = c.getInt(5);
					entity.iDataVersion = c.getInt(6);
				}
			}

			c.close();
		}
		return rawContact;
	}

	/**
	 * Refills the given contact's metadata from the row at the URI. It returns true whenever the
	 * query produced a cursor, even an empty one, in which case the metadata is left as passed in.
	 */
	protected boolean updateMetaDataInNewContact(Uri rawContactUri, RawContact newContact) {
		Cursor cursor = mContext.getContentResolver().query(
				rawContactUri, projectionRawContactMetaInfo, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				updateMetaData(newContact.metadata, cursor);
			}

			cursor.close();
			return true;
		}
		
		return false;
	}

	/**
	 * Copies only non-null metadata fields, so a null field is left to the provider default on
	 * insert and left unchanged on update. lID and lContactID are never copied; the provider
	 * assigns _ID and CONTACT_ID.
	 */
	private static void checkRawContactMetadata(RawContactMetaData metadata, boolean bNewOp, ContentValues values) {
		if(metadata != null){
			if(metadata.sAggregationMode != null) {
				values.put(RawContacts.AGGREGATION_MODE, metadata.sAggregationMode);
			}
			if(metadata.iDeleted != null){
				values.put(RawContacts.DELETED, metadata.iDeleted);
			}
			if(metadata.iTimesContacted != null){
				values.put(RawContacts.TIMES_CONTACTED, metadata.iTimesContacted);
			}
			if(metadata.lLastTimeContacted != null){
				values.put(RawContacts.LAST_TIME_CONTACTED, metadata.lLastTimeContacted);
			}
			if(metadata.iStarred != null){
				values.put(RawContacts.STARRED, metadata.iStarred);
			}
			if(metadata.sCustomRingtone != null){
				values.put(RawContacts.CUSTOM_RINGTONE, metadata.sCustomRingtone);
			}
			if(metadata.iSendToVoiceMail != null){
				values.put(RawContacts.SEND_TO_VOICEMAIL, metadata.iSendToVoiceMail);
			}
			if(metadata.sSourceID != null){
				values.put(RawContacts.SOURCE_ID, metadata.sSourceID);
			}
			if(metadata.iVersion != null){
				values.put(RawContacts.VERSION, metadata.iVersion);
			}
			if(metadata.iDirty != null){
				values.put(RawContacts.DIRTY, metadata.iDirty);
			}
			if(metadata.sSync1 != null){
				values.put(RawContacts.SYNC1, metadata.sSync1);
			}
			if(metadata.sSync2 != null){
				values.put(RawContacts.SYNC2, metadata.sSync2);
			}
			if(metadata.sSync3 != null){
				values.put(RawContacts.SYNC3, metadata.sSync3);
			}
			if(metadata.sSync4 != null){
				values.put(RawContacts.SYNC4, metadata.sSync4);
			}
			if(metadata.sAccountName != null){
				values.put(RawContacts.ACCOUNT_NAME, metadata.sAccountName);
			}
			if(metadata.sAccountType != null){
				values.put(RawContacts.ACCOUNT_TYPE, metadata.sAccountType);
			}
		}
	}
	
	/**
	 * Adds the columns shared by every data kind, again only when non-null; the raw contact id
	 * here is the entity's own, separate from the one processEntity attaches.
	 */
	protected static void processBasicContentValues(Entity entity, ContentValues values) {
		if(entity.getMimetype() != null){
			values.put(Data.MIMETYPE, entity.getMimetype());
		}
		if(entity.iIsPrimary != null){
			values.put(Data.IS_PRIMARY, entity.iIsPrimary);
		}
		if(entity.iIsSuperPrimary != null){
			values.put(Data.IS_SUPER_PRIMARY, entity.iIsSuperPrimary);
		}
		if(entity.iDataVersion != null){
			values.put(Data.DATA_VERSION, entity.iDataVersion);
		}
		if(entity.lRawContactId != null){
			values.put(Data.RAW_CONTACT_ID, entity.lRawContactId);
		}
	}

	/**
	 * The contract each data-kind processor keeps: createEntity reads the row the cursor points at
	 * and attaches the new entity to the contact, processContentValues writes the non-null fields
	 * of an entity of its own type, and getMimetype gives the index key.
	 */
	private interface IEntityProcessor {
		void processContentValues(Entity entity, final ContentValues values);
		
		String getMimetype();
		
		Entity createEntity(Cursor c, RawContact rawContact);
	}
	
	/**
	 * A null entity queues nothing, so an absent single-valued kind is left as it is in the
	 * provider unless processContact cleared it first.
	 */
	protected static void processEntity(long lRawContactId, boolean bNewOp, Uri contentUri,
			Entity entity, String sMimetype, ArrayList<ContentProviderOperation> ops) {
		
		if(entity != null) {
			IEntityProcessor process = s_entityProcessorsIndex.get(sMimetype);
			processEntity(lRawContactId, bNewOp, contentUri, entity, process, ops);
		}
	}
	
	/**
	 * Chooses one of three operations. For a new contact, lRawContactId is the batch position of
	 * the raw-contact insert, so withValueBackReference makes the provider substitute that
	 * insert's new id when the batch runs. For an existing contact, an entity without _ID is
	 * inserted with the id as a literal value, and one with _ID updates that row by _id.
	 */
	private static void processEntity(long lRawContactId, boolean bNewOp, Uri contentUri,
			Entity entity, IEntityProcessor process, ArrayList<ContentProviderOperation> ops) {
		
		ContentValues values = new ContentValues();
		process.processContentValues(entity, values);
		// The mimetype is set from the processor before the shared columns are added, so MIMETYPE
		// is always in values and every non-null entity yields an operation.
		entity.setMimetype(process.getMimetype());
		
		processBasicContentValues(entity, values);
		
		if(values.size() > 0) {
			if(bNewOp) {
				ops.add(ContentProviderOperation.newInsert(contentUri)
						.withValueBackReference(Data.RAW_CONTACT_ID, (int)lRawContactId)
						.withValues(values).build());
			}else if(entity._ID == null) {
				ops.add(ContentProviderOperation.newInsert(contentUri)
						.withValue(Data.RAW_CONTACT_ID, (int)lRawContactId)
						.withValues(values).build());
			}else {
				ops.add(ContentProviderOperation.newUpdate(contentUri).withValues(values)
						.withSelection("_id=?", new String[] { String.valueOf(entity._ID)}).build());
			}
		}
	}
	
	/**
	 * Bound as raw contact id, then mimetype.
	 */
	private static final String sDeleteSelection =
			Data.RAW_CONTACT_ID + "=? AND "
			+ "mimetype=?"; 	
	
	/**
	 * Queues removal of every row of one mimetype for the raw contact; processContact uses it on
	 * full updates for the kinds held as single objects.
	 */
	private static void clearEntity(Uri contentUri, long lRawContactId, String sMimetype,
			ArrayList<ContentProviderOperation> ops) {
		ops.add(ContentProviderOperation.newDelete(contentUri)
				.withSelection(sDeleteSelection,
						new String[] {String.valueOf(lRawContactId), sMimetype}).build());
	}
	
	/**
	 * Turns a collection of one data kind into operations. A null collection queues nothing, even
	 * on a full update, so existing rows of that kind stay. On a full update the ids of entities
	 * that already exist are gathered, and a delete of the kind's other rows is queued ahead of
	 * the inserts and updates, so omitted rows go while updated ones survive and new ones are not
	 * hit. Example: entities with _ID 12 and 15 plus one new one give a delete with _id NOT IN
	 * (12,15), then two updates and one insert; an empty collection deletes every row of the kind.
	 */
	protected static <T extends Entity> void processEntities(long lRawContactId, boolean bNewOp,
			boolean bFullUpdate, Uri contentUri, Collection<T> entities,
			String sMimetype, ArrayList<ContentProviderOperation> ops) {
		if (entities != null) {
			final StringBuffer strBufHitIDs = new StringBuffer();
			strBufHitIDs.append("(");
			IEntityProcessor process = s_entityProcessorsIndex.get(sMimetype);
			boolean bNone = true;
			
			// Operations are held apart here so the full-update delete can be queued before them.
			ArrayList<ContentProviderOperation> existingDataOps = new ArrayList<ContentProviderOperation>();
			for(T entity : entities) {
				processEntity(lRawContactId, bNewOp, contentUri, entity, process, existingDataOps);
				if(bFullUpdate && entity._ID != null) {
					if(!bNone) {strBufHitIDs.append(",");}
					else {bNone = false;}
					strBufHitIDs.append(entity._ID);
				}
			}

			if(bFullUpdate) {
				final StringBuffer strSelection = new StringBuffer();
				strSelection.append(sFullUpdateDelete);
				if(!bNone) {
					strSelection.append(" AND _id NOT IN ");
					strSelection.append(strBufHitIDs);
					strSelection.append(")");
				}
				
				ops.add(ContentProviderOperation.newDelete(contentUri)
						.withSelection(strSelection.toString(), new String[] {sMimetype, String.valueOf(lRawContactId)}).build());
			}
			
			ops.addAll(existingDataOps);
		}
	}
	
	/**
	 * Bound as mimetype, then raw contact id, matching the argument order in processEntities.
	 */
	private static final String sFullUpdateDelete =
		"mimetype" + "=?" + " AND "
		+ Data.RAW_CONTACT_ID+"=?";

	/**
	 * Queues the operations for all thirteen data kinds of one contact in a fixed order.
	 * metadata.lID must already hold either the batch position of the raw-contact insert for a new
	 * contact, or the real raw contact id for an update. Nickname, structured name and photo are
	 * single objects rather than lists, so on a full update of an existing contact all their rows
	 * are deleted first and the object, if present, is processed afterwards.
	 */
	protected static void processContact(ContentResolver resolver, boolean bNewOp, boolean bFullUpdate,
			Uri contactUri, RawContact contact, ArrayList<ContentProviderOperation> ops) {		
		processEntities(contact.metadata.lID, bNewOp, bFullUpdate, contactUri, contact.emails,
				CommonDataKinds.Email.CONTENT_ITEM_TYPE, ops);
		processEntities(contact.metadata.lID, bNewOp, bFullUpdate, contactUri, contact.groupMemberships,
				CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, ops);
		processEntities(contact.metadata.lID, bNewOp, bFullUpdate, contactUri, contact.ims,
				CommonDataKinds.Im.CONTENT_ITEM_TYPE, ops);
		if(!bNewOp && bFullUpdate)
			clearEntity(contactUri, contact.metadata.lID, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, ops);
		processEntity(contact.metadata.lID, bNewOp, contactUri, contact.nickname,
				CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, ops);
		processEntities(contact.metadata.lID, bNewOp, bFullUpdate, contactUri, contact.notes,
				CommonDataKinds.Note.CONTENT_ITEM_TYPE, ops);
		processEntities(contact.metadata.lID, bNewOp, bFullUpdate, contactUri, contact.organizations,
				CommonDataKinds.Organization.CONTENT_ITEM_TYPE, ops);
		processEntities(contact.metadata.lID, bNewOp, bFullUpdate, contactUri, contact.phones,
				CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ops);
		processEntities(contact.metadata.lID, bNewOp, bFullUpdate, contactUri, contact.relations,
				CommonDataKinds.Relation.CONTENT_ITEM_TYPE, ops);
		if(!bNewOp && bFullUpdate)
			clearEntity(contactUri, contact.metadata.lID, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, ops);
		processEntity(contact.metadata.lID, bNewOp, contactUri, contact.structuredName,
				CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, ops);
		processEntities(contact.metadata.lID, bNewOp, bFullUpdate, contactUri, contact.structuredPostals,
				CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, ops);
		processEntities(contact.metadata.lID, bNewOp, bFullUpdate, contactUri, contact.websites,
				CommonDataKinds.Website.CONTENT_ITEM_TYPE, ops);
		processEntities(contact.metadata.lID, bNewOp, bFullUpdate, contactUri, contact.events,
				CommonDataKinds.Event.CONTENT_ITEM_TYPE, ops);

		if(!bNewOp && bFullUpdate)
			clearEntity(contactUri, contact.metadata.lID, CommonDataKinds.Photo.CONTENT_ITEM_TYPE, ops);
		processEntity(contact.metadata.lID, bNewOp, contactUri, contact.photo,
				CommonDataKinds.Photo.CONTENT_ITEM_TYPE, ops);		
	}

	/**
	 * Adds the contacts in one batch through addRawContactsImpl and returns one result per input,
	 * in input order.
	 */
	@WebMethod(method = Method.POST)
	@XmlRootElement(name = "rawContacts", namespace = "urn:android.obtazo.com:xsd")
	@XmlElements({ @XmlElement(name = "PSRawContact", type = RawContact.class) })
	public Collection<RawContact> addRawContacts(
			@WebParam(type = WebParam.Type.BODY, name = "newContacts")
			@XmlElements({ @XmlElement(name = "PSRawContact", type = RawContact.class) })
			@XmlRootElement(name = "rawContacts", namespace = "urn:android.obtazo.com:xsd")
			Collection<RawContact> newContacts)
			throws ServiceException {
		return addRawContactsImpl(newContacts);
	}

	/**
	 * Fails unless exactly one result comes back; the result may be the shared placeholder with
	 * lContactID -1 when the new row could not be read back.
	 */
	@WebMethod(method = Method.POST)
	public RawContact addRawContact(
			@WebParam(type = WebParam.Type.BODY, name = "newContact") RawContact newContact)
			throws ServiceException {
		Vector<RawContact> newContacts = new Vector<RawContact>();
		newContacts.add(newContact);

		Collection<RawContact> addedContacts = addRawContactsImpl(newContacts);
		if (addedContacts == null || addedContacts.size() != 1) {
			throw new ServiceException("failed to add the contact");
		}
		return addedContacts.iterator().next();
	}
	
	/**
	 * The sync-adapter variant is used for contacts of the app's own account type or with no type.
	 */
	private static Uri NewContactUri = RawContacts.CONTENT_URI,
			NewContactUriWithSyncAdapter = 
					RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
					"true").build();
	/**
	 * Shared placeholder returned in place of a contact whose insert gave no URI or whose row
	 * could not be re-read; lContactID -1 tells it apart, and the same object may fill several
	 * slots.
	 */
	private static final RawContact DummyRawContact = new RawContact();
	static {
		DummyRawContact.metadata = new RawContactMetaData();
		DummyRawContact.metadata.lContactID = -1L;
	}
	
	/**
	 * Builds one batch for all contacts, applies it once, then reads each new raw contact back.
	 * For every input the raw-contact insert is queued first and its batch position is recorded,
	 * then its data rows follow and back-reference that position. Example: two contacts with three
	 * and one data entities give ops [raw, d, d, d, raw, d], recorded positions {0, 4}, and the
	 * last data insert refers back to result 4. Results are returned in input order and carry
	 * metadata only, not data entities.
	 */
	protected Collection<RawContact> addRawContactsImpl(Collection<RawContact> newContacts)
		throws ServiceException {
		final long beginTime = System.currentTimeMillis();
		final ContentResolver resolver = mContext.getContentResolver();
		final Vector<RawContact> contacts = new Vector<RawContact>();
		final ContentValues values = new ContentValues();
		final ArrayList<ContentProviderOperation> ops = new  ArrayList<ContentProviderOperation>();
		final int[] insertRawContactOpIndexes = new int[newContacts.size()];
		int currentIndexOfInsertRawContactOpIndexes = 0, rawContactInsertIndex;
		
		boolean bOwnAccount;
		long lastTime = System.currentTimeMillis();
		for(RawContact newContact : newContacts) {
			values.clear();
			// Aggregation is disabled by default; it is put before the caller's metadata so a
			// supplied mode overrides it.
			values.put(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED);
	
			checkRawContactMetadata(newContact.metadata, true, values);
			// Created only after the copy, so a missing metadata contributes no columns but lets
			// the account check and lID assignment below work.
			if (newContact.metadata == null) {
				newContact.metadata = new RawContactMetaData();
			}
	
			rawContactInsertIndex = ops.size();
			insertRawContactOpIndexes[currentIndexOfInsertRawContactOpIndexes++] = rawContactInsertIndex;
			bOwnAccount = newContact.metadata.sAccountType == null
					|| newContact.metadata.sAccountType.equals(getSyncAccountType());
					
			ops.add(ContentProviderOperation
					.newInsert(bOwnAccount? NewContactUriWithSyncAdapter : NewContactUri)
					.withValues(values).build());
	
			// The caller's object is changed: lID temporarily holds the batch position, which
			// processContact passes to the data inserts as their back-reference.
			newContact.metadata.lID = (long) rawContactInsertIndex;

			processContact(resolver, true, false, bOwnAccount ?
					_DataContentUriWithSyncAdapter : _DataContentUri,
					newContact, ops);
		}
		timeProcessInputRawContacts += (System.currentTimeMillis() - lastTime);
		lastTime = System.currentTimeMillis();
		ContentProviderResult[] contentResults;
		try {
			// Any exception from the batch is logged and rethrown as ServiceException, so callers
			// get either full results or an exception; the finally block still counts the elapsed
			// time.
			contentResults = resolver.applyBatch(ContactsContract.AUTHORITY,
					ops);
		}catch(Exception any) {
			any.printStackTrace();
			log.severe( "failed to add raw contact");
			throw new ServiceException(any);
		}finally {
			timeApplyBatch += (System.currentTimeMillis() - lastTime);
		}
		
		// A result count different from the operation count is treated as failure of the whole
		// call.
		if (contentResults != null && contentResults.length == ops.size()) {
			RawContact newContact;
			// The insert-position variable is reused here as the loop counter over input
			// positions.
			for(rawContactInsertIndex = 0; 
				rawContactInsertIndex < insertRawContactOpIndexes.length; 
				++rawContactInsertIndex) {
				++lAddedRawContacts;
				ContentProviderResult result = contentResults[insertRawContactOpIndexes[rawContactInsertIndex]];
				Uri newContactUri = result.uri;
				if (newContactUri == null) {
					contacts.add(DummyRawContact);
				} else {
					newContact = new RawContact();
					newContact.metadata = new RawContactMetaData();
					lastTime = System.currentTimeMillis();
					// The new row is re-read so the caller receives the provider-assigned id,
					// contact id, version and sync fields.
					if(updateMetaDataInNewContact(newContactUri, newContact)){
						contacts.add(newContact);
					}else {contacts.add(DummyRawContact);}
					timeUpdateMetadata += (System.currentTimeMillis() - lastTime);
				}
			}
		} else {
			log.severe("failed to add some raw contacts");
			throw new ServiceException("failed to add some raw contacts");
		}
		timeAddRowContactsTotalTime += (System.currentTimeMillis() - beginTime);

		return contacts;
	}

	/**
	 * True only when exactly one row was deleted.
	 */
	@WebMethod(method = Method.POST)
	@XmlRootElement(name = "removeRawContactRetval", namespace = "urn:android.obtazo.com:xsd")
	public boolean removeRawContact(
			@WebParam(type = WebParam.Type.QUERY, name = "rawContactId") long lRawContactId) {
		long[] rawContactIds = new long[1];
		rawContactIds[0] = lRawContactId;
		return (removeRawContactsImpl(rawContactIds) == 1);
	}

	@WebMethod(method = Method.POST)
	@XmlRootElement(name = "countOfDeletedRawContacts", namespace = "urn:android.obtazo.com:xsd")
	public int removeRawContacts(
			@WebParam(type = WebParam.Type.BODY, name = "rawContactIds")
			@XmlElements({ @XmlElement(name = "PSRawContactId", type = long.class) })
			@XmlRootElement(name = "rawContactIds", namespace = "urn:android.obtazo.com:xsd")
			long[] rawContactIds) {
		return removeRawContactsImpl(rawContactIds);
	}

	/**
	 * Always uses the sync-adapter URI, whatever the account, so the provider removes rows
	 * outright. The ids are joined into one IN clause, for example [3, 8] gives _id IN (3,8); an
	 * empty array returns 0 without touching the provider.
	 */
	private int removeRawContactsImpl(long[] rawContactIds) {
		Uri rawContactUri = RawContacts.CONTENT_URI.buildUpon()
				.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
						"true").build();
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < rawContactIds.length; ++i) {
			if (strBuf.length() == 0) {
				strBuf.append(RawContacts._ID);
				strBuf.append(" IN (");
			}else {strBuf.append(',');}
			strBuf.append(rawContactIds[i]);
		}

		int iCount;
		if(strBuf.length() > 0) {
			strBuf.append(')');
			iCount = mContext.getContentResolver().delete(rawContactUri,
					strBuf.toString(), null);
		}else {iCount = 0;}
		
		return iCount;
	}
	
	/**
	 * Hands removal of the account's bookkeeping tables to SyncDatabase.
	 */
	private void clearControlInfo(String sAccountName, String sAccountType) {
		mSyncDB.deleteTables(sAccountName, sAccountType);
	}

	/**
	 * Reads the account type from the app's own manifest metadata, fetching the package info anew
	 * on every call. Any exception, such as a missing metadata bundle, is logged and yields null;
	 * with null, every non-null account type compares as foreign in the checks that use this.
	 */
	@WebMethod(method = Method.GET)
	@XmlRootElement(name = "syncAccountType", namespace = "urn:android.obtazo.com:xsd")
	public String getSyncAccountType() {
		String syncAccountType;
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			syncAccountType = appInfo.metaData.getString("com.obtazo.android.sync.account_type");
		}catch(Exception ignore) {
			Log.e(ContactsService.class.getSimpleName(), "getSyncAccountType", ignore);
			syncAccountType = null;
		}
		return syncAccountType;
	}

	private static final String[] SYNC_LOCALIDS_PROJECTION = new String[] {
		"localID", // column 0
		"remoteID" // column 1
	};
	
	/**
	 * Besides the id, VERSION becomes the local version and SYNC1 and SYNC2 the remote id and
	 * remote version when prepareForSyncing seeds the control table.
	 */
	private static final String[] SYNC_RAWCONTACT_ID_PROJECTION = new String[] {
		RawContacts._ID, // column 0
		RawContacts.VERSION, // column 1
		RawContacts.SYNC1, // column 2
		RawContacts.SYNC2 // column 3
	};
	
	private static final String[] SYNC_RAWCONTACT_ID_ONLY_PROJECTION = new String[] {
		RawContacts._ID, // column 0
		RawContacts.SYNC1, // column 1
	};

	/**
	 * Readies one account for a sync run and returns false only when the account does not exist
	 * and its type is not the app's own. For an existing account it purges flagged rows, keeps
	 * remote ids unique in the control table, hands the current local-to-remote id map to
	 * SyncDatabase, and seeds control rows for raw contacts that have a remote id but no control
	 * entry. For a missing account of the app's type it clears old bookkeeping and creates the
	 * account.
	 */
	@WebMethod(method = Method.POST)
	@XmlRootElement(name = "preparationResult", namespace = "urn:android.obtazo.com:xsd")
	public boolean prepareForSyncing(
			@WebParam(type = WebParam.Type.QUERY, name = "accountName") String sAccountName,
			@WebParam(type = WebParam.Type.QUERY, name = "accountType") String sAccountType,
			@WebParam(type = WebParam.Type.QUERY, name = "clearContacts") boolean bClearContacts) {
		// Counters restart here, so the debug dump reflects only inserts made since this call.
		timeAddRowContactsTotalTime = timeProcessInputRawContacts
				= timeUpdateMetadata = timeApplyBatch = lAddedRawContacts =0;
		
		final AccountManager accountManager = AccountManager.get(mContext);

		// The account exists only if a name under this type equals the given one; an account with
		// a null name never matches.
		Account[] accounts = accountManager.getAccountsByType(sAccountType);
		boolean bExisted = false;
		for (Account account : accounts) {
			if (account.name != null && account.name.equals(sAccountName)) {
				bExisted = true;
				break;
			}
		}

		if (bExisted) {
			if(bClearContacts)
				clearAllRawContactsImpl(sAccountName, sAccountType);
			Uri.Builder builder = RawContacts.CONTENT_URI.buildUpon();
			Uri rawContactUri;
			// Same URI rule as clearAllRawContactsImpl.
			if (sAccountType != null && !sAccountType.equals(getSyncAccountType())) {
				rawContactUri = builder.build();
			}else {
				rawContactUri = builder.appendQueryParameter(
						ContactsContract.CALLER_IS_SYNCADAPTER, "true")
						.build();
			}
			
			// Rows flagged DELETED are purged through the chosen URI; the selection has no account
			// filter, so flagged rows of every account are included.
			int iCount = mContext.getContentResolver().delete(
					rawContactUri, RawContacts.DELETED + " != 0", null);
			Log.d(ContactsService.class.getSimpleName(), "remove " + iCount + " deprecated contacts.");
			
			StringBuffer bufferIds = new StringBuffer();
			SQLiteDatabase db = mSyncDB.getDB();
			
			String sControlTablename = mSyncDB.getControlTablename(sAccountName, sAccountType);
			// Created here when SyncDatabase has none for the account.
			if(sControlTablename == null) {sControlTablename = mSyncDB.createControlTable(sAccountName, sAccountType);}
			
			String[] accountInfoArray = new String[] {sAccountName, sAccountType};
			
			// drop control entries whose remote id (sync1) now belongs to another local raw contact
			Cursor cursor = mContext.getContentResolver().query(rawContactUri,
					SYNC_RAWCONTACT_ID_ONLY_PROJECTION,
					RawContacts.ACCOUNT_NAME + "=? AND "
					+ RawContacts.ACCOUNT_TYPE + "=?",
					accountInfoArray, null);
			HashMap<String, String> newContactsMapping = new HashMap<String, String>();
			String localId, remoteId;
			final String sStmt = "DELETE FROM " + sControlTablename
					+ " WHERE localID != ? AND remoteID == ?";
			final SQLiteStatement statement = db.compileStatement(sStmt);
			// For each raw contact with both ids, control rows pairing that remote id with a
			// different local id are deleted, so the remote id stays with the contact that now
			// carries it; the same pairs form the map passed on below.
			while(cursor.moveToNext()) {
				localId = cursor.getString(0);
				remoteId = cursor.getString(1);
				if(localId != null && remoteId != null) {
					statement.bindString(1, localId);
					statement.bindString(2, remoteId);
					newContactsMapping.put(localId, remoteId);
					statement.execute();
				}
			}
			statement.close();
			cursor.close();
			
			// The map holds every raw contact of the account that has both ids, so SyncDatabase
			// receives the current pairing for all of them.
			mSyncDB.updateMappings(sAccountName, sAccountType, newContactsMapping);
			
			// fetch local ids from table
			cursor = db.query(sControlTablename, SYNC_LOCALIDS_PROJECTION, null, null, null, null, null);
			// The control table's local ids become a NOT IN clause, for example ids 4 and 7 give
			// AND _id NOT IN (4,7); with an empty table the clause is omitted and only the SYNC1
			// condition is added.
			while (cursor.moveToNext()) {
				if (bufferIds.length() == 0) {
					bufferIds.append(" AND ");
					bufferIds.append(RawContacts._ID);
					bufferIds.append(" NOT IN (");
				} else {bufferIds.append(',');}
				bufferIds.append(cursor.getString(0));
			}
			cursor.close();

			if (bufferIds.length() > 0) {bufferIds.append(")");}
			// only raw contacts missing from the control table that have a remote id (sync1)
			bufferIds.append(" AND ");
			bufferIds.append(RawContacts.SYNC1);
			bufferIds.append(" IS NOT NULL");
			cursor = mContext.getContentResolver().query(rawContactUri,
					SYNC_RAWCONTACT_ID_PROJECTION,
					RawContacts.ACCOUNT_NAME + "=? AND "
					+ RawContacts.ACCOUNT_TYPE + "=? " + ((bufferIds.length() > 0) ? bufferIds.toString() : ""),
					accountInfoArray, null);

			Vector<SyncControlItem> items = new Vector<SyncControlItem>();
			SyncControlItem item;
			while (cursor.moveToNext()) {
				item = new SyncControlItem();
				item.localEntryID = cursor.getString(0);
				// The raw contact VERSION serves as both local read and local write version of the
				// new entry.
				item.localVersionR = cursor.getInt(1);
				item.localVersionW = item.localVersionR;
				item.remoteEntryID = cursor.getString(2);
				try {
					// SYNC2 must parse as a long remote version; a null or non-numeric value makes
					// the row be skipped.
					item.remoteVersionR = Long.parseLong(cursor.getString(3));
					item.remoteVersionW = item.remoteVersionR;
				}catch(Exception ignore) {continue;}
				items.add(item);
			}
			if (!items.isEmpty()) {
				SyncControlItem[] itemarray = new SyncControlItem[items.size()];
				insertToSyncControlTable(db, sControlTablename, items.toArray(itemarray));
			}
			cursor.close();
		}
		else {
			// Only accounts of the app's own type may be created here; other types return false
			// without further changes.
			if (!getSyncAccountType().equals(sAccountType)) {
				log.warning("The account-type " + sAccountType
						+ " is not owned by this application, cannot add it!");
				return false;
			}
			// create the account
			clearControlInfo(sAccountName, sAccountType);
			// Runs after the old control tables were cleared, so the new account starts from
			// cleared bookkeeping.
			PIMUtils.addAccountImpl(mContext, sAccountName, sAccountType, mSyncDB);
		}

		return true;
	}
	
	private static final String[] sRawContactVersionProjection = new String[] {
		RawContacts._ID,
		RawContacts.VERSION
	};
	
	/**
	 * Writes each item with INSERT OR IGNORE, one statement per item and no transaction, so a
	 * colliding item leaves the existing row and an SQLException on one item is logged while the
	 * rest continue.
	 */
	private static void insertToSyncControlTable(SQLiteDatabase db, String sTablename, SyncControlItem[] items) {
		String stmt = "INSERT OR IGNORE INTO " + sTablename + " VALUES (?,?,?,?,?,?)";
		for(SyncControlItem item : items)
		{
			try {
				db.execSQL(stmt, new Object[] {
						item.localEntryID,
						item.remoteEntryID,
						item.localVersionR,
						item.remoteVersionR,
						item.localVersionW,
						item.remoteVersionW
				});
			}catch(SQLException ignore)
			{
				Log.e(ContactsService.class.getSimpleName(), "addSyncControl", ignore);
			}
		}
	}

	/**
	 * Returns one entry per input in input order: the raw contact's VERSION after the batch, an
	 * empty string for an input without metadata or id, or null when the row was not found
	 * afterwards; the whole result is null when the batch fails.
	 */
	@WebMethod(method = Method.POST)
	@XmlRootElement(name = "UpdatedVersions", namespace = "urn:android.obtazo.com:xsd")
	public String[] updateRawContacts(
			@WebParam(type = WebParam.Type.BODY, name = "contacts")
			@XmlElements({ @XmlElement(name = "PSRawContact", type = RawContact.class) })
			@XmlRootElement(name = "rawContacts", namespace = "urn:android.obtazo.com:xsd")
			Collection<RawContact> contacts,
			@WebParam(type = WebParam.Type.QUERY, name = "fullUpdate") boolean bFullUpdate) {
		return updateRawContactsImpl(contacts, bFullUpdate);
	}

	/**
	 * Returns the single version, or null when the batch failed.
	 */
	@WebMethod(method = Method.POST)
	@XmlRootElement(name = "lastVersionOfContact", namespace = "urn:android.obtazo.com:xsd")
	public String updateRawContact(
			@WebParam(type = WebParam.Type.BODY, name = "rawContact") RawContact contact,
			@WebParam(type = WebParam.Type.QUERY, name = "fullUpdate") boolean bFullyUpdate) {
		Vector<RawContact> contacts = new Vector<RawContact>();
		contacts.add(contact);

		String[] versions = updateRawContactsImpl(contacts, bFullyUpdate);

		return (versions != null && versions.length == 1) ? versions[0] : null;
	}
	
	/**
	 * Queues, for each contact, a metadata update when any field is set and the data operations
	 * from processContact using the real raw contact id, applies all of it in one batch, then
	 * reads back VERSION for all ids in one IN query. contactsPositions maps each id to its input
	 * slot; if an id appears twice, only its last slot receives the version and the earlier slot
	 * stays null.
	 */
	private String[] updateRawContactsImpl(Collection<RawContact> contacts, boolean bFullyUpdate) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		final String[] ret = new String[contacts.size()];
		final ContentResolver resolver = mContext.getContentResolver();
		final ContentValues values = new ContentValues();
		Uri rawContactUri = RawContacts.CONTENT_URI;
		Uri rawContactUriSyncAdapter = rawContactUri.buildUpon()
				.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
						"true").build();
		HashMap<Long, Integer> contactsPositions = new HashMap<Long, Integer>();
		boolean bIsOwnAccount;
		StringBuffer selectionBuf = new StringBuffer();
		int index = -1;
		for(RawContact contact : contacts) {
			values.clear();
			++index;
			// Such a contact gets an empty version and no operations at all.
			if (contact.metadata == null || contact.metadata.lID == null) {
				ret[index] = "";
				continue;
			} else {contactsPositions.put(contact.metadata.lID, index);}
			if (selectionBuf.length() == 0) {
				selectionBuf.append(RawContacts._ID);
				selectionBuf.append(" IN (");
			}
			else {selectionBuf.append(',');}
			selectionBuf.append(contact.metadata.lID.longValue());
	
			checkRawContactMetadata(contact.metadata, false, values);
			bIsOwnAccount = contact.metadata.sAccountType == null
					|| contact.metadata.sAccountType.equals(getSyncAccountType());
	
			// A metadata update is queued only when some field was non-null; data rows are
			// processed regardless.
			if (values.size() > 0) {
				ops.add(ContentProviderOperation
						.newUpdate(bIsOwnAccount ? rawContactUriSyncAdapter : rawContactUri)
						.withValues(values)
						.withSelection(
								RawContacts._ID + "=?",
								new String[] { String
										.valueOf(contact.metadata.lID) }).build());
			}
	
			processContact(resolver, false, bFullyUpdate, bIsOwnAccount ? 
					_DataContentUriWithSyncAdapter : _DataContentUri,
					contact, ops);
		}
	
		try {
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
		}catch(Exception any) {
			log.log(Level.SEVERE, "failed to update raw contact; uri: " + rawContactUri.toString(), any);
			return null;
		}
		
		if(selectionBuf.length() > 0) {
			selectionBuf.append(")");
			// The version is read through the plain URI after the batch, so it reflects the
			// changes just applied.
			Cursor c = mContext.getContentResolver().query(rawContactUri,
					sRawContactVersionProjection, selectionBuf.toString(), null, null);
			
			Long id;
			Integer pos;
			if(c != null) {
				while(c.moveToNext()) {
					id = c.getLong(0);
					pos = contactsPositions.get(id);
					if(pos != null)
						ret[pos.intValue()] = c.getString(1);
				}
				c.close();
			}	
		}
	
		return ret;
	}
	
	/**
	 * Fetches one group by id; a missing id yields an unfilled ContactGroup rather than null.
	 */
	@WebMethod(readOnly = true)
	@XmlRootElement(name = "PSContactGroup", namespace = "urn:android.obtazo.com:xsd")
	public ContactGroup getContactGroup(@WebParam(type = WebParam.Type.QUERY, name
			= "groupId") long lGroupId)
	{
		Uri rawGroupUri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, lGroupId);
		return queryGroup(rawGroupUri);
	}
	
	private static final String[] sGroupProjection = new String[] { 
		Groups._ID, // column 0
		Groups.TITLE, // column 1
		Groups.NOTES, // column 2
		Groups.SYSTEM_ID, // column 3
		Groups.GROUP_VISIBLE, // column 4
		Groups.DELETED, // column 5
		Groups.SHOULD_SYNC, // column 6			
		Groups.SYNC1, // column 7
		Groups.SYNC2, // column 8
		Groups.SYNC3, // column 9
		Groups.SYNC4, // column 10
		Groups.ACCOUNT_NAME, // column 11
		Groups.ACCOUNT_TYPE, // column 12
	};
	
	/**
	 * Fields are read by position in sGroupProjection; when no row matches, the group is returned
	 * as constructed.
	 */
	protected ContactGroup queryGroup(Uri rawGroupUri) {
		ContactGroup group = new ContactGroup();
		Cursor c = mContext.getContentResolver().query(rawGroupUri,sGroupProjection, null, null, null);
		if(c != null) {
			if(c.moveToFirst()) {
				group.lID = c.getLong(0);
				group.sTitle = c.getString(1);
				group.sNotes = c.getString(2);
				group.sSystemID = c.getString(3);
				group.iGroupVisible = c.getInt(4);
				group.iDeleted = c.getInt(5);
				group.iShouldSync = c.getInt(6);
				group.sSync1 = c.getString(7);
				group.sSync2 = c.getString(8);
				group.sSync3 = c.getString(9);
				group.sSync4 = c.getString(10);
				group.sAccountName = c.getString(11);
				group.sAccountType = c.getString(12);
			}
			c.close();
		}
		return group;
	}
	
	private static final String sGroupIdsSelection =
			Groups.ACCOUNT_NAME + "=? AND "
			+ Groups.ACCOUNT_TYPE + "=?";

	private static final String[] sGroupIdsProjection = new String[] { 
		Groups._ID, // column 0
	};
	
	
	/**
	 * Same account rule as getMetaDataOfRawContacts: a null or empty name lists groups outside any
	 * account, otherwise name and type must both match.
	 */
	@WebMethod(readOnly = true)
	@XmlRootElement (name="LongIDs", namespace="urn:android.obtazo.com:xsd")
	@XmlElements({@XmlElement(type = MyIDLong.class)})
	public List<MyIDLong> getAllContactGroupIDs(@WebParam(type = WebParam.Type.QUERY, name = "accountName") String sAccount,
			@WebParam(type = WebParam.Type.QUERY, name = "accountType") String sAccountType) {
		Vector<MyIDLong> ids = new Vector<MyIDLong>();
		
		Cursor c;
		if(sAccount != null && sAccount.length() > 0) {
			c = mContext.getContentResolver().query(
					ContactsContract.Groups.CONTENT_URI, sGroupIdsProjection, 
					sGroupIdsSelection, new String[] {sAccount, sAccountType}, null);
		}else {
			c = mContext.getContentResolver().query(
					ContactsContract.Groups.CONTENT_URI, sGroupIdsProjection, 
					sGetLocalEntitiesSelection, null, null);
		}
		if(c != null) {
			for(boolean bGo = c.moveToFirst(); bGo; bGo = c.moveToNext()) {
				ids.add(new MyIDLong(c.getLong(0)));
			}
			c.close();
		}
		
		return ids;
	}
	
	/**
	 * Returns null for a null group; otherwise inserts with the account fields included and
	 * re-reads the new row through queryGroup so the caller gets the provider-assigned id and
	 * other columns.
	 */
	@WebMethod(method=Method.POST, readOnly = false)
	public ContactGroup addContactGroup(
			@WebParam(type = WebParam.Type.BODY, name = "NewContactGroup")
			ContactGroup group) {
		final ContactGroup addedGroup; 
		if(group == null) {addedGroup = null;}
		else {
			Uri.Builder builder = ContactsContract.Groups.CONTENT_URI
					.buildUpon();
			// A null or own account type inserts as the sync adapter; other types insert as a
			// normal caller.
			Uri uri = group.sAccountType == null || group.sAccountType.equals(getSyncAccountType()) ?
					builder.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
							"true").build() : builder.build();
			ContentValues values = new ContentValues();
			checkGroupFields(group, values, true);
	
			Uri newGroupUri = mContext.getContentResolver().insert(uri, values);		
			
			addedGroup = queryGroup(newGroupUri);
		}
		return addedGroup;
	}
	
	/**
	 * Always deletes through the sync-adapter URI, and reports true only when exactly one row
	 * went.
	 */
	@WebMethod(method=Method.POST, readOnly = false)
	@XmlRootElement (name="lastVersionOfContactGroup", namespace = "urn:android.obtazo.com:xsd")
	public boolean removeContactGroup(
			@WebParam(type = WebParam.Type.QUERY, name = "ContactGroupID")
			long lGroupID) {
		Uri rawGroupUri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, lGroupID);
		rawGroupUri = rawGroupUri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
				"true").build();
		
		int iDeletedRows = mContext.getContentResolver().delete(rawGroupUri, null, null);
		return (iDeletedRows == 1);
	}
	
	/**
	 * Copies only non-null fields; account name and type are written only for a new group, so an
	 * update never moves a group to another account.
	 */
	protected static void checkGroupFields(ContactGroup group, ContentValues values, boolean bNewGroup) {
		if(group.sTitle != null){
			values.put(Groups.TITLE, group.sTitle);
		}
		if(group.sNotes != null){
			values.put(Groups.NOTES, group.sNotes);
		}
		if(group.sSystemID != null){
			values.put(Groups.SYSTEM_ID, group.sSystemID);
		}
		if(group.iShouldSync != null){
			values.put(Groups.SHOULD_SYNC, group.iShouldSync);
		}
		if(group.iDeleted != null){
			values.put(Groups.DELETED, group.iDeleted);
		}
		if(group.sSync1 != null){
			values.put(Groups.SYNC1, group.sSync1);
		}
		if(group.sSync2 != null){
			values.put(Groups.SYNC2, group.sSync2);
		}
		if(group.sSync3 != null){
			values.put(Groups.SYNC3, group.sSync3);
		}
		if(group.sSync4 != null){
			values.put(Groups.SYNC4, group.sSync4);
		}
		if(bNewGroup) {
			if(group.sAccountName != null) {values.put(Groups.ACCOUNT_NAME, group.sAccountName);}
			if(group.sAccountType != null) {values.put(Groups.ACCOUNT_TYPE, group.sAccountType);}
		}

		// the group is always made visible
		values.put(Groups.GROUP_VISIBLE, 1);
	}
	
	private static final String[] sGroupVersionProjection = new String[] {
		Groups.VERSION
	};

	/**
	 * Returns the group's VERSION after a successful update, or an empty string when the group is
	 * null or the update did not touch exactly one row. The version is read from the same URI the
	 * update used.
	 */
	@WebMethod(method = Method.POST, readOnly = false)
	public String updateContactGroup(
			@WebParam(type = WebParam.Type.BODY, name = "contactGroup")
			ContactGroup group) {
		final String version; 
		if(group == null) {version = "";}
		else {
			ContentValues values = new ContentValues();
			checkGroupFields(group, values, false);
	
			Uri rawGroupUri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, group.lID);
			Uri.Builder builder = rawGroupUri.buildUpon();
			if (group.sAccountType == null || group.sAccountType.equals(getSyncAccountType())) {
				rawGroupUri = builder.appendQueryParameter(
						ContactsContract.CALLER_IS_SYNCADAPTER, "true")
						.build();
			}
			
			int iUpdatedRows = mContext.getContentResolver().update(
					rawGroupUri, values, null, null);
	
			if (iUpdatedRows != 1) {version = "";}
			else {
				String lastVersion = "";
				Cursor c = mContext.getContentResolver().query(rawGroupUri, sGroupVersionProjection, null, null, null);
				if(c != null) {
					if(c.moveToFirst()) {lastVersion = c.getString(0);}
					c.close();
				}
				version = lastVersion;
			}
		}
		
		return version;
	}
	
	

	/**
	 * Data-row URIs for entity operations; processContact picks the sync-adapter one for the app's
	 * own or a null account type.
	 */
	private static final Uri _DataContentUri = Data.CONTENT_URI,
			_DataContentUriWithSyncAdapter = Data.CONTENT_URI.buildUpon()
					.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
							"true").build();

	/**
	 * Group membership keeps the group row id in DATA1; the group source id is only written, never
	 * read back.
	 */
	private static class GroupMembershipProcessor implements IEntityProcessor {
		@Override
		public Entity createEntity(Cursor c, RawContact rawContact) {
			GroupMembership membership = new GroupMembership();
			membership.lGroupRowID = c.getLong(iCOLUMNDATA1);
	
			if (rawContact.groupMemberships == null)
				rawContact.groupMemberships = new Vector<GroupMembership>();
			rawContact.groupMemberships.add(membership);
			return membership;
		}
		
		@Override
		public String getMimetype() {
			return CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;
		}

		@Override
		public void processContentValues(Entity entity, ContentValues values) {
			// The processor is found by mimetype, not by the entity's class, so an entity of
			// another class writes nothing here but still gets this processor's mimetype in
			// processEntity.
			if (entity instanceof GroupMembership) {
				GroupMembership membership = (GroupMembership)entity;
				if (membership.sGroupSourceID != null)
					values.put(CommonDataKinds.GroupMembership.GROUP_SOURCE_ID,
							membership.sGroupSourceID);
				if (membership.lGroupRowID != null)
					values.put(CommonDataKinds.GroupMembership.GROUP_ROW_ID,
							membership.lGroupRowID.longValue());
			}
		}
	}

	/**
	 * Email address, type and label come from DATA1 to DATA3; each email row adds one entry to the
	 * contact's list, created on first use.
	 */
	private static class EmailProcessor implements IEntityProcessor {
		@Override
		public Entity createEntity(Cursor c, RawContact rawContact) {
			Email email = new Email();
			email.sEmailAddr = c.getString(iCOLUMNDATA1);
			// getInt returns a primitive that is boxed on assignment, so a type read back is never
			// null, unlike the string fields.
			email.iEmailType = c.getInt(iCOLUMNDATA2);
			email.sLabel = c.getString(iCOLUMNDATA3);

			if (rawContact.emails == null)
				rawContact.emails = new Vector<Email>();
			rawContact.emails.add(email);
			return email;
		}
		
		@Override
		public String getMimetype() {
			return CommonDataKinds.Email.CONTENT_ITEM_TYPE;
		}

		@Override
		public void processContentValues(Entity entity, ContentValues values) {
			if (entity instanceof Email) {
				Email email = (Email) entity;
				if (email.iEmailType != null)
					values.put(CommonDataKinds.Email.TYPE,
							email.iEmailType.intValue());
				if (email.sEmailAddr != null)
					values.put(CommonDataKinds.Email.ADDRESS, email.sEmailAddr);
				if (email.sLabel != null)
					values.put(CommonDataKinds.Email.LABEL, email.sLabel);
			}
		}
	}

	/**
	 * Im reads data, type and label from DATA1 to DATA3, then protocol and custom protocol from
	 * DATA5 and DATA6; DATA4 is not read.
	 */
	private static class ImProcessor implements IEntityProcessor {
		@Override
		public Entity createEntity(Cursor c, RawContact rawContact) {
			Im im = new Im();
			im.sData = c.getString(iCOLUMNDATA1);
			im.iType = c.getInt(iCOLUMNDATA2);
			im.sLabel = c.getString(iCOLUMNDATA3);
			im.iProtocol = c.getInt(iCOLUMNDATA5);
			im.sCustomProtocol= c.getString(iCOLUMNDATA6);

			if (rawContact.ims == null)
				rawContact.ims = new Vector<Im>();
			rawContact.ims.add(im);
			return im;
		}

		@Override
		public String getMimetype() {
			return CommonDataKinds.Im.CONTENT_ITEM_TYPE;
		}

		@Override
		public void processContentValues(Entity entity, ContentValues values) {
			if (entity instanceof Im) {
				Im im = (Im)entity;
				if (im.sData != null)
					values.put(CommonDataKinds.Im.DATA, im.sData);
				if (im.iType != null)
					values.put(CommonDataKinds.Im.TYPE, im.iType.intValue());
				if (im.sLabel != null)
					values.put(CommonDataKinds.Im.LABEL, im.sLabel);
				if (im.iProtocol != null)
					values.put(CommonDataKinds.Im.PROTOCOL, im.iProtocol);
				if (im.sCustomProtocol != null)
					values.put(CommonDataKinds.Im.CUSTOM_PROTOCOL, im.sCustomProtocol);
			}
		}
	}

	/**
	 * Nickname is held as a single object, so a second nickname row replaces the first on the
	 * contact.
	 */
	private static class NicknameProcessor implements IEntityProcessor {
		@Override
		public Entity createEntity(Cursor c, RawContact rawContact) {
			Nickname nickname = new Nickname();
			nickname.sName = c.getString(iCOLUMNDATA1);
			nickname.iType = c.getInt(iCOLUMNDATA2);
			nickname.sLabel = c.getString(iCOLUMNDATA3);

			rawContact.nickname = nickname;
			return nickname;
		}
		
		@Override
		public String getMimetype() {
			return CommonDataKinds.Nickname.CONTENT_ITEM_TYPE;
		}

		@Override
		public void processContentValues(Entity entity, ContentValues values) {
			if (entity instanceof Nickname) {
				Nickname nickname = (Nickname)entity;
				if (nickname.iType != null)
					values.put(CommonDataKinds.Nickname.TYPE, nickname.iType.intValue());
				if (nickname.sName != null)
					values.put(CommonDataKinds.Nickname.NAME, nickname.sName);
				if (nickname.sLabel != null)
					values.put(CommonDataKinds.Nickname.LABEL, nickname.sLabel);
			}
		}
	}

	/**
	 * A note is only its text in DATA1; notes are kept in a list.
	 */
	private static class NoteProcessor implements IEntityProcessor {
		@Override
		public Entity createEntity(Cursor c, RawContact rawContact) {
			Note note = new Note();
			note.sNote = c.getString(iCOLUMNDATA1);

			if (rawContact.notes == null)
				rawContact.notes = new Vector<Note>();
			rawContact.notes.add(note);
			return note;
		}
		
		@Override
		public String getMimetype() {
			return CommonDataKinds.Note.CONTENT_ITEM_TYPE;
		}

		@Override
		public void processContentValues(Entity entity, ContentValues values) {
			if (entity instanceof Note) {
				Note note = (Note)entity;
				if (note.sNote != null)
					values.put(CommonDataKinds.Note.NOTE, note.sNote);
			}
		}
	}

	/**
	 * Organization fields occupy DATA1 to DATA9, company first; every non-null field is written
	 * back under the provider's named column.
	 */
	private static class OrganizationProcessor implements IEntityProcessor {
		@Override
		public Entity createEntity(Cursor c, RawContact rawContact) {
			Organization org = new Organization();
			org.sCompany = c.getString(iCOLUMNDATA1);
			org.iType = c.getInt(iCOLUMNDATA2);
			org.sLabel = c.getString(iCOLUMNDATA3);
			org.sTitle = c.getString(iCOLUMNDATA4);
			org.sDepartment = c.getString(iCOLUMNDATA5);
			org.sJobDescription = c.getString(iCOLUMNDATA6);
			org.sSymbol = c.getString(iCOLUMNDATA7);
			org.sPhoneticName = c.getString(iCOLUMNDATA8);
			org.sOfficeLocation = c.getString(iCOLUMNDATA9);

			if (rawContact.organizations == null)
				rawContact.organizations = new Vector<Organization>();
			rawContact.organizations.add(org);
			return org ;
		}
		
		@Override
		public String getMimetype() {
			return CommonDataKinds.Organization.CONTENT_ITEM_TYPE;
		}

		@Override
		public void processContentValues(Entity entity, ContentValues values) {
			if (entity instanceof Organization) {
				Organization org = (Organization)entity;
				if (org.sCompany != null)
					values.put(CommonDataKinds.Organization.COMPANY, org.sCompany);
				if (org.iType != null)
					values.put(CommonDataKinds.Organization.TYPE, org.iType.intValue());
				if (org.sLabel != null)
					values.put(CommonDataKinds.Organization.LABEL, org.sLabel);
				if (org.sTitle != null)
					values.put(CommonDataKinds.Organization.TITLE, org.sTitle);
				if (org.sDepartment != null)
					values.put(CommonDataKinds.Organization.DEPARTMENT, org.sDepartment);
				if (org.sJobDescription != null)
					values.put(CommonDataKinds.Organization.JOB_DESCRIPTION, org.sJobDescription);
				if (org.sSymbol != null)
					values.put(CommonDataKinds.Organization.SYMBOL, org.sSymbol);
				if (org.sPhoneticName != null)
					values.put(CommonDataKinds.Organization.PHONETIC_NAME, org.sPhoneticName);
				if (org.sOfficeLocation != null)
					values.put(CommonDataKinds.Organization.OFFICE_LOCATION, org.sOfficeLocation);
			}
		}
	}

	/**
	 * Phone number, type and label come from DATA1 to DATA3.
	 */
	private static class PhoneProcessor implements IEntityProcessor {
		@Override
		public Entity createEntity(Cursor c, RawContact rawContact) {
			Phone phone = new Phone();
			phone.sNumber = c.getString(iCOLUMNDATA1);
			phone.iType = c.getInt(iCOLUMNDATA2);
			phone.sLabel = c.getString(iCOLUMNDATA3);

			if (rawContact.phones == null)
				rawContact.phones = new Vector<Phone>();
			rawContact.phones.add(phone);
			return phone;
		}
		
		@Override
		public String getMimetype() {
			return CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
		}

		@Override
		public void processContentValues(Entity entity, ContentValues values) {
			if (entity instanceof Phone) {
				Phone phone = (Phone) entity;
				if (phone.sNumber != null)
					values.put(CommonDataKinds.Phone.NUMBER, phone.sNumber);
				if (phone.iType != null)
					values.put(CommonDataKinds.Phone.TYPE, phone.iType.intValue());
				if (phone.sLabel != null)
					values.put(CommonDataKinds.Phone.LABEL, phone.sLabel);
			}
		}
	}

	/**
	 * The photo is the blob in DATA15 and is held as a single object.
	 */
	private static class PhotoProcessor implements IEntityProcessor {
		@Override
		public Entity createEntity(Cursor c, RawContact rawContact) {
			rawContact.photo = new Photo();
			rawContact.photo.bytePhoto = c.getBlob(iCOLUMNDATA15);
			
			return rawContact.photo;
		}
		
		@Override
		public String getMimetype() {
			return CommonDataKinds.Photo.CONTENT_ITEM_TYPE;
		}

		@Override
		public void processContentValues(Entity entity, ContentValues values) {
			if (entity instanceof Photo) {
				Photo photo = (Photo)entity;
				if (photo.bytePhoto != null)
					values.put(CommonDataKinds.Photo.PHOTO, photo.bytePhoto);
				// Every written photo is flagged primary and super-primary;
				// processBasicContentValues runs afterwards, so flags carried on the entity itself
				// override these.
				values.put(RawContacts.Data.IS_PRIMARY, true);
				values.put(RawContacts.Data.IS_SUPER_PRIMARY, true);
			}
		}
	}

	/**
	 * Relation name, type and label come from DATA1 to DATA3.
	 */
	private static class RelationProcessor implements IEntityProcessor {
		@Override
		public Entity createEntity(Cursor c, RawContact rawContact) {
			Relation relation = new Relation();
			relation.sName = c.getString(iCOLUMNDATA1);
			relation.iType = c.getInt(iCOLUMNDATA2);
			relation.sLabel = c.getString(iCOLUMNDATA3);

			if (rawContact.relations == null)
				rawContact.relations = new Vector<Relation>();
			rawContact.relations.add(relation);
			return relation;
		}
		
		@Override
		public String getMimetype() {
			return CommonDataKinds.Relation.CONTENT_ITEM_TYPE;
		}

		@Override
		public void processContentValues(Entity entity, ContentValues values) {
			if (entity instanceof Relation) {
				Relation relation = (Relation)entity;
				if (relation.sName != null)
					values.put(CommonDataKinds.Relation.NAME, relation.sName);
				if (relation.iType != null)
					values.put(CommonDataKinds.Relation.TYPE, relation.iType.intValue());
				if (relation.sLabel != null)
					values.put(CommonDataKinds.Relation.LABEL, relation.sLabel);
			}
		}
	}

	/**
	 * The structured name is a single object whose nine parts fill DATA1 to DATA9, display name
	 * first.
	 */
	private static class StructuredNameProcessor implements IEntityProcessor {
		@Override
		public Entity createEntity(Cursor c, RawContact rawContact) {
			StructuredName name = new StructuredName();
			name.sDisplayName = c.getString(iCOLUMNDATA1);
			name.sGivenName = c.getString(iCOLUMNDATA2);
			name.sFamilyName = c.getString(iCOLUMNDATA3);
			name.sPrefix = c.getString(iCOLUMNDATA4);
			name.sMiddleName = c.getString(iCOLUMNDATA5);
			name.sSuffix = c.getString(iCOLUMNDATA6);
			name.sPhoneticGivenName = c.getString(iCOLUMNDATA7);
			name.sPhoneticMiddleName = c.getString(iCOLUMNDATA8);
			name.sPhoneticFamilyName = c.getString(iCOLUMNDATA9);

			rawContact.structuredName = name ;
			return name;
		}
		
		@Override
		public String getMimetype() {
			return CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
		}

		@Override
		public void processContentValues(Entity entity, ContentValues values) {
			if (entity instanceof StructuredName) {
				StructuredName name = (StructuredName)entity;
				if (name.sDisplayName != null)
					values.put(CommonDataKinds.StructuredName.DISPLAY_NAME, name.sDisplayName);
				if (name.sGivenName != null)
					values.put(CommonDataKinds.StructuredName.GIVEN_NAME, name.sGivenName);
				if (name.sFamilyName != null)
					values.put(CommonDataKinds.StructuredName.FAMILY_NAME, name.sFamilyName);
				if (name.sPrefix != null)
					values.put(CommonDataKinds.StructuredName.PREFIX, name.sPrefix);
				if (name.sMiddleName != null)
					values.put(CommonDataKinds.StructuredName.MIDDLE_NAME, name.sMiddleName);
				if (name.sSuffix != null)
					values.put(CommonDataKinds.StructuredName.SUFFIX, name.sSuffix);
				if (name.sPhoneticGivenName != null)
					values.put(CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, name.sPhoneticGivenName);
				if (name.sPhoneticMiddleName != null)
					values.put(CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, name.sPhoneticMiddleName);
				if (name.sPhoneticFamilyName != null)
					values.put(CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, name.sPhoneticFamilyName);
			}
		}
	}

	/**
	 * Postal fields fill DATA1 to DATA10, formatted address first and country last; addresses are
	 * kept in a list.
	 */
	private static class StructuredPostalProcessor implements IEntityProcessor {
		@Override
		public Entity createEntity(Cursor c, RawContact rawContact) {
			StructuredPostal postal = new StructuredPostal();
			postal.sFormattedAddress = c.getString(iCOLUMNDATA1);
			postal.iType = c.getInt(iCOLUMNDATA2);
			postal.sLabel = c.getString(iCOLUMNDATA3);
			postal.sStreet = c.getString(iCOLUMNDATA4);
			postal.sPoBox = c.getString(iCOLUMNDATA5);
			postal.sNeighborhood = c.getString(iCOLUMNDATA6);
			postal.sCity = c.getString(iCOLUMNDATA7);
			postal.sRegion = c.getString(iCOLUMNDATA8);
			postal.sPostCode = c.getString(iCOLUMNDATA9);
			postal.sCountry = c.getString(iCOLUMNDATA10);

			if (rawContact.structuredPostals == null)
				rawContact.structuredPostals = new Vector<StructuredPostal>();
			rawContact.structuredPostals.add(postal);
			return postal;
		}
		
		@Override
		public String getMimetype() {
			return CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
		}

		@Override
		public void processContentValues(Entity entity, ContentValues values) {
			if (entity instanceof StructuredPostal) {
				StructuredPostal postal = (StructuredPostal)entity;
				if (postal.sFormattedAddress != null)
					values.put(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, postal.sFormattedAddress);
				if (postal.iType != null)
					values.put(CommonDataKinds.StructuredPostal.TYPE, postal.iType.intValue());
				if (postal.sLabel != null)
					values.put(CommonDataKinds.StructuredPostal.LABEL, postal.sLabel);
				if (postal.sStreet != null)
					values.put(CommonDataKinds.StructuredPostal.STREET, postal.sStreet);
				if (postal.sPoBox != null)
					values.put(CommonDataKinds.StructuredPostal.POBOX, postal.sPoBox);
				if (postal.sNeighborhood != null)
					values.put(CommonDataKinds.StructuredPostal.NEIGHBORHOOD, postal.sNeighborhood);
				if (postal.sCity != null)
					values.put(CommonDataKinds.StructuredPostal.CITY, postal.sCity);
				if (postal.sRegion != null)
					values.put(CommonDataKinds.StructuredPostal.REGION, postal.sRegion);
				if (postal.sPostCode != null)
					values.put(CommonDataKinds.StructuredPostal.POSTCODE, postal.sPostCode);
				if (postal.sCountry != null)
					values.put(CommonDataKinds.StructuredPostal.COUNTRY, postal.sCountry);
			}
		}
	}

	/**
	 * Website URL, type and label come from DATA1 to DATA3.
	 */
	private static class WebsiteProcessor implements IEntityProcessor {
		@Override
		public Entity createEntity(Cursor c, RawContact rawContact) {
			Website website = new Website();
			website.sUrl = c.getString(iCOLUMNDATA1);
			website.iType = c.getInt(iCOLUMNDATA2);
			website.sLabel = c.getString(iCOLUMNDATA3);
			
			if (rawContact.websites == null)
				rawContact.websites = new Vector<Website>();
			rawContact.websites.add(website);
			return website;
		}
		
		@Override
		public String getMimetype() {
			return CommonDataKinds.Website.CONTENT_ITEM_TYPE;
		}

		@Override
		public void processContentValues(Entity entity, ContentValues values) {
			if (entity instanceof Website) {
				Website website = (Website)entity;
				if (website.sUrl != null)
					values.put(CommonDataKinds.Website.URL, website.sUrl);
				if (website.iType != null)
					values.put(CommonDataKinds.Website.TYPE, website.iType.intValue());
				if (website.sLabel != null)
					values.put(CommonDataKinds.Website.LABEL, website.sLabel);
			}
		}
	}

	/**
	 * Event start date is kept as the stored text from DATA1, with type and label in DATA2 and
	 * DATA3.
	 */
	private static class EventProcessor implements IEntityProcessor {
		@Override
		public Entity createEntity(Cursor c, RawContact rawContact) {
			Event event = new Event();
			event.sStartDate = c.getString(iCOLUMNDATA1);
			event.iType = c.getInt(iCOLUMNDATA2);
			event.sLabel = c.getString(iCOLUMNDATA3);

			if (rawContact.events == null)
				rawContact.events = new Vector<Event>();
			rawContact.events.add(event);
			return event;
		}
		
		@Override
		public String getMimetype() {
			return CommonDataKinds.Event.CONTENT_ITEM_TYPE;
		}

		@Override
		public void processContentValues(Entity entity, ContentValues values) {
			if (entity instanceof Event) {
				Event event = (Event)entity;
				if (event.sStartDate != null)
					values.put(CommonDataKinds.Event.START_DATE, event.sStartDate);
				if (event.iType != null)
					values.put(CommonDataKinds.Event.TYPE, event.iType.intValue());
				if (event.sLabel != null)
					values.put(CommonDataKinds.Event.LABEL, event.sLabel);
			}
		}
	}
}
