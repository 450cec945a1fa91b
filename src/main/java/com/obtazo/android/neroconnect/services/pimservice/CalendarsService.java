/*
 * Serves web methods over the Android calendar content provider. It finds accounts whose sync
 * adapter handles the calendar authority, registers an account for syncing, and lists, reads,
 * inserts, updates and deletes calendar rows. Reads share one fixed column projection and turn
 * each cursor row into a Calendar through updateCalendar. Writes turn each Calendar into
 * ContentValues through processCalendar, run all of them as one applyBatch, and then re-query
 * every affected row so callers get the stored state back. When a calendar's sync account type
 * equals the type in the app's manifest metadata, the write goes to the URI flagged
 * caller_is_syncadapter.
 */
package com.obtazo.android.neroconnect.services.pimservice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncAdapterType;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.neroconnect.services.RPCService;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.neroconnect.services.pimservice.calendardefines.Calendar;
import com.obtazo.android.neroconnect.services.pimservice.calendardefines.CalendarDefines;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

@WebService
public class CalendarsService extends RPCService
{
	public static Logger log =  Logger.getLogger(CalendarsService.class.getSimpleName());
	/**
	 * Used when only owned calendars are wanted. The account name is bound twice, once as the sync
	 * account and once as the owner.
	 */
	private final static String sAccountAndOwnedSelection =  "_sync_account=? AND _sync_account_type=? AND ownerAccount =?" ;
	private final static String sAccountSelection = "_sync_account=? AND _sync_account_type=?";
	private final static String sCalendarIDSelection = "_id=?";
	/**
	 * Order matters: updateCalendar reads columns by position, so a new column must be appended
	 * here and read at the same index there.
	 */
	private final static String[] CalendarsProjection = new String[]{
		"_id",                                                    // 0
	    "selected",                                               // 1
	    "timezone",                                               // 2
	    "url",                                                    // 3
	    "name",                                                   // 4
	    "displayName",                                            // 5
	    "location",                                               // 6
	    "hidden",                                                 // 7
	    "ownerAccount",                                           // 8
	    "organizerCanRespond",                                    // 9
	    "sync_events",                                            // 10
	    "color",                                                  // 11
		"access_level",                                           // 12
		"_sync_account",                                          // 13
		"_sync_account_type",                                     // 14
		"_sync_id",                                               // 15
		"_sync_time",                                             // 16
		"_sync_version",                                          // 17
		"_sync_local_id",                                         // 18
		"_sync_mark",                                             // 19
		"_sync_dirty",                                            // 20
	};
	/**
	 * Empty Calendar returned as a marker when a row is not found or an insert or update did not
	 * yield a row. It is one shared static instance.
	 */
	private final static Calendar InvalidCalendar = new Calendar();
	/**
	 * Sync-adapter variant of the calendars URI, chosen for writes whose account type matches
	 * getSyncAccountType.
	 */
	private final static Uri CalendarsUriSyncAdapter = CalendarDefines.Calendars.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter","true").build();
	
	
	
	/**
	 * Both fields are set once in the constructor and used by every provider and account call.
	 */
	SyncDatabase 	mSyncDB = null;
	Context 		mContext = null;

	
	public CalendarsService(final Context context, final SyncDatabase db)
	{
		mContext = context;
		mSyncDB = db;
	}
	
	@Override
	public void onRegister()
	{
	}
	
	@Override
	public void onUnregister()
	{
	}
	
	
	@WebMethod
	(
		method = WebMethod.Method.GET
	)
	@XmlRootElement
	(
		 name = "calendarSyncAccountType", namespace = "urn:android.obtazo.com:xsd"
	)
	public String getSyncAccountType()
	{
		String sAccountType = null;		
        try 
        {
            // Reads the account type from this package's manifest meta-data. If the package has no
            // meta-data, the getString call throws, the exception is logged, and null is returned.
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            sAccountType = appInfo.metaData.getString("com.obtazo.android.sync.account_type");
        } 
        catch (final Exception ignore) 
        {
        	log.severe("getSyncAccountType:\n" + ignore.toString());
        }
        return sAccountType;
	}
	
