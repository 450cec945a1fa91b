/*
 * Collects the URIs an incoming Intent points at, as strings. VIEW and SENDTO take the data URI,
 * SEND takes a Uri from EXTRA_TEXT or EXTRA_STREAM, and SEND_MULTIPLE takes every Uri in either
 * list extra; other parcelables are only logged. Any other action returns an empty list.
 */
package com.obtazo.android.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IntentUtils {
	private static final String LOG_TAG = IntentUtils.class.getSimpleName();
	
	public static ArrayList<String> parseIntent(Intent intent) {
		String sourceUri = null;
		ArrayList<String> sourceUris = new ArrayList<String>();
		String action = intent.getAction();
		
		Log.d(LOG_TAG, "Action : " + action);
	    // The intent must carry an action; a null action throws here.
	    if ( action.equals(Intent.ACTION_VIEW) ) {
	    	Uri data = intent.getData();
	    	if ( data != null ) {
	    		sourceUri = data.toString();
	    	}
	    	
	    	Log.d(LOG_TAG, "Data: " + intent.getData());
	    	Log.d(LOG_TAG, "Type: " + intent.getType());
	    	} else if (action.equals(Intent.ACTION_SEND)) {
	    		String type = intent.getType();
	    		Log.d(LOG_TAG, "Type : " + type);
	    		
	    		Parcelable extraText = intent.getParcelableExtra(Intent.EXTRA_TEXT);
	    		if ( extraText != null ) {
	    			Log.d(LOG_TAG, "Extra text" + extraText);
	    		}
	    		
	    		Parcelable extraStream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    		if ( extraStream != null ) {
	    			Log.d(LOG_TAG, "Extra stream" + extraStream);
	    		}
	    		
	    		if ( extraText != null && extraText instanceof Uri ) {
	    			sourceUri = extraText.toString();
	    		}
	    		
	    		// When both extras are Uris, the stream one replaces the text one.
	    		if ( extraStream != null && extraStream instanceof Uri ) {
	    			sourceUri = extraStream.toString();
	    		}
	    		
	    	}
	    
	    	// A separate check from the chain above, so for VIEW or SEND it is simply false and
	    	// the URI found there is kept.
	    	if ( action.equals(Intent.ACTION_SENDTO) ) {
		    	Uri data = intent.getData();
		    	if ( data != null ) {
		    		sourceUri = data.toString();
		    	}
		    	Log.d(LOG_TAG, "Source Uri" + sourceUri);
	    } else if ( action.equals(Intent.ACTION_SEND_MULTIPLE) ) {
    		String type = intent.getType();
    		Log.d(LOG_TAG, "Type : " + type);
    		
    		// Only Uri entries are kept, text entries before stream entries, in list order.
    		ArrayList<?> extraText = intent.getParcelableArrayListExtra(Intent.EXTRA_TEXT);
    		if ( extraText != null ) {
    			Log.d(LOG_TAG, TextUtils.join("\n", extraText));
    			for ( Object uri : extraText ) {
    				if ( uri instanceof Uri ) {
    					sourceUris.add(uri.toString());
    				}
    			}
    		}
    		
    		ArrayList<Parcelable> extraStream = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    		if ( extraStream != null ) {
    			Log.d(LOG_TAG, toString("Extra text", extraStream));
    			for ( Parcelable uri : extraStream ) {
    				if ( uri instanceof Uri ) {
    					sourceUris.add(uri.toString());
    				}
    			}
    		}
	    	
	    }
	    	
	    	// The single URI from VIEW, SEND or SENDTO goes after any entries added for
	    	// SEND_MULTIPLE.
	    	if ( sourceUri != null ) {
	    		sourceUris.add(sourceUri.toString());
	    	}
	    	
	    	return sourceUris;
	    }
	
	
	  private static String toString(String msg, List<Parcelable> values) {
		  StringBuilder builder = new StringBuilder();
		  if ( msg != null || !TextUtils.isEmpty(msg)) {
			  for (Parcelable value : values) {
				  builder.append(value.toString() + "\n");
			  }
		  }
		  return builder.toString();
	  }

	}
