/*
 * Registers an account with the Android AccountManager and prepares it for contact and calendar
 * sync. For a new account, or an existing one whose contacts sync is off, addAccountImpl enables
 * contacts sync and tries a vendor contacts extension by reflection. It then makes the account's
 * ungrouped contacts visible through the Settings provider and, on success, creates its tables in
 * the given SyncDatabase. Afterwards it enables calendar sync for a new account, or disables the
 * other listed calendar authorities for an existing one. areEqualStrings compares strings with
 * nulls allowed.
 */
package com.obtazo.android.neroconnect.services.pimservice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.obtazo.android.neroconnect.services.pimservice.calendardefines.CalendarDefines;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public final class PIMUtils {
    /**
     * Matches rows by account name and type; used as the selection of the Settings update below.
     */
    private static final String sAccountSelection = ContactsContract.RawContacts.ACCOUNT_NAME + "=? AND "
            + ContactsContract.RawContacts.ACCOUNT_TYPE + "=?";
    public static Logger log = Logger.getLogger(PIMUtils.class.getSimpleName());

    public static void addAccountImpl(Context context, String sAccountName, String sAccountType, SyncDatabase db) {
        Account account = new Account(sAccountName, sAccountType);
        AccountManager accountManager = AccountManager.get(context);
        // addAccountExplicitly returns false both when the account already exists and on other
        // failures; both cases count as existing here.
        boolean bAccountExisted = false;

        // 1. add the account as contact account with a fake password to an account manager.
        if (!accountManager.addAccountExplicitly(account, "nopasswd", null)) {
            bAccountExisted = true;
        }
        
        // Runs for a new account, or for an existing one whose contacts syncable state is 0; an
        // existing account with unknown state (-1) or state 1 skips contacts setup.
        if (!bAccountExisted || ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY) == 0) {
            // 2. set account to syncable and automatically sync (enable: need the account to use contacts)
            ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
            
            // on Motorola Blur devices, make ungrouped contacts of the account visible
            // through the vendor extension, looked up by reflection.
    
            try {
                Class<?> cl = Class
                        .forName("com.motorola.blur.provider.contactsExtensions.BlurContactsExtensions");
                if (cl != null) {
                    Method m = cl.getDeclaredMethod(
                            "updateContactSettingsUngroupedVisible",
                            new Class[] {
                                    Context.class, String.class, String.class, boolean.class,
                                    boolean.class
                            });
    
                    if (m != null) {
                        m.invoke(null, new Object[] {
                                context, sAccountName, sAccountType, true, true
                        });
                    }
                }
            } catch (Exception exp) {
                // Any failure, including the class not being present, is only logged and setup
                // continues.
                log
                        .severe("BlurContactsExtensions.updateContactSettingsUnGroupedVisible failed. maybe not the moto-blur version?"
                                + exp.toString());
            }
            // 3. update the settings for the account to make ungrouped contacts visible,
            // or insert them if no settings row exists yet.
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            boolean bSuccess = false;
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, true);
            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Settings.CONTENT_URI)
                    .withValues(values)
                    .withSelection(sAccountSelection, new String[] { account.name, account.type })
                    .build());          
            
            try {
                ContentProviderResult[] result = context.getContentResolver()
                        .applyBatch(ContactsContract.AUTHORITY, ops);
                // Success needs one result that changed exactly one row; with no settings row yet
                // the count is 0, so the insert below runs.
                if (result.length == 1 && result[0] != null && result[0].count.intValue() == 1) {
                    bSuccess = true; 
                }
            } catch (Exception any) {
                log.severe("failed to update the settings for account: "
                        + account.name + "\n" + any.toString());
            }
            // values still holds UNGROUPED_VISIBLE, so adding the name and type makes a complete
            // new settings row.
            if (!bSuccess) {
                values.put(ContactsContract.Settings.ACCOUNT_NAME, account.name);
                values.put(ContactsContract.Settings.ACCOUNT_TYPE, account.type);
                if (context.getContentResolver()
                        .insert(ContactsContract.Settings.CONTENT_URI, values) != null) {
                    bSuccess = true;
                } else {
                    log.severe("failed to insert the settings for account: "
                            + account.name);
                }
            }
            // Tables are created only when the setting was written; since syncable is already 1 at
            // this point, a later call for this account skips this whole block.
            if (bSuccess) {
                db.createTables(sAccountName, sAccountType);
            }
        }
        String calendarAuthority = CalendarDefines.getCalendarAuthority();
        if (bAccountExisted == false) {
            // <= 0 covers both unknown (-1) and off (0); an authority that is already syncable is
            // left as it is.
            if (ContentResolver.getIsSyncable(account, calendarAuthority) <= 0) {
                ContentResolver.setIsSyncable(account, calendarAuthority, 1);
                ContentResolver.setSyncAutomatically(account, calendarAuthority, true);
            }
        } else {
            Map<String, String> cs = CalendarDefines.getCalendarServicesSettings();
            if (cs != null) {
                Set<String> authorities = cs.keySet();
                // The active authority is taken out so the loop turns sync off only for the other
                // listed authorities.
                authorities.remove(calendarAuthority);

                for (String sAuthority : authorities) {
                    ContentResolver.setIsSyncable(account, sAuthority, 0);
                }
            }
        }
    }

    /**
     * Two nulls are equal, a null and a non-null are not, and otherwise String.equals decides;
     * e.g. (null, "") gives false.
     */
    public static boolean areEqualStrings(String txt1, String txt2) {
        if (txt1 == null && txt2 == null) {
            return true;
        }

        if (txt1 != null && txt2 != null) {
            return txt1.equals(txt2);
        }

        return false;
    }
}
