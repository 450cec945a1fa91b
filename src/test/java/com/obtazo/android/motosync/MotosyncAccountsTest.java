package com.obtazo.android.motosync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.obtazo.android.host.AppAccounts;
import com.obtazo.android.neroconnect.services.pimservice.ContactsService;
import com.obtazo.android.neroconnect.services.pimservice.SyncDatabase;

import org.junit.Test;

import java.util.Arrays;

public class MotosyncAccountsTest extends AppAccounts {

    @Test
    public void prepareForSyncingMakesTheAccountThatASyncRequestReaches() throws Exception {
        assertTrue(new ContactsService(app, new SyncDatabase(app)).prepareForSyncing("PC", type, false));
        Account account = new Account("PC", type);
        assertEquals(account, AccountManager.get(app).getAccountsByType(type)[0]);

        assertEquals(Arrays.asList("com.android.contacts"), syncEachAdapter(app, account));
    }
}
