/*
 * Finds the authority under which the given ContentProvider class is declared for the calling app.
 * It scans installed packages for the app's own package and matches provider class names. Returns
 * null when no matching provider is found.
 */
package com.obtazo.android.common;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.List;

public class ContextUtils {

    public static String getProviderAuthority(Context context, Class<? extends ContentProvider> providerClass) {
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        for (PackageInfo packageInfo : installedPackages) {
            if (packageInfo.packageName.equals(context.getPackageName())) {
                for (ProviderInfo provider : packageInfo.providers) {
                    if (provider.name.equals(providerClass.getName())) {
                        return provider.authority;
                    }
                }
            }
        }
        return null;
    }

}