	@WebMethod
	@XmlRootElement
	(
		name = "CalcendarAccountsInfo", namespace = "urn:android.obtazo.com:xsd"
	)
	@XmlElements(
			{
				@XmlElement(name = "item", type = AccountInfo.class)
			}
		)
	public List<AccountInfo> getAllAccounts()
	{
		final List<AccountInfo> accountInfos = new Vector<AccountInfo>();
		// Only adapters whose authority equals the calendar authority are considered. Accounts of
		// that adapter's type are kept unless getIsSyncable returns 0, so an unknown (negative)
		// state is still included. Accounts are not de-duplicated across adapters.
		SyncAdapterType[] arrSyncAdaperTypes = ContentResolver.getSyncAdapterTypes();
		String sCurrentAuthority = CalendarDefines.getCalendarAuthority();
		if(arrSyncAdaperTypes != null && sCurrentAuthority != null)
		{
			final AccountManager accountManager = AccountManager.get(mContext);
			for(SyncAdapterType syncAdapterType : arrSyncAdaperTypes)
			{
				if(sCurrentAuthority.equals(syncAdapterType.authority))
				{
					Account[] accountArray = accountManager.getAccountsByType(syncAdapterType.accountType);
					if (accountArray != null) 
		            {
						for(Account acc : accountArray)
						{
							if(ContentResolver.getIsSyncable(acc, sCurrentAuthority) != 0)
								accountInfos.add(new AccountInfo(acc.name, acc.type));
						}
		            }
				}
			}
		}
		return accountInfos;
	}
	
	@WebMethod(
			method = WebMethod.Method.POST
	)
	@XmlRootElement
	(
			name = "CalendarPreparationResult", namespace = "urn:android.obtazo.com:xsd"
	)
	public boolean prepareForSyncing(
			@WebParam(name="accountName", type= WebParam.Type.QUERY) final String sAccountName, 
			@WebParam(name="accountType", type= WebParam.Type.QUERY) final String sAccountType)
	{
		// Only the account type named in the manifest meta-data is registered; any other type
		// returns false and leaves the accounts untouched.
		if(getSyncAccountType().equals(sAccountType))
		{	
			PIMUtils.addAccountImpl(mContext, sAccountName, sAccountType, mSyncDB);
			return true;
		}
		else
			return false;
	}
	

	/**
	 * Copies the cursor's current row into calendar by column position. It returns false for a
	 * null cursor or calendar, or on any read exception. After an exception, the fields read
	 * before the failure stay set.
	 */
	private static boolean updateCalendar(final Cursor cth, Calendar calendar)
	{
		boolean bOK = true;
		try
		{
			if(cth == null || calendar == null)
				return false;
			calendar._ID = cth.getLong(0);
			calendar.iSelected = cth.getInt(1);
			calendar.sTimeZone = cth.getString(2);
			calendar.sUrl = cth.getString(3);
			calendar.sName = cth.getString(4);
			calendar.sDisplayName = cth.getString(5);
			calendar.sLocation = cth.getString(6);
			calendar.iHidden = cth.getInt(7);
			calendar.sOwnerAccount = cth.getString(8);
			calendar.iOrganizerCanRespond = cth.getInt(9);
			calendar.iSyncEvents = cth.getInt(10);
			// The color column is read with getInt and stored into lColor.
			calendar.lColor = cth.getInt(11);
			calendar.iAccessLevel = cth.getInt(12);
			calendar.sSyncAccount = cth.getString(13);
			calendar.sSyncAccounType = cth.getString(14);
			calendar.sSyncSourceID = cth.getString(15);
			calendar.sSyncSourceTime = cth.getString(16);
			calendar.sSyncVersion = cth.getString(17);
			calendar.lSyncLocalID = cth.getLong(18);
			calendar.lSyncMark = cth.getLong(19);
			calendar.lSyncDirty = cth.getLong(20);
		}
		catch(final Exception any)
		{
			bOK = false;
			log.severe("Exception when creating calendar from the cursor: " + any.toString());
		}
		
		return bOK;
	}
	/**
	 * Returns null for a null cursor or a row that could not be read, and a filled Calendar
	 * otherwise.
	 */
	private static Calendar createCalendar(final Cursor cth)
	{
		if(cth == null)
			return null;
		Calendar calendar = new Calendar();
		if(!updateCalendar(cth, calendar))
			return null;
		return calendar;
	}

