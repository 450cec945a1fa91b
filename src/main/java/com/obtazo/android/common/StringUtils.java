package com.obtazo.android.common;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Tools to handle strings.
 */
public class StringUtils {

    public static final char[] INVALID_PATH_CHARS = { '/' }; //! characters which are not valid in pathnames.
    public static final char INVALID_PATH_REPLACE = '_'; //! character which should replace "invalid path characters".

    /**
     * Splits a string into its components.
     *
     * @param string The string to split into substrings.
     * @param delimiter The delimiter that separates the substrings.
     *
     * @return An array of the substrings in the given input string.
     */
    public static String[] splitString(String string, String delimiter) {
    	return splitString(string, delimiter, -1, false);
    }

    public static String[] splitString(String string, String delimiter, boolean trim) {
    	return splitString(string, delimiter, -1, trim);
    }

    public static String[] splitString(String string, String delimiter, int max) {
    	return splitString(string, delimiter, max, false);
    }
    
    /**
     * Splits a string into its components.
     *
     * @param string The string to split into substrings.
     * @param delimiter The delimiter that separates the substrings.
     * @param max The maximum number of fields.
     *
     * @return An array of the substrings in the given input string.
     */
    public static String[] splitString(String string, String delimiter, int max, boolean trim) {
    	// max <= 0 means no field limit.
    	if (max <= 0) {
    		max = Integer.MAX_VALUE;
    	}
        
    	ArrayList<String> result = new ArrayList<String>(Math.min(max, 10));
        int startOffset = 0;
        int counter = 1;
        int delimiterLength = delimiter.length();
        
        while (true) {
            int nextDelimiter = string.indexOf(delimiter, startOffset);
            
            // Stopping at max leaves the rest, delimiters included, for the last field: ("a,b,c",
            // ",", 2) gives ["a","b,c"].
            if (nextDelimiter < startOffset || counter >= max) {
                break;
            }
            
            String subseq = string.subSequence(startOffset, nextDelimiter).toString();
            if(trim) {
                subseq = subseq.trim();
            }
            result.add(subseq);
            
            startOffset = nextDelimiter + delimiterLength;
            
            counter++;
        }
        
        // A trailing empty field is dropped, but a leading one is kept: "a," gives ["a"], ",a"
        // gives ["","a"], and "" gives [].
        if (startOffset < string.length()) {
            String subseq = string.subSequence(startOffset, string.length()).toString();
            if(trim) {
                subseq = subseq.trim();
            }
            result.add(subseq);
        }
        
        return result.toArray(new String[0]);
    }

    /**
     * 将字符串转成合法的路径名
     */
    public static String encodePathName(String strName) {
        // Null or empty input is returned unchanged. Otherwise, "a/b" becomes "a_b".
        String strResult = strName;

        if(!TextUtils.isEmpty(strResult)) {
            for(char charInvalid : INVALID_PATH_CHARS) {
                strResult = strResult.replace(charInvalid, INVALID_PATH_REPLACE);
            }
        }

        return strResult;
    }

    /**
     * 将字符串转成合法的Uri路径名
     */
    public static String encodeUriPathName(String strName) {
        // '/' is replaced before percent-encoding, so "a/b c" becomes "a_b%20c" rather than an
        // encoded slash.
        return Uri.encode(encodePathName(strName));
    }
}
