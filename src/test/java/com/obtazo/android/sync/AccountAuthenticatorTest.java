package com.obtazo.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;

import com.obtazo.android.host.AppAccounts;
import com.obtazo.android.stubs.SystemAccounts;

import org.junit.Test;

public class AccountAuthenticatorTest extends AppAccounts {

    @Test
    public void theOtherAuthenticatorCallsAnswerAsTheCodeSays() throws Exception {
        IAccountAuthenticator authenticator = SystemAccounts.authenticator(app);
        Account account = new Account("PC", type);
        Answer token = new Answer();
        authenticator.getAuthToken(token, account, null, null);
        assertEquals("dummy", token.result.getString(AccountManager.KEY_AUTHTOKEN));
        Answer updated = new Answer();
        authenticator.updateCredentials(updated, account, null, null);
        assertEquals("dummy", updated.result.getString(AccountManager.KEY_AUTHTOKEN));
        Answer label = new Answer();
        authenticator.getAuthTokenLabel(label, null);
        assertEquals("label", label.result.getString(AccountManager.KEY_AUTH_TOKEN_LABEL));
        Answer confirmed = new Answer();
        authenticator.confirmCredentials(confirmed, account, null);
        assertTrue(confirmed.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        Answer edited = new Answer();
        authenticator.editProperties(edited, type);
        assertTrue(edited.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        Answer removable = new Answer();
        authenticator.getAccountRemovalAllowed(removable, account);
        assertTrue(removable.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        Answer features = new Answer();
        authenticator.hasFeatures(features, account, new String[] {"any"});
        assertFalse(features.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
    }
}
