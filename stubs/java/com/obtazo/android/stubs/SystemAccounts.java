/*
 * Stands for the phone's account manager and sync manager services, which Robolectric lacks: like
 * them it reads the account authenticator and the sync adapters that the app declares in its
 * manifest, binds the app's authenticator for the system (the account settings' "add account"), and
 * binds the sync adapter declared for an authority to run a sync request of ContentResolver.
 */
package com.obtazo.android.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountAuthenticator;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public final class SystemAccounts {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private static final String AUTHENTICATOR = "android.accounts.AccountAuthenticator";
    private static final String SYNC_ADAPTER = "android.content.SyncAdapter";

    private SystemAccounts() {
    }

    /** Makes the account types and sync adapters that the app declares known, as its install does. */
    public static void register(Context context) {
        for (ResolveInfo service : services(context, AUTHENTICATOR)) {
            XmlResourceParser xml = declaration(context, service, AUTHENTICATOR);
            shadowOf(AccountManager.get(context)).addAuthenticator(new AuthenticatorDescription(
                    text(context, xml, "accountType"), context.getPackageName(),
                    xml.getAttributeResourceValue(ANDROID, "label", 0), xml.getAttributeResourceValue(ANDROID, "icon", 0),
                    xml.getAttributeResourceValue(ANDROID, "smallIcon", 0), 0));
        }
        List<SyncAdapterType> adapters = new ArrayList<>();
        for (ResolveInfo service : services(context, SYNC_ADAPTER)) {
            XmlResourceParser xml = declaration(context, service, SYNC_ADAPTER);
            adapters.add(new SyncAdapterType(text(context, xml, "contentAuthority"), text(context, xml, "accountType"),
                    xml.getAttributeBooleanValue(ANDROID, "userVisible", true),
                    xml.getAttributeBooleanValue(ANDROID, "supportsUploading", true)));
        }
        ShadowContentResolver.setSyncAdapterTypes(adapters.toArray(new SyncAdapterType[0]));
    }

    /** The app's authenticator, bound as the account manager service (which holds ACCOUNT_MANAGER) binds it. */
    public static IAccountAuthenticator authenticator(Context context) {
        shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        return IAccountAuthenticator.Stub.asInterface(bind(context, services(context, AUTHENTICATOR).get(0)));
    }

    /**
     * Runs the sync that ContentResolver.requestSync asked for this account and authority: binds the
     * adapter declared for them and waits for its result (null when none was requested).
     */
    public static SyncResult sync(Context context, Account account, String authority) throws Exception {
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
        if (status == null || status.syncRequests == 0) {
            return null;
        }
        status.syncRequests = 0;
        for (ResolveInfo service : services(context, SYNC_ADAPTER)) {
            XmlResourceParser xml = declaration(context, service, SYNC_ADAPTER);
            if (authority.equals(text(context, xml, "contentAuthority"))
                    && account.type.equals(text(context, xml, "accountType"))) {
                CompletableFuture<SyncResult> result = new CompletableFuture<>();
                ShadowBinder.setCallingUid(Process.SYSTEM_UID); // adapters take requests from the system only
                ISyncAdapter.Stub.asInterface(bind(context, service)).startSync(new ISyncContext.Stub() {
                    public void sendHeartbeat() {
                    }

                    public void onFinished(SyncResult syncResult) {
                        result.complete(syncResult);
                    }
                }, authority, account, status.syncExtras == null ? new Bundle() : status.syncExtras);
                ShadowBinder.reset();
                return result.get(10, TimeUnit.SECONDS);
            }
        }
        return null;
    }

    private static List<ResolveInfo> services(Context context, String action) {
        return context.getPackageManager().queryIntentServices(
                new Intent(action).setPackage(context.getPackageName()), PackageManager.GET_META_DATA);
    }

    private static XmlResourceParser declaration(Context context, ResolveInfo service, String name) {
        try {
            XmlResourceParser xml = service.serviceInfo.loadXmlMetaData(context.getPackageManager(), name);
            while (xml.next() != XmlPullParser.START_TAG) {
                // to the declaring element
            }
            return xml;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Context context, XmlResourceParser xml, String attribute) {
        int id = xml.getAttributeResourceValue(ANDROID, attribute, 0);
        return id != 0 ? context.getString(id) : xml.getAttributeValue(ANDROID, attribute);
    }

    private static IBinder bind(Context context, ResolveInfo service) {
        try {
            Intent intent = new Intent().setClassName(context, service.serviceInfo.name);
            Class<? extends Service> cls = Class.forName(service.serviceInfo.name).asSubclass(Service.class);
            return Robolectric.buildService(cls, intent).create().get().onBind(intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
