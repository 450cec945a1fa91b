package com.obtazo.android.common;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

/**
 * Generator for web links to topic pages.
 */
public class NeroLinkGenerator {
	private static final String LOG_TAG = NeroLinkGenerator.class.getSimpleName();
	
	private static final String KEY_TOPIC_ID = "to";
	private static final String KEY_LANGUAGE = "la";
	private static final String KEY_GENERATION = "gen_id";
	private static final String KEY_OEM = "oe";
	
	/**
	 * Query parameters are appended to this base in the order gen_id, la, oe, to.
	 */
	private static final String URI_BASE = "http://www.vendor.example/link.php";
	
	/** Setting (default shared preferences) that replaces URI_BASE. */
	public static final String PREF_URI_BASE = "nerolink_uri_base";
	
	public static final String SCHEMA = "topicid";
	
	/**
	 * Hide Constructor.
	 */
	private NeroLinkGenerator() {
	}
	
	/**
	 * Create a link for the topic ID stored in the given integer resource.
	 * 
	 * @param context
	 * The application context.
	 * 
	 * @param iResId
	 * The resource ID of the integer holding the topic ID.
	 *
	 * @return The URI that represents the link for the given topic.
	 */
	public static Uri createLinkForResId(Context context, int iResId) {
		int iTopicIdValue = context.getResources().getInteger(iResId);
		
		return createLinkForTopicId(context, iTopicIdValue);
	}

	
	/**
	 * Create a link for the given topic ID.
	 * 
	 * @param context
	 * The application context.
	 * 
	 * @param iTopicId
	 * The ID of the topic to create the link for.
	 * 
	 * @return The URI that represents the link for the given topic.
	 */
	public static Uri createLinkForTopicId(Context context, int iTopicId) {
		Uri linkUri = null;
		
		// Topic 0 means no topic, and the result is null.
		if (iTopicId != 0) {
			// Generate the link
			Uri.Builder uriBuilder = Uri.parse(PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_URI_BASE, URI_BASE)).buildUpon();
			// Generation 3, locale en_US, OEM 0 and topic 42 give
			// "...link.php?gen_id=3&la=en-US&to=42".
			uriBuilder.appendQueryParameter(KEY_GENERATION, String.valueOf(getGenerationId(context)));
			uriBuilder.appendQueryParameter(KEY_LANGUAGE, getLanguage());
			int oemId = getOemId(context);
			// OEM 0 omits the parameter entirely.
			if (oemId != 0) {
				uriBuilder.appendQueryParameter(KEY_OEM, String.valueOf(oemId));
			}
			uriBuilder.appendQueryParameter(KEY_TOPIC_ID, String.valueOf(iTopicId));
			
			linkUri = uriBuilder.build();
		}
		
		return linkUri;
	}
	
	public static Uri createLinkForTopicId(Context context, Uri uriNero) {
		Uri uriRet = null;

		int iTopicID = getTopicIdForUri(uriNero);
		
		// Only positive IDs produce a link. A wrong scheme or an unparsable host gives 0 and thus
		// null.
		if(iTopicID > 0) {
			uriRet = createLinkForTopicId(context, iTopicID);
		}
		
		return uriRet;
	}

	public static Uri getUriForTopicId(int iTopicID) {
		return getUriForTopicId(String.valueOf(iTopicID));
	}

	public static Uri getUriForTopicId(String strTopicID) {
		return new Uri.Builder().scheme(SCHEMA).authority(strTopicID).build();
	}

	/**
	 * Returns 0 when the scheme differs or the host is not an integer.
	 */
	public static int getTopicIdForUri(Uri uriNero) {
		int iRet = 0;
		
		if(SCHEMA.equals(uriNero.getScheme())) {
			try {
				iRet = Integer.parseInt(uriNero.getHost());
			} catch (NumberFormatException e) {
				Log.w(LOG_TAG,"Could not parse topic ID " + uriNero.getHost(),e);
			}
		}

		return iRet;
	}
	
	
	private static String getLanguage() {
		// Locale.toString gives "en_US", which becomes "en-US".
		return Locale.getDefault().toString().replace('_', '-');
	}
	
	private static int getGenerationId(Context context) {
		return context.getResources().getInteger(R.integer.nerolink_generation);
	}
	
	private static int getOemId(Context context) {
		return context.getResources().getInteger(R.integer.nerolink_oem);
	}
}