	@WebMethod
	@XmlRootElement
	(
			name = "PSCalcendarsList", namespace = "urn:android.obtazo.com:xsd"
	)
	@XmlElements(
			{
				@XmlElement(name = "item", type = Calendar.class)
			}
		)
	public List<Calendar> getAllCalendars(
			@WebParam(name="accountName", type= WebParam.Type.QUERY) final String sAccountName, 
			@WebParam(name="accountType", type= WebParam.Type.QUERY) final String sAccountType,
			@WebParam(name="ownedOnly", type= WebParam.Type.QUERY) final boolean bOwnedOnly)
	{
		final List<Calendar> calendarArray = new Vector<Calendar>();
		final ContentResolver resolver = mContext.getContentResolver();
		Cursor cth;
		
		// With bOwnedOnly, owner must equal the account name. For example, name "a" and type "t"
		// bind {"a","t","a"} instead of {"a","t"}.
		if(bOwnedOnly)
		{
			cth = resolver.query(CalendarDefines.Calendars.CONTENT_URI, 
					CalendarsProjection, 
					sAccountAndOwnedSelection, 
					new String[]{sAccountName, sAccountType, sAccountName}, 
					null);
		}
		else
		{
			cth = resolver.query(CalendarDefines.Calendars.CONTENT_URI, 
					CalendarsProjection, 
					sAccountSelection,  
					new String[]{sAccountName, sAccountType},
					null);
		}
		if(cth != null)
		{
			Calendar cal;
			// Rows that fail to map are skipped rather than aborting the list. The cursor is
			// closed after the last row.
			for(boolean bGo = cth.moveToFirst(); bGo; bGo = cth.moveToNext())
			{
				cal = createCalendar(cth);
				if(cal != null)
					calendarArray.add(cal);
			}
			cth.close();
		}
		return calendarArray;
	}

	
	
