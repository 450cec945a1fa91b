package com.obtazo.android.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.obtazo.android.neroconnect.R;
import com.obtazo.android.neroconnect.accounts.AuthenticatorActivity;
import com.obtazo.android.neroconnect.accounts.AuthenticatorService;
import com.obtazo.android.stubs.Stubs;
import com.obtazo.android.stubs.SystemAccounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's account authenticator and add-account screen as its own manifest declares them; each
 * app's test runs these with its manifest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppAccounts {

    protected Application app;
    protected String type;

    /** What the system's account manager hears back from the authenticator. */
    public static class Answer extends IAccountAuthenticatorResponse.Stub {
        public Bundle result;
        public int error;

        public void onResult(Bundle value) {
            result = value;
        }

        public void onRequestContinued() {
        }

        public void onError(int code, String message) {
            error = code;
        }
    }

    @Before
    public void installTheApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Stubs.registerProviders();
        type = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.obtazo.android.sync.account_type");
    }

    /** Settings › Add account › this app's type: the account manager asks the authenticator. */
    protected Intent addAccountFromTheSystemSettings(Answer answer) throws Exception {
        SystemAccounts.authenticator(app).addAccount(answer, type, null, null, new Bundle());
        return answer.result.getParcelable(AccountManager.KEY_INTENT);
    }

    /**
     * A sync request for each adapter the app declares for the account reaches it and finishes;
     * returns their authorities.
     */
    public static List<String> syncEachAdapter(Application app, Account account) throws Exception {
        List<String> adapters = new ArrayList<>();
        for (SyncAdapterType adapter : ContentResolver.getSyncAdapterTypes()) {
            if (adapter.accountType.equals(account.type)) {
                ContentResolver.requestSync(account, adapter.authority, new Bundle());
                SyncResult result = SystemAccounts.sync(app, account, adapter.authority);
                assertNotNull(adapter.authority, result);
                assertFalse(adapter.authority, result.hasError());
                adapters.add(adapter.authority);
            }
        }
        return adapters;
    }

    @Test
    public void theAccountManagerKnowsTheAppsTypeAndItsAuthenticatorAnswersAddAccount() throws Exception {
        AuthenticatorDescription found = null;
        for (AuthenticatorDescription description : AccountManager.get(app).getAuthenticatorTypes()) {
            if (description.type.equals(type) && description.packageName.equals(app.getPackageName())) {
                found = description;
            }
        }
        assertEquals(app.getString(R.string.app_name), app.getString(found.labelId));
        assertEquals("local authenticator descriptors: label=\"" + app.getString(R.string.app_name) + "\", packageName=\""
                + app.getPackageName() + "\", type=\"" + type + "\", ",
                AuthenticatorService.getLocalAuthenticatorInfoString(app));

        Intent intent = addAccountFromTheSystemSettings(new Answer());
        assertEquals(AuthenticatorActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull("declared", app.getPackageManager().resolveActivity(intent, 0));
    }

    @Test
    public void theAddAccountScreenSaysThePcMakesAccountsAndItsOkStartsTheService() throws Exception {
        Answer answer = new Answer();
        AuthenticatorActivity screen = Robolectric.buildActivity(AuthenticatorActivity.class,
                addAccountFromTheSystemSettings(answer)).setup().get();
        assertEquals(app.getString(R.string.txt_add_account_forbidden),
                ((TextView) screen.findViewById(R.id.textViewErrorMsg)).getText().toString());

        screen.findViewById(R.id.OKButton).performClick();
        assertEquals(app.getPackageName() + ".BackgroundService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals("no account made", AccountManager.ERROR_CODE_CANCELED, answer.error);
    }
}
