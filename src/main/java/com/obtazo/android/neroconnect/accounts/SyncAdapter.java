/*
 * Sync adapter whose behaviour is fixed by the PIM type code passed to its constructor. Only the
 * contacts code does work, handing every sync argument to SyncService.performSync. The calendar
 * code and unknown codes return without touching syncResult.
 */
package com.obtazo.android.neroconnect.accounts;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    protected static final int PIMTYPE_Unknown = 0;
    protected static final int PIMTYPE_Contacts = 1;
    protected static final int PIMTYPE_Calendars = 2;
    /**
     * Any value other than PIMTYPE_Contacts or PIMTYPE_Calendars ends up in the default branch and
     * does nothing.
     */
    private int mPIMType = PIMTYPE_Unknown;

    public SyncAdapter(Context context, boolean autoInitialize, int pimType) {
        super(context, autoInitialize);
        mPIMType = pimType;
    }

    @Override
    public void onPerformSync(  Account account,
                                Bundle extras,
                                String authority,
                                ContentProviderClient provider,
                                SyncResult syncResult) {
        switch (mPIMType) {
        case PIMTYPE_Contacts:
            // An OperationCanceledException is caught and ignored, so onPerformSync returns
            // normally with syncResult as performSync left it.
            try {
                SyncService.performSync(getContext(), account, extras, authority, provider, syncResult);
            } catch (OperationCanceledException e) {
            }
            break;
        case PIMTYPE_Calendars:
            break;
        case PIMTYPE_Unknown:
        default: 
            break;
        }
    }
}