	@WebMethod
	public Calendar getCalendar(
			
			@WebParam(name="calendarID", type= WebParam.Type.QUERY) final long lCalendarID)
	{
		final ContentResolver resolver = mContext.getContentResolver();
		Cursor cth = resolver.query(CalendarDefines.Calendars.CONTENT_URI, 
				CalendarsProjection, 
				sCalendarIDSelection, 
				new String[]{String.valueOf(lCalendarID)},
				null);
		// Starts as the InvalidCalendar marker, which is returned when the query yields no cursor
		// or no row. If the row exists but cannot be read, createCalendar makes the result null
		// instead.
		Calendar calendar = InvalidCalendar;
		if(cth != null)
		{
			if(cth.moveToFirst())
				calendar = createCalendar(cth);
			cth.close();
		}
		return calendar;
		
	}
	
	
	/**
	 * Only non-null fields are written, under the provider's column names. Fields left null are
	 * therefore omitted from an insert or update rather than cleared in the row.
	 */
	protected void processCalendar(final Calendar calendar, final ContentValues cvCalendar)
	{
		
		if(calendar._ID != null) 					cvCalendar.put("_id", calendar._ID);
		if(calendar.iSelected != null) 				cvCalendar.put("selected", calendar.iSelected);
		if(calendar.sTimeZone != null) 				cvCalendar.put("timezone", calendar.sTimeZone);
		if(calendar.sUrl != null) 					cvCalendar.put("url", calendar.sUrl);
		if(calendar.sName != null) 					cvCalendar.put("name", calendar.sName);
		if(calendar.sDisplayName != null) 			cvCalendar.put("displayName", calendar.sDisplayName);
		if(calendar.sLocation != null) 				cvCalendar.put("location", calendar.sLocation);
		if(calendar.iHidden != null) 				cvCalendar.put("hidden", calendar.iHidden);
		if(calendar.sOwnerAccount != null) 			cvCalendar.put("ownerAccount", calendar.sOwnerAccount);
		if(calendar.iOrganizerCanRespond != null) 	cvCalendar.put("organizerCanRespond", calendar.iOrganizerCanRespond);
		if(calendar.iSyncEvents != null) 			cvCalendar.put("sync_events", calendar.iSyncEvents);
		if(calendar.lColor != null) 				cvCalendar.put("color", calendar.lColor);
		if(calendar.iAccessLevel != null) 			cvCalendar.put("access_level", calendar.iAccessLevel);
		if(calendar.sSyncAccount != null) 			cvCalendar.put("_sync_account", calendar.sSyncAccount);
		if(calendar.sSyncAccounType != null) 		cvCalendar.put("_sync_account_type", calendar.sSyncAccounType);
		if(calendar.sSyncSourceID != null) 			cvCalendar.put("_sync_id", calendar.sSyncSourceID);
		if(calendar.sSyncSourceTime != null) 		cvCalendar.put("_sync_time", calendar.sSyncSourceTime);
		if(calendar.sSyncVersion != null) 			cvCalendar.put("_sync_version", calendar.sSyncVersion);
		if(calendar.lSyncLocalID != null) 			cvCalendar.put("_sync_local_id", calendar.lSyncLocalID);
		if(calendar.lSyncMark != null) 				cvCalendar.put("_sync_mark", calendar.lSyncMark);
		if(calendar.lSyncDirty != null) 			cvCalendar.put("_sync_dirty", calendar.lSyncDirty);
		
	}
	/**
	 * Returns null for a null or empty list. Otherwise it returns one result per input calendar in
	 * input order: the re-read row, or InvalidCalendar when the insert returned no URI.
	 */
	protected List<Calendar> addCalendarsImpl(final List<Calendar> calendarArray) throws ServiceException
	{
		if(calendarArray == null || calendarArray.size() == 0)
			return null;
		final ContentResolver resolver = mContext.getContentResolver();
		
		List<Calendar> calendarResultArray = new Vector<Calendar>();
		
		final ContentValues cv = new ContentValues();
		final ArrayList<ContentProviderOperation> cpoArray = new ArrayList<ContentProviderOperation>();
		// Records the batch position of each calendar's operation. With one operation per
		// calendar, entry i is i, and the result loop reads results through it.
		final int indexIDIns[] = new int[calendarArray.size()];
		int iIDIdx = 0, iIndex;
		ContentProviderResult[] cprArray = null;
		boolean bSyncAdapterCall;
		for(Calendar calendar : calendarArray)
		{
			// The manifest meta-data is read again for every calendar in the list.
			bSyncAdapterCall = (calendar.sSyncAccounType != null && calendar.sSyncAccounType.equals(getSyncAccountType()));
			
			cv.clear();
			
			// Cleared before building the values so that no "_id" is inserted and the provider
			// assigns the id.
			calendar._ID = null;
			processCalendar(calendar, cv);
			
			iIndex = cpoArray.size();
			indexIDIns[iIDIdx++] = iIndex;
			cpoArray.add(ContentProviderOperation.newInsert(bSyncAdapterCall ? CalendarsUriSyncAdapter :  CalendarDefines.Calendars.CONTENT_URI).withValues(cv).build());
			// the passed calendar keeps the index of its insert operation in the batch
			calendar._ID = Long.valueOf(iIndex);
		}
		
		boolean bOK = true;
		try
		{
			// All inserts are applied in a single batch on the calendar authority.
			cprArray = resolver.applyBatch(CalendarDefines.getCalendarAuthority(), cpoArray);
		}
		catch(Exception any)
		{
			any.printStackTrace();
			log.severe("failed to add raw contact");
			bOK = false;
			// The finally block still runs, but since bOK is false it adds nothing; the caller
			// receives this ServiceException.
			throw new ServiceException(any);
		}
		finally
		{
			if(bOK)
			{
				// A missing result array, or one whose length differs from the number of
				// operations, is reported as a failure even though the batch ran.
				if(cprArray == null || cprArray.length != cpoArray.size())
				{
					bOK = false;
					log.severe("failed to add some raw contacts");
					throw new ServiceException("failed to add some raw contacts");
				}
				else
				{
					for(int idx = 0; idx < indexIDIns.length; idx ++)
					{
						// Results come back in operation order. For example, with two calendars,
						// results 0 and 1 belong to calendars 0 and 1.
						ContentProviderResult cpr = cprArray[indexIDIns[idx]];
						Uri uri = cpr.uri;
						if(uri == null)
							calendarResultArray.add(InvalidCalendar);
						else
						{
							final Calendar resultCal = new Calendar();
							// The inserted row is queried by its returned URI. If no row is found,
							// an empty Calendar is still added for that slot.
							Cursor cth = resolver.query(uri, CalendarsProjection, null, null, null);
							if(cth.moveToFirst())
							{
								updateCalendar(cth, resultCal);
							}
							cth.close();
							calendarResultArray.add(resultCal);
						}
					}
				}
			}
		}
		return calendarResultArray;
	}
	
