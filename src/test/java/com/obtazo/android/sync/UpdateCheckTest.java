package com.obtazo.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import com.obtazo.android.common.NeroLinkGenerator;
import com.obtazo.android.common.update.UpdaterService;
import com.obtazo.android.host.AppHost;
import com.obtazo.android.stubs.UpdateFeed;
import com.obtazo.android.sync.activity.ConnectServerMainActivity;
import com.obtazo.android.sync.activity.PreferencesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** The update check against the update feed stand-in; this app's versionCode is 1. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private static final int NOTIFICATION_ID = 82195276;
    private static final String LINK = "http://127.0.0.1/sync-2.apk";

    private Application app;
    private UpdateFeed feed;
    private SharedPreferences prefs;

    @Before
    public void registerTheFeed() {
        app = RuntimeEnvironment.getApplication();
        feed = UpdateFeed.register(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private Notification notification() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(notifications).getNotification(NOTIFICATION_ID);
    }

    /** The user taps "update now" on the settings screen; the service's result re-enables it. */
    private void checkNow() {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Preference now = settings.findPreference(app.getString(R.string.pref_update_now_key));
        ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) == now) {
                settings.getPreferenceScreen().onItemClick(settings.getListView(), null, i, i);
            }
        }
        assertFalse(now.isEnabled());
        new AppHost(app).pump();
        assertTrue(now.isEnabled());
    }

    @Test
    public void aNewerVersionInTheFeedGivesTheUpdateNotification() {
        feed.offer(app.getPackageName(), 2, LINK);
        checkNow();
        Notification update = notification();
        assertEquals(app.getString(R.string.notification_update_title, app.getString(R.string.app_name)),
                update.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Uri.parse(LINK), shadowOf(update.contentIntent).getSavedIntent().getData());
    }

    @Test
    public void theSameVersionIsUpToDate() {
        feed.offer(app.getPackageName(), 1, LINK);
        checkNow();
        assertNull(notification());
        assertEquals(app.getString(R.string.msg_update_uptodate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeadFeedGivesTheError() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        prefs.edit().putString(NeroLinkGenerator.PREF_URI_BASE, "http://127.0.0.1:" + closed + "/link.php").commit();
        checkNow();
        assertEquals(app.getString(R.string.msg_update_error), ShadowToast.getTextOfLatestToast());
    }

    /** The main screen's start request, delivered as the host delivers it. */
    private void openMainScreen() {
        Robolectric.buildActivity(ConnectServerMainActivity.class).setup();
        if (ShadowDialog.getLatestDialog().isShowing()) {
            AppHost.acceptEula();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!UpdaterService.ACTION_CHECK_UPDATES.equals(start.getAction()));
        Robolectric.buildIntentService(UpdaterService.class, start).create().handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMainScreenStartsTheWeeklyCheck() {
        feed.offer(app.getPackageName(), 2, LINK);
        openMainScreen();
        assertEquals(1, feed.requests());
        assertEquals(Uri.parse(LINK), shadowOf(notification().contentIntent).getSavedIntent().getData());
        long checked = prefs.getLong(app.getString(R.string.pref_update_lastdate_key), 0);
        assertTrue(System.currentTimeMillis() - checked < 60000);
    }

    @Test
    public void theWeeklyCheckKeepsToItsSettingAndInterval() {
        String lastDate = app.getString(R.string.pref_update_lastdate_key);
        long day = 24 * 3600 * 1000L;
        prefs.edit().putBoolean(app.getString(R.string.pref_update_auto_key), false).commit();
        openMainScreen();
        assertEquals("turned off", 0, feed.requests());

        prefs.edit().putBoolean(app.getString(R.string.pref_update_auto_key), true)
                .putLong(lastDate, System.currentTimeMillis() - 6 * day).commit();
        openMainScreen();
        assertEquals("checked six days ago", 0, feed.requests());

        prefs.edit().putLong(lastDate, System.currentTimeMillis() - 7 * day).commit();
        openMainScreen();
        assertEquals("a week ago", 1, feed.requests());
    }
}
