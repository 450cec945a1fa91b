package com.obtazo.android.stubs;

import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-ins for what a phone has and the host (Robolectric) lacks. The start runs and the tests
 * register them the way the phone's system would, before the app uses them; the app itself never
 * does.
 */
public final class Stubs {

    private Stubs() {
    }

    /** Registers the stand-in system content providers and system services. */
    public static void registerProviders() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        for (String authority : new String[] {"user_dictionary", "sms", "mms", "call_log", "com.android.alarmclock", "settings", "browser", "com.android.calendar"}) {
            Robolectric.setupContentProvider(TableProvider.class, authority);
        }
        WallpaperService.register();
        SmsService.register();
        PhoneService.register();

        UpdateFeed.register(RuntimeEnvironment.getApplication());
        SystemAccounts.register(RuntimeEnvironment.getApplication());
    }
}
