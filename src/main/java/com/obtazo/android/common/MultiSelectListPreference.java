/*
 * Keeps a multi-choice preference as one string that maps each key to a selected flag and a
 * display label, and shows it as a checked list dialog. Each entry is written as key, flag and
 * label joined by spaces and ended by '/', with the four marker characters escaped as '&', decimal
 * code, ';', so key "k1", selected, label "My Item" becomes "k1 true My&32;Item/". When the dialog
 * opens, the stored string is decoded into mValueList and turned into key-sorted entries with a
 * parallel checked array. On close that array is copied back into mValueList and, if confirmed,
 * re-encoded and saved.
 */
package com.obtazo.android.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

/**
 * The inherited single value holds the whole encoded string; the inherited entries and entryValues
 * are rebuilt from it before every dialog.
 */
public class MultiSelectListPreference extends ListPreference {

	private static final  String LOG_TAG = MultiSelectListPreference.class.getSimpleName();
	
	private static final char ESCAPE_START = '&';	// escape start marker
	private static final char ESCAPE_END = ';';		// escape end marker
	private static final char VALUE_SEPARATOR = '/';	// separator for values
	private static final char STRING_SEPARATOR = ' ';	// separator for elements of value
	
	/**
	 * Every character in this set is escaped by encodeString, which keeps separators inside keys
	 * and labels from splitting an entry.
	 */
	private static final char[] SPECIAL_CHARS = new char[] {
		ESCAPE_START, ESCAPE_END, VALUE_SEPARATOR, STRING_SEPARATOR
	};
	
	/**
	 * An empty key and label stand in for an empty list, so the dialog always has at least one
	 * row.
	 */
	private static final String DUMMY_LABEL = "";
	private static final String DUMMY_KEY = DUMMY_LABEL;
	
	// A boolean array recording which entries are selected.
	private boolean[] mClickedDialogEntryIndices;
	
    /**
     * Decoded entries by key; set in prepareEntries and read in onDialogClosed, so the dialog must
     * be prepared before it is closed.
     */
    protected HashMap<CharSequence, MultiSelectListValue> mValueList;
    
    /** return the values of this field. */
    public HashMap<CharSequence, MultiSelectListValue> getValues() {
    	return mValueList;
    }
    
    /**
     * Constructor.
     * 
     * @param context The application context.
     * 
     * @param attributeSet The attribute set.
     */
    public MultiSelectListPreference(Context context, AttributeSet attributeSet) {
    	super(context, attributeSet);
    }
    
	public MultiSelectListPreference(Context context) {
		this(context, null);
	}

