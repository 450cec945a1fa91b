/*
 * Shared constants: the fixed account token and an account-type key string.
 */
package com.obtazo.android.neroconnect.accounts;

public class Constants {
    public static final String ACCOUNT_TOKEN = "dummy";
    public static final String ACCOUNT_TYPE_KEY = "com.obtazo.android.sync.account_type";
}
