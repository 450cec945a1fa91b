package com.obtazo.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obtazo.android.host.RunningSyncApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ConnectServerMainActivityTest extends RunningSyncApp {

    private static final int NOTIFICATION_ID = 143006467;

    private TextView statusText() {
        return (TextView) screen.get().findViewById(R.id.status);
    }

    private ToggleButton toggle() {
        return (ToggleButton) screen.get().findViewById(R.id.btn_toggle);
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(NOTIFICATION_ID);
    }

    @Test
    public void appStartsServingOnUsbWithTheScreenBoundToTheRealService() throws Exception {
        assertEquals(app.getString(R.string.connect_status_connected), statusText().getText().toString());
        assertTrue(toggle().isChecked());
        assertFalse("locked in USB autostart mode", toggle().isEnabled());
        assertTrue(server().isUsbAutostartMode());
        Response index = get("/");
        assertEquals(200, index.code);
        assertTrue(index.body.contains("DiverseService/service.wadl"));
    }

    @Test
    public void notificationFollowsTheServer() throws Exception {
        Notification shown = notification();
        assertNotNull(shown);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.connect_status_connected),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        server().stopRestServer();
        assertTrue(host.pumpUntil(() -> status() == 0, 20000));
        assertNull(notification());
    }

    @Test
    public void initializationFailureShowsADismissableNotification() {
        app.sendBroadcast(new Intent("com.obtazo.android.neroconnect.ACTION_INITIALZE_FAILED")
                .addCategory(app.getPackageName()));
        host.pump();
        Notification shown = notification();
        assertEquals(app.getString(R.string.connect_status_initialization_failed),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void menuOpensThePreferencesScreen() {
        shadowOf(screen.get()).clickMenuItem(1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.obtazo.android.sync.activity.PreferencesActivity", started.getComponent().getClassName());
    }
}
