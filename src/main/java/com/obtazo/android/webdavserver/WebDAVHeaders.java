/*
 * Names the HTTP request headers a WebDAV server reads, as string constants shared through this
 * interface. Each constant holds the header name exactly as written, and the names are not checked
 * or normalised here.
 */
package com.obtazo.android.webdavserver;

public interface WebDAVHeaders {
	public final static String ALLOW_RENAME = "Allow-rename";
	public final static String BRIEF = "Brief";
	public final static String CALL_BACK = "Call-back";
	public final static String DAV = "DAV"; 
	public final static String DEPTH = "Depth";
	public final static String DESTINATION = "Destination";
	public final static String IF = "If";
	public final static String LOCK_TOKEN = "Lock-Token";
	public final static String NOTIFICATION_DELAY = "Notification-Delay";
	/**
	 * Unlike the other constants, this name is all lower case. HTTP compares header names without
	 * regard to case, so the spelling only matters where a lookup compares strings exactly.
	 */
	public final static String NOTIFICATION_TYPE = "notification-type";
	public final static String OVERWRITE = "Overwrite";
	public final static String RANGE = "Range";
	public final static String STATUS_URI = "Status-URI";
	public final static String SUBSCRIPTION_ID = "Subscription-ID";
	public final static String SUBSCRIPTION_LIFETIME = "Subscription-Lifetime";
	public final static String TIMEOUT = "Timeout";
	public final static String TRANSACTION = "Transaction";
	public final static String TRANSLATE = "Translate";
}