	@WebMethod
	(
			method = WebMethod.Method.POST
	)
	public Calendar addCalendar(
				@WebParam(name="newCalendar", type= WebParam.Type.BODY) final Calendar newCalendar) throws ServiceException
	{
		List<Calendar> calendarArray = new Vector<Calendar>();
		calendarArray.add(newCalendar);
		calendarArray = addCalendarsImpl(calendarArray);
		// Returns null when no single result came back. After the call, newCalendar's _ID holds
		// its batch index (0), not the new row id.
		return (calendarArray != null && calendarArray.size() == 1) ? calendarArray.get(0) : null;
	}
	
	@WebMethod
	(
			method = WebMethod.Method.POST
	)
	@XmlElements(
			{
				@XmlElement(name = "item", type = Calendar.class)
			}
		)
	@XmlRootElement
	(
			name = "PSCalcendarsList", namespace = "urn:android.obtazo.com:xsd"
	)
	public List<Calendar> addCalendars
	(
				@WebParam(name="calendars", type= WebParam.Type.BODY)
				@XmlElements(
						{
							@XmlElement(name = "item", type = Calendar.class)
						}
					)
				@XmlRootElement
				(
						name = "PSCalcendarsList", namespace = "urn:android.obtazo.com:xsd"
				)
				final List<Calendar> calendars
	) 
	throws ServiceException
	{
		return addCalendarsImpl(calendars);
	}
	
	
	/**
	 * Same batch-and-re-read flow as addCalendarsImpl, but each calendar must carry its row id. A
	 * null id throws before any update is applied.
	 */
	protected List<Calendar> updateCalendarsImpl(final List<Calendar> calendarArray) throws ServiceException
	{
		if(calendarArray == null || calendarArray.size() == 0)
			return null;
		
		final ContentResolver resolver = mContext.getContentResolver();
		List<Calendar> calendarResultArray = new Vector<Calendar>();
		final ContentValues cv = new ContentValues();
		final ArrayList<ContentProviderOperation> cpoArray = new ArrayList<ContentProviderOperation>();
		final int indexIDIns[] = new int[calendarArray.size()];
		int iIDIdx = 0, iIndex;
		ContentProviderResult[] cprArray = null;
		boolean bSyncAdapterCall;
		for(Calendar calendar : calendarArray)
		{
			bSyncAdapterCall = (calendar.sSyncAccounType != null && calendar.sSyncAccounType.equals(getSyncAccountType())) ;
			if(calendar._ID == null)
			{
				log.severe("CalendarsService.updateCalendarsImpl: the ID of the calendar to be updated is null");
				throw new ServiceException("CalendarsService.updateCalendarsImpl: the ID of the calendar to be updated is null");
			}
			cv.clear();
			final long lID = calendar._ID;
			// Cleared so that processCalendar leaves "_id" out of the updated values, then
			// restored below so the caller's object keeps its id.
			calendar._ID = null;
			processCalendar(calendar, cv);
			
			iIndex = cpoArray.size();
			indexIDIns[iIDIdx++] = iIndex;
			// Each update targets exactly the row with the calendar's id through the "_id=?"
			// selection.
			cpoArray.add(ContentProviderOperation.newUpdate(bSyncAdapterCall ? CalendarsUriSyncAdapter : CalendarDefines.Calendars.CONTENT_URI).
					withValues(cv).
					withSelection(sCalendarIDSelection, new String[]{String.valueOf(lID)}).
					build());
			calendar._ID = lID;
		}
		
		boolean bOK = true;
		try
		{
			cprArray = resolver.applyBatch(CalendarDefines.getCalendarAuthority(), cpoArray);
		}
		catch(Exception any)
		{
			any.printStackTrace();
			log.severe("failed to add raw contact");
			bOK = false;
			throw new ServiceException(any);
		}
		finally
		{
			if(bOK)
			{
				if(cprArray == null || cprArray.length != cpoArray.size())
				{
					bOK = false;
					log.severe("failed to add some raw contacts");
					throw new ServiceException("failed to add some raw contacts");
				}
				else
				{
					for(int idx = 0; idx < indexIDIns.length; idx ++)
					{
						ContentProviderResult cpr = cprArray[indexIDIns[idx]];
						// an update result holds the count of updated rows, no URI
						Uri uri = (cpr.count != null && cpr.count.intValue() == 1) ? ContentUris.withAppendedId(CalendarDefines.Calendars.CONTENT_URI, calendarArray.get(idx)._ID) : null;
						if(uri == null)
							calendarResultArray.add(InvalidCalendar);
						else
						{
							final Calendar resultCal = new Calendar();
							
							// The row is re-read by the appended-id URI; if it is not found, an
							// empty Calendar still fills the slot.
							Cursor cth = resolver.query(uri, CalendarsProjection, null, null, null);
							if(cth.moveToFirst())
							{
								updateCalendar(cth, resultCal);
							}
							cth.close();
							calendarResultArray.add(resultCal);
						}
					}
				}
			}
		}
		return calendarResultArray;
	}
	