	/**
	 * Set up the dialog as a multi choice list.
	 */
	@Override
	protected void onPrepareDialogBuilder(
		AlertDialog.Builder builder
	) {
		// Must run first, because it replaces the entry arrays checked below and creates the
		// checked array handed to the builder.
		prepareEntries();

		CharSequence[] entries = getEntries();
		CharSequence[] entryValues = getEntryValues();

		if (entries == null || entryValues == null
				|| entries.length != entryValues.length) {
			throw new IllegalStateException(
					"ListPreference requires an entries array and an entryValues array which are both the same length");
		}

		
		builder.setMultiChoiceItems(entries,
									mClickedDialogEntryIndices,
									new DialogInterface.OnMultiChoiceClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which,
												boolean val) {
											// The checked array is indexed by dialog position,
											// which matches the sorted order built in
											// prepareEntries.
											mClickedDialogEntryIndices[which] = val;
										}
									});
	}

	/**
	 * Builds display arrays from the stored string, sorted ascending by key so the dialog order
	 * does not depend on hash map order.
	 */
	private void prepareEntries() {
		String keyValue = getValue();
		mValueList = getValueList(keyValue);
		
		// The empty key only stays when it is the sole entry; once real keys exist it is dropped
		// from the display.
		if(mValueList.containsKey(DUMMY_KEY) && mValueList.size() != 1) {
			// remove the dummy value from the list since we have now real entries
			mValueList.remove(DUMMY_KEY);
		}
		
		
		// Insertion sort: each key goes before the first larger key already placed, e.g.
		// "b","a","c" gives [a, b, c].
		Vector<String> vtKeySet = new Vector<String>();
		for (CharSequence strKey : mValueList.keySet()) {
			String strNewKey = strKey + "";
			
			int i = 0;
			for(String strSub : vtKeySet) {
				if(strSub.compareTo(strNewKey) > 0) {
					vtKeySet.insertElementAt(strNewKey, i);
					strNewKey = null;
					break;
				}
				i++;
			}
			
			if(strNewKey != null) {
				vtKeySet.add(strNewKey);
			}
		}
		
		// get the values for display
		int iKeysCount = vtKeySet.size();
		mClickedDialogEntryIndices = new boolean[iKeysCount];
		
		CharSequence[] entries = new CharSequence[iKeysCount];
		CharSequence[] entryValues = new CharSequence[iKeysCount];
		
		for(int index = 0; index < iKeysCount; index++) {
			final String strKey = vtKeySet.get(index);
			MultiSelectListValue listVal = mValueList.get(strKey);
			mClickedDialogEntryIndices[index] = listVal.isSelected;
			entries[index] = listVal.label;
			entryValues[index] = strKey;
		}
		
		setEntries(entries);
		setEntryValues(entryValues);
	}
	
	/**
	 * A parse failure is logged and treated as an empty list, so the caller always gets a map with
	 * at least the dummy entry.
	 */
	private HashMap<CharSequence, MultiSelectListValue> getValueList(String keyValue) {
		HashMap<CharSequence, MultiSelectListValue> valueList = null; 
		
		try {
			valueList = decodeValues(keyValue);
		} catch(ParseException e) {
			e.printStackTrace();
			
			// Something went wrong
			Log.e(LOG_TAG, "Failed to parse key value");
			
			valueList = new HashMap<CharSequence, MultiSelectListValue>();
		}
		
		if(valueList.isEmpty()) {
			MultiSelectListValue dummyValue = new MultiSelectListValue();
			dummyValue.label = DUMMY_LABEL;
			valueList.put(DUMMY_KEY, dummyValue);
		}
		
		return valueList;
	}
	
	@Override
	synchronized protected void onDialogClosed(
		boolean positiveResult
	) {
		// before adjusting the values, add the missing values from the key, they may have been replaced in the mean time
		HashMap<CharSequence, MultiSelectListValue> valueList = getValueList(getValue());
		// Keys that appear in the stored string but not in the list shown are added, so they are
		// kept when the list is re-encoded.
		for(CharSequence strKey : valueList.keySet()) {
			if(!mValueList.containsKey(strKey)) {
				mValueList.put(strKey, valueList.get(strKey));
			}
		}
		
		CharSequence[] entryValues = getEntryValues();

		int iCount = entryValues.length;
		// Selection is copied back even on cancel, but only a positive result writes the string
		// below.
		for(int index = 0; index < iCount; index++) {
			MultiSelectListValue listVal = mValueList.get(entryValues[index]);
			listVal.isSelected = mClickedDialogEntryIndices[index];
		}

		if (positiveResult && entryValues != null) {
			String keyValue = encodeValues(mValueList);
			// A change listener can veto the new value, in which case nothing is stored.
			if (callChangeListener(keyValue)) {
				setValue(keyValue);
			}
		}
	}
	
	/**
	 * Splits on '/' and decodes each piece, passing its start offset so parse errors point into
	 * the whole string; null or empty input gives an empty map.
	 */
	static HashMap<CharSequence, MultiSelectListValue> decodeValues(
		CharSequence string
	) throws ParseException {
		HashMap<CharSequence, MultiSelectListValue> values = new HashMap<CharSequence, MultiSelectListValue>();
		
		if(!TextUtils.isEmpty(string)) {
			String strValue = new String() + string;
			int length = strValue.length();
			int startValue = 0, endValue;
			do {
				endValue = strValue.indexOf(VALUE_SEPARATOR, startValue);
				decodeValue(strValue.substring(startValue, endValue), values, startValue);
				startValue = endValue + 1;
			} while(startValue < length);
		}
		
		return values;
	}
	
	/**
	 * Writes entries in hash map iteration order, each ended by '/', so an empty map gives an
	 * empty string.
	 */
	static String encodeValues(
		HashMap<CharSequence, MultiSelectListValue> values
	) {
		StringBuffer mBuffer = new StringBuffer();
		Set<CharSequence> keys = values.keySet();
		for(CharSequence key : keys) {
			encodeValue(mBuffer, key, values);
			mBuffer.append(VALUE_SEPARATOR);
		}

		return mBuffer.toString();
	}

	/**
	 * Parses one "key flag label" piece into values; an existing key is overwritten.
	 */
	static void decodeValue(
		String string, 
		HashMap<CharSequence, MultiSelectListValue> values,
		int base
	) throws ParseException {
		MultiSelectListValue value = new MultiSelectListValue();
		
		int start = 0, end = 0;
		end = string.indexOf(STRING_SEPARATOR, start);
		// No space, or a space at position 0, means there is no key, so the piece is rejected.
		if(end <= 0)
			throw new ParseException("Invalid value format", base + start);
		
		CharSequence strKey = string.subSequence(0, end);
		if(TextUtils.isEmpty(strKey))
			throw new ParseException("Invalid value format", base + start);
		
		strKey = decodeString(strKey, base + start);
		
		start = end + 1;
		end = string.indexOf(STRING_SEPARATOR, start);
		// With no second space the rest of the piece is taken as the flag.
		if(end <= 0) {
			end = string.length();
		}
		
		String strIsSelected = string.substring(start, end);
		if(TextUtils.isEmpty(strIsSelected))
			throw new ParseException("Invalid value format", base + start);
		
		strIsSelected = decodeString(strIsSelected, base + start);
		// Any text other than "true", ignoring case, yields false.
		value.isSelected = Boolean.parseBoolean(strIsSelected);
		
		start = end + 1;
		String strLabel = string.substring(start);
		// An empty label leaves the label null.
		if(!TextUtils.isEmpty(strLabel)) {
			strLabel = decodeString(strLabel, base + start);
			value.label = strLabel;
		}
		
		values.put(strKey, value);
	}
	
	static void encodeValue(
		StringBuffer mBuffer,
		CharSequence key, 
		HashMap<CharSequence, MultiSelectListValue> values
	) {
		MultiSelectListValue value = values.get(key);
		// A null label is written as an empty string, which decodes back to a null label.
		mBuffer.append(encodeString(key)).append(STRING_SEPARATOR).append(encodeString("" + value.isSelected)).append(STRING_SEPARATOR).append(encodeString(value.label == null ? "" : value.label));
	}

	/**
	 * Reads the string under the key named by the string resource; an unparsable value counts as
	 * empty.
	 */
	public synchronized static boolean isEmpty(Context context, int resId) {
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String key = context.getString(resId);
		
		HashMap<CharSequence, MultiSelectListValue> values = getValues(sharedPreferences, key);
		
		return values == null || values.size() == 0;
	}

	/**
	 * Returns the stored flag for selKey, and may add selKey or refresh its label in shared
	 * preferences as a side effect.
	 */
	public synchronized static boolean getValue(Context context, int resId, String selKey, String selLabel, boolean selDefault, boolean isCreateNew) {
		boolean isSelected = false;
		
		if(TextUtils.isEmpty(selKey) || TextUtils.equals(selKey, DUMMY_KEY)) {
			return isSelected;
		}
		
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String key = context.getString(resId);
		
		HashMap<CharSequence, MultiSelectListValue> values = getValues(sharedPreferences, key);
		
		if(values == null) {
			return isSelected;
		}
		
		boolean isAdjust = false;
		
		MultiSelectListValue value = values.get(selKey);
		if(value == null) {
			// Without isCreateNew nothing is written and the caller's default is returned.
			if(!isCreateNew) {
				// key is not set
				return selDefault;
			}
			
			// add missing entry
			isAdjust = true;
			
			value = new MultiSelectListValue();
			value.label = selLabel;
			value.isSelected = selDefault;
			values.put(selKey, value);
		} 
		
		// Storing the caller's label keeps the dialog text in step with labels supplied at run
		// time.
		if(!TextUtils.equals(value.label, selLabel)) {
			isAdjust = true;
			value.label = selLabel;
		}
		
		if(isAdjust) {
			String keyValue = encodeValues(values);
			// commit writes synchronously before the flag is returned.
			sharedPreferences.edit().putString(key, keyValue).commit();
		}
		
		isSelected = value.isSelected; 
		
		return isSelected;
	}

	/**
	 * Only changes the label of an existing key; a missing key is left absent and nothing is
	 * written.
	 */
	public synchronized static void updateLabel(Context context, int resId, String selKey, String selLabel) {
		if(TextUtils.isEmpty(selKey) || TextUtils.equals(selKey, DUMMY_KEY)) {
			return;
		}
		
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		final String key = context.getString(resId);
		
		HashMap<CharSequence, MultiSelectListValue> values = getValues(sharedPreferences, key);
		if(values == null) {
			return;
		}
		
		boolean isAdjust = false;
		
		MultiSelectListValue value = values.get(selKey);
		if(value != null) {
			if(!TextUtils.equals(value.label, selLabel)) {
				value.label = selLabel;
				isAdjust = true;
			}
		} 
		
		if(isAdjust) {
			String keyValue = encodeValues(values);
			sharedPreferences.edit().putString(key, keyValue).commit();
		}
		
		return;
	}

	/**
	 * A null stored string decodes to an empty map; a ParseException also yields an empty map.
	 */
	private static HashMap<CharSequence, MultiSelectListValue> getValues(SharedPreferences sharedPreferences, final String key) {
		String string = sharedPreferences.getString(key, null);
		HashMap<CharSequence, MultiSelectListValue> values;
		try {
			values = decodeValues(string);
		} catch (ParseException e) {
			e.printStackTrace();
			values = new HashMap<CharSequence, MultiSelectListValue>();
		}
		return values;
	}
	
	@Override
	public void setValue(String strValue) {
		super.setValue(strValue);
	}
	
	/**
	 * Escapes each marker character as '&', decimal code, ';', e.g. "a/b" becomes "a&47;b"; other
	 * characters pass through.
	 */
	public static String encodeString(CharSequence value) {
		StringBuffer buffer = new StringBuffer();
		
		for(int index = 0; index < value.length(); index++) {
			boolean isEncode = false;
			char c = value.charAt(index);
			for(char spChar : SPECIAL_CHARS) {
				if(c == spChar) {
					isEncode = true;
				}
			}
			if(!isEncode) {
				buffer.append(c);
			} else {
				buffer.append(ESCAPE_START);
				buffer.append((int)c);
				buffer.append(ESCAPE_END);
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * Reverses encodeString: for each '&' it reads digits up to the next ';' and emits the char
	 * with that code.
	 */
	public static String decodeString(CharSequence value, int base) throws ParseException {
		try {
			StringBuffer buffer = new StringBuffer();
			
			for(int index = 0; index < value.length(); index++) {
				char c = value.charAt(index);
	
				if(c != ESCAPE_START) {
					buffer.append(c);
					continue;
				}
				
				// handle escape chars--look for the matching ';'
				int end, start = index + 1;
				CharSequence charSeq = value.subSequence(start, value.length());
				String strSubVal = charSeq + "";
				if(TextUtils.isEmpty(value)) {
					throw new ParseException("Missing escape value", base + start);
				}
				
				// A ';' right after '&', or no ';', is a format error.
				end = strSubVal.indexOf(ESCAPE_END);
				if(end <= 0) {
					throw new ParseException("Escape format error", base + start);
				}
				
				try {
					String strEscape = strSubVal.substring(0, end);
					int iValue = Integer.parseInt(strEscape);
					c = (char)iValue;
				} catch(NumberFormatException e) {
					throw new ParseException("Escape format error", base + start);
				}
				
				// Index jumps to the ';', and the loop increment then moves past it; e.g. in
				// "a&32;b" index goes from 1 to 4, then 5.
				buffer.append(c);
				
				// continue after the escape end marker
				index = start + end;
			}
			
			return buffer.toString();
		} catch(Exception e) {
			// Any failure, including the ParseExceptions thrown above, surfaces here with offset
			// 0.
			throw new ParseException("Value format error", 0);
		}
	}
	
	/**
	 * Each byte written becomes one char with the same numeric value, with no charset decoding.
	 */
	static class StringBufferOutputStream extends OutputStream {

		private final StringBuffer mBuffer;
		
		StringBufferOutputStream(
			StringBuffer buffer
		) {
			mBuffer = buffer;
		}
		
		@Override
		public void write(int oneByte) throws IOException {
			mBuffer.append((char)oneByte);
		}
	}	
	
	/**
	 * One decoded entry; label is null when the stored label was empty.
	 */
	public static class MultiSelectListValue {
		public boolean isSelected;
		public String label;
	}

}
