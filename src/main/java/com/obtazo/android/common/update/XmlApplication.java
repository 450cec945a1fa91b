/*
 * Holds one application entry from the update feed. The parser's listeners fill it through the
 * protected setters, one per child element. The updater service then compares the version code
 * with the installed one and prefers the market link over the alternate link.
 */
package com.obtazo.android.common.update;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Application data container of XML updater service.
 *
 */
public class XmlApplication {

	protected static final String LOG_TAG = XmlApplication.class.getSimpleName();

	private String mName = null;
	private String mPackage = null;
	/**
	 * Stays 0 when the feed text is empty or unparseable, so such an entry offers no update to an
	 * installed version code of 0 or more.
	 */
	private int mVersionCode = 0;
	private String mVersionName = null;
	private Uri mLinkMarket = null;
	private Uri mLinkAlternate = null;
	
	public String getName() {
		return mName;
	}
	
	protected void setName(String name) {
		mName = name;
	}
	
	public String getPackage() {
		return mPackage;
	}

	protected void setPackage(String packagename) {
		mPackage = packagename;
	}

	public int getVersionCode() {
		return mVersionCode;
	}
	
	protected void setVersionCode(String versionCode) {
		if (!TextUtils.isEmpty(versionCode)) {
			Number numVersion = null;
			try {
				// Parses by default locale and takes a leading number, so "12abc" gives 12 and
				// "3.7" truncates to 3.
				numVersion = NumberFormat.getInstance().parse(versionCode);
			} catch (ParseException e) {
				Log.w(XmlApplication.LOG_TAG, "Could not parse size " + versionCode, e);
			}
			if (numVersion != null) {
				mVersionCode = numVersion.intValue();
			}
		}
	}
	
	public String getVersionName() {
		return mVersionName;
	}
	
	protected void setVersionName(String versionName) {
		mVersionName = versionName;
	}

	public Uri getLinkMarket() {
		return mLinkMarket;
	}
	
	protected void setLinkMarket(String uri) {
		// The argument must not be null because it is trimmed first. A blank string leaves any
		// earlier link in place.
		if (!TextUtils.isEmpty(uri.trim())) {
			mLinkMarket = Uri.parse(uri);
		}
	}

	public Uri getLinkAlternate() {
		return mLinkAlternate;
	}
	
	protected void setLinkAlternate(String uri) {
		if (!TextUtils.isEmpty(uri.trim())) {
			mLinkAlternate = Uri.parse(uri);
		}
	}

}
