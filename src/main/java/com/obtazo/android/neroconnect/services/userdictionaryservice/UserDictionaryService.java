/*
 * Adds a word to the Android user dictionary through a POST web method, passing the word, its
 * frequency and a locale type to UserDictionary.Words.addWord with the context given at
 * construction. Registering and unregistering need no setup or cleanup.
 */
package com.obtazo.android.neroconnect.services.userdictionaryservice;

import android.content.Context;
import android.provider.UserDictionary;

import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.neroconnect.services.RPCService;
import com.obtazo.android.neroconnect.services.ssdpservice.SsdpService;

import java.util.logging.Logger;

/**
 * Can be used to add words to the user dictionary.
 *
 */
@WebService
public class UserDictionaryService extends RPCService {
	public static Logger log = Logger.getLogger(SsdpService.class
			.getSimpleName());
	protected final Context mContext;

	public UserDictionaryService(Context context) {
		mContext = context;
	}

	@Override
	public void onRegister() {
		// Nothing to do
	}

	@Override
	public void onUnregister() {
		// Nothing to do
	}

	@WebMethod(method = WebMethod.Method.POST)
	public void addWord(@WebParam(name = "word") String word,
			@WebParam(name = "frequency") int frequency,
			@WebParam(name = "localeType") String localeType) {
		// Any localeType other than the two recognised names leaves this at 0, and 0 is what gets
		// passed as the locale type.
		int iLocaleType = 0;

		if (localeType.equals("LOCALE_TYPE_ALL")) {
			iLocaleType = UserDictionary.Words.LOCALE_TYPE_ALL;
		} else if (localeType.equals("LOCALE_TYPE_CURRENT")) {
			iLocaleType = UserDictionary.Words.LOCALE_TYPE_CURRENT;
		}
		// The word is inserted using the context captured by the constructor, so that context must
		// stay valid for the life of the service.
		UserDictionary.Words.addWord(mContext, word, frequency, iLocaleType);
	}
}
