package com.obtazo.android.neroconnect.accounts;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Hands the system the binder of the contacts sync adapter; {@link Calendars} does the same for
 * calendars. The PC software pushes the data over HTTP, so a sync started by the system has
 * nothing to fetch.
 */
public class SyncService extends Service {

    private SyncAdapter mSyncAdapter;

    protected int getPIMType() {
        return SyncAdapter.PIMTYPE_Contacts;
    }

    @Override
    public void onCreate() {
        mSyncAdapter = new SyncAdapter(getApplicationContext(), true, getPIMType());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }

    public static void performSync(Context context, Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) throws OperationCanceledException {
    }

    public static class Calendars extends SyncService {
        @Override
        protected int getPIMType() {
            return SyncAdapter.PIMTYPE_Calendars;
        }
    }
}
