// Stands for the phone's wallpaper system service ("wallpaper"), which Robolectric lacks: it hands
// WallpaperManager.getDrawable() the wallpaper last set, which Robolectric's ShadowWallpaperManager
// holds. Every other call gets its type's default.
package com.obtazo.android.stubs;

import android.app.IWallpaperManager;
import android.app.IWallpaperManagerCallback;
import android.app.WallpaperManager;
import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

public final class WallpaperService {

    static void register() {
        ShadowServiceManager.addBinderService(Context.WALLPAPER_SERVICE, IWallpaperManager.class,
                ReflectionHelpers.createDelegatingProxy(IWallpaperManager.class, new WallpaperService()));
    }

    public boolean isWallpaperSupported(String callingPackage) {
        return true;
    }

    public ParcelFileDescriptor getWallpaperWithFeature(String callingPackage, String callingFeatureId,
            IWallpaperManagerCallback cb, int which, Bundle outParams, int userId, boolean getCropped) {
        return WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).getWallpaperFile(which);
    }
}
