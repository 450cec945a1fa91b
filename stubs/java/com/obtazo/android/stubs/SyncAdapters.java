// Stands for the phone's sync manager, which learns from the installed app's manifest which sync
// adapters it has (content authority and account type of each android.content.SyncAdapter service).
package com.obtazo.android.stubs;

import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

final class SyncAdapters {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private SyncAdapters() {
    }

    static void register() {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        List<SyncAdapterType> types = new ArrayList<>();
        Intent adapters = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        for (ResolveInfo info : pm.queryIntentServices(adapters, PackageManager.GET_META_DATA)) {
            try (XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(pm, "android.content.SyncAdapter")) {
                while (xml.next() != XmlPullParser.START_TAG) {
                }
                int accountType = xml.getAttributeResourceValue(ANDROID, "accountType", 0);
                types.add(SyncAdapterType.newKey(xml.getAttributeValue(ANDROID, "contentAuthority"),
                        accountType != 0 ? app.getString(accountType) : xml.getAttributeValue(ANDROID, "accountType")));
            } catch (Exception e) {
                throw new IllegalStateException("sync adapter of " + info.serviceInfo.name, e);
            }
        }
        ShadowContentResolver.setSyncAdapterTypes(types.toArray(new SyncAdapterType[0]));
    }
}
