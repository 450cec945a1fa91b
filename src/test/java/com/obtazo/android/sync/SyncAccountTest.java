package com.obtazo.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.obtazo.android.host.AppAccounts;
import com.obtazo.android.host.RunningSyncApp;

import org.junit.Test;

import java.util.Arrays;

public class SyncAccountTest extends RunningSyncApp {

    @Test
    public void thePcPreparesItsAccountOverHttpAndSyncRequestsReachTheAdapters() throws Exception {
        String type = app.getString(R.string.connect_account_type);
        Response prepared = http("POST", "/ContactsService/prepareForSyncing?accountName=PC&accountType=" + type
                + "&clearContacts=false", new byte[0]);
        assertEquals(prepared.body, 200, prepared.code);
        assertTrue(prepared.body, prepared.body.contains("true"));
        Account account = new Account("PC", type);
        assertEquals(account, AccountManager.get(app).getAccountsByType(type)[0]);

        assertEquals(Arrays.asList("com.android.contacts", "com.android.calendar"),
                AppAccounts.syncEachAdapter(app, account));
    }
}