	@WebMethod(
			method = WebMethod.Method.POST
	)
	public Calendar updateCalendar(@WebParam(name="newCalendar", type= WebParam.Type.BODY) final Calendar newCalendar) throws ServiceException
	{
		List<Calendar> calendars = new Vector<Calendar>();
		calendars.add(newCalendar);
		// Unlike addCalendar, this returns the InvalidCalendar marker instead of null when no
		// single result comes back.
		calendars = updateCalendarsImpl(calendars);
		if(calendars != null && calendars.size() == 1)
			return calendars.get(0);
		else
			return InvalidCalendar;
	}

	@WebMethod
	(
			method = WebMethod.Method.POST
	)
	@XmlElements(
			{
				@XmlElement(name = "item", type = Calendar.class)
			}
		)
	@XmlRootElement
	(
			name = "PSCalcendarsList", namespace = "urn:android.obtazo.com:xsd"
	)
	public List<Calendar> updateCalendars
	(
				@WebParam(name="calendars", type= WebParam.Type.BODY)
				@XmlElements(
						{
							@XmlElement(name = "item", type = Calendar.class)
						}
					)
				@XmlRootElement
				(
						name = "PSCalcendarsList", namespace = "urn:android.obtazo.com:xsd"
				)
				final List<Calendar> calendars
	)
	throws ServiceException
	{
		return updateCalendarsImpl(calendars);
		
	}
	
	/**
	 * Deletes all the given ids in one call and returns the provider's deleted-row count. An empty
	 * id array issues no delete and returns 0.
	 */
	protected int removeCalendarsImpl(final String sAccountType, 
			final long[] larrCalendIDs)
	{		
		boolean bSyncAdapterCall = (sAccountType != null && sAccountType.equals(getSyncAccountType())) ;
		final StringBuffer sbFilter = new StringBuffer();
		int iCount = 0;
		// The numeric ids are appended directly into the selection with no bound arguments. For
		// example, ids {3, 7} give "_id IN (3,7)".
		for(int iIdx = 0; iIdx < larrCalendIDs.length; iIdx ++)
		{
			if(sbFilter.length() == 0)
				sbFilter.append("_id IN (");
			else
				sbFilter.append(',');
			sbFilter.append(larrCalendIDs[iIdx]);
		}
		
		if(sbFilter.length() > 0)
		{
			sbFilter.append(')');
			// As with inserts and updates, an account type matching the manifest type sends the
			// delete through the sync-adapter URI.
			iCount =  mContext.getContentResolver().delete(bSyncAdapterCall ? CalendarsUriSyncAdapter : CalendarDefines.Calendars.CONTENT_URI, 
					sbFilter.toString(), 
					null);
		}

		
		return iCount;
	}
	
	@WebMethod(
			method = WebMethod.Method.POST
	)
	public boolean removeCalendar(
			@WebParam(name="accountType", type= WebParam.Type.QUERY) final String sAccountType,
			@WebParam(name="calendarID", type= WebParam.Type.QUERY) final long lCalendarID)
	{
		// true when at least one row was deleted.
		return (removeCalendarsImpl(sAccountType, new long[]{lCalendarID}) != 0);
	}
	
	@WebMethod(
			method = WebMethod.Method.POST
	)
	public int removeCalendars(
			@WebParam(name="accountType", type= WebParam.Type.QUERY) final String sAccountType,
			@WebParam(name="calendarIDs", type= WebParam.Type.BODY)
			@XmlElements(
					{
						@XmlElement(name = "PSCalendarID", type = long.class)
					}
				)
			@XmlRootElement(
				    name = "calendarIDs", namespace = "urn:android.obtazo.com:xsd" )
			final long[] calendarIDs)
	{
		// Returns the number of rows the provider reports as deleted, which can be less than the
		// number of ids given.
		return removeCalendarsImpl(sAccountType, calendarIDs);
	}
	
}
