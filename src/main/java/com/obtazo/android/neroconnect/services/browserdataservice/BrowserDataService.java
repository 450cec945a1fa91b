package com.obtazo.android.neroconnect.services.browserdataservice;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.Browser;

import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebMethod.Method;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.neroconnect.services.RPCService;
import com.obtazo.android.neroconnect.services.ssdpservice.SsdpService;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.util.logging.Logger;

@WebService
public class BrowserDataService extends RPCService {

	public static Logger log = Logger.getLogger(SsdpService.class.getSimpleName());

	protected final Context mContext;
	protected final ContentResolver mContentResolver;

	public BrowserDataService(Context context) {
		mContext = context;
		mContentResolver = mContext.getContentResolver();
	}

	@WebMethod(method = Method.POST)
	public void addSearchUrl(@WebParam(name = "search") String search) {
		Browser.addSearchUrl(mContentResolver, search);
	}

	@WebMethod
	public boolean canClearHistory() {
		return Browser.canClearHistory(mContentResolver);
	}

	@WebMethod(method = Method.POST)
	public void clearHistory() {
		Browser.clearHistory(mContentResolver);
	}

	@WebMethod(method = Method.POST)
	public void clearSearches() {
		Browser.clearSearches(mContentResolver);
	}

	@WebMethod(method = Method.POST)
	public void deleteFromHistory(@WebParam(name = "url") String url) {
		Browser.deleteFromHistory(mContentResolver, url);
	}

	@WebMethod(method = Method.POST)
	public void deleteHistoryTimeFrame(@WebParam(name = "begin") long begin, @WebParam(name = "end") long end) {
		Browser.deleteHistoryTimeFrame(mContentResolver, begin, end);
	}

	@WebMethod
	@XmlRootElement(name = "BrowserBookmarkArray", namespace="urn:android.obtazo.com:xsd")
	public BrowserBookmark[] getAllBookmarks() {
		Cursor c = Browser.getAllBookmarks(mContentResolver);

		int i_bookmark = c.getColumnIndex(Browser.BookmarkColumns.BOOKMARK);
		int i_created = c.getColumnIndex(Browser.BookmarkColumns.CREATED);
		int i_date = c.getColumnIndex(Browser.BookmarkColumns.DATE);
		int i_favicon = c.getColumnIndex(Browser.BookmarkColumns.FAVICON);
		int i_title = c.getColumnIndex(Browser.BookmarkColumns.TITLE);
		int i_url = c.getColumnIndex(Browser.BookmarkColumns.URL);
		int i_visists = c.getColumnIndex(Browser.BookmarkColumns.VISITS);

		BrowserBookmark[] result = new BrowserBookmark[c.getCount()];
		int u = 0;
		if (c.moveToFirst()) {
			do {
				BrowserBookmark bm = new BrowserBookmark();
				if (i_bookmark >= 0)
					bm.bookmark = c.getString(i_bookmark);
				if (i_created >= 0)
					bm.created = c.getString(i_created);
				if (i_date >= 0)
					bm.date = c.getString(i_date);
				if (i_favicon >= 0)
					bm.favicon = c.getString(i_favicon);
				if (i_title >= 0)
					bm.title = c.getString(i_title);
				if (i_url >= 0)
					bm.url = c.getString(i_url);
				if (i_visists >= 0)
					bm.visits = c.getString(i_visists);

				result[u++] = bm;
			} while (c.moveToNext());
		}
		return result;
	}

	@WebMethod
	@XmlRootElement(name = "BrowserSearchArray", namespace="urn:android.obtazo.com:xsd")
	public BrowserSearch[] getAllVisitedUrls() {
		Cursor c = Browser.getAllVisitedUrls(mContentResolver);

		int i_date = c.getColumnIndex(Browser.SearchColumns.DATE);
		int i_search = c.getColumnIndex(Browser.SearchColumns.SEARCH);
		int i_url = c.getColumnIndex(Browser.SearchColumns.URL);

		BrowserSearch[] result = new BrowserSearch[c.getCount()];
		int u = 0;
		if (c.moveToFirst()) {
			do {
				BrowserSearch bs = new BrowserSearch();

				if (i_date >= 0)
					bs.date = c.getString(i_date);
				if (i_search >= 0)
					bs.search = c.getString(i_search);
				if (i_url >= 0)
					bs.url = c.getString(i_url);

				result[u++] = bs;
			} while (c.moveToNext());
		}
		return result;
	}

	@WebMethod(method = Method.POST)
	public void saveBookmark(@WebParam(name = "title") String title, @WebParam(name = "url") String url) {
		Browser.saveBookmark(mContext, title, url);
	}

	@WebMethod(method = Method.POST)
    final void sendString(@WebParam(name = "string") String string) {
		Browser.sendString(mContext, string);
	}

	@WebMethod(method = Method.POST)
	public void truncateHistory() {
		Browser.truncateHistory(mContentResolver);
	}

	@WebMethod(method = Method.POST)
	public void updateVisitedHistory(@WebParam(name = "url") String url, @WebParam(name = "real") boolean real) {
		Browser.updateVisitedHistory(mContentResolver, url, real);
	}

	@Override
	public void onRegister() {
	}

	@Override
	public void onUnregister() {
	}
}
