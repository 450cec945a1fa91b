/*
 * Answers AccountManager requests for this app's account type with fixed results and shows UI in
 * only two cases. Those cases are adding an account, and fetching a token for an account whose
 * name is null. Both return an intent to AuthenticatorActivity that carries the caller's response
 * object. Every other call answers at once. Confirming credentials, editing properties and
 * removing accounts all succeed, and feature queries report false. Token requests and credential
 * updates echo the account's name and type with the fixed token "dummy". AuthenticatorService
 * creates one instance and hands its binder to the system.
 */
package com.obtazo.android.neroconnect.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obtazo.android.neroconnect.R;

import java.util.logging.Logger;

class Authenticator extends AbstractAccountAuthenticator {
    private static final String sAccountSelection = "account_name=? AND account_type=?";
    /**
     * Used only by addAccount to record the exception that turns the result into an error bundle.
     */
    public static Logger log = Logger.getLogger(Authenticator.class.getSimpleName());
    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
            String authTokenType, String[] requiredFeatures, Bundle options) {
        // The result holds either a KEY_INTENT telling AccountManager which activity to launch, or
        // an error code and message.
        final Bundle bundle = new Bundle();
        Log.d("Authenticator.addAccount",accountType);
        final Intent intent;
        try {
            intent = new Intent(mContext, AuthenticatorActivity.class);
            // AccountAuthenticatorActivity reads this extra to send its result back to the
            // original caller, so dropping it would leave that caller waiting.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        } catch (Exception ignore) {
            // On any exception the caller gets error code -1 and the localized
            // txt_add_account_forbidden text instead of an intent.
            log.warning(ignore.toString());
            bundle.putInt(AccountManager.KEY_ERROR_CODE, -1);
            bundle.putString(AccountManager.KEY_ERROR_MESSAGE, mContext.getText(R.string.txt_add_account_forbidden).toString());
        }
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        final Bundle result = new Bundle();
        // Reports success without looking at the account or options.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        Log.d("editProperties", "called");
        final Bundle bundle = new Bundle();
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return bundle;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle loginOptions) {
        final Bundle bundle = new Bundle();
        Log.d("getAuthToken", "called");
        // A null name leads to the same sign-in intent addAccount returns. Any other account gets
        // its name, type and the fixed token "dummy" back immediately.
        if (account.name == null) {
            final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        } else {
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            bundle.putString(AccountManager.KEY_AUTHTOKEN, "dummy");
        }
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The same label is returned for every token type.
        return "label";
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Log.d("hasFeatures", "called");
        final Bundle result = new Bundle();
        // Every feature list, including an empty one, is reported as unsupported.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
        final Bundle result = new Bundle();
        // Removal is allowed for every account.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle loginOptions) {
        Log.d("updateCredentials", "called");
        final Bundle bundle = new Bundle();
        // Mirrors the non-null branch of getAuthToken: no UI is shown, and the stored credentials
        // are neither checked nor changed.
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        bundle.putString(AccountManager.KEY_AUTHTOKEN, "dummy");
        return bundle;
    }

}
