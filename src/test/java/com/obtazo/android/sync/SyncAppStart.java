package com.obtazo.android.sync;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import com.obtazo.android.host.AppHost;
import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;
import com.obtazo.android.neroconnect.backgroundservice.IBackgroundService;
import com.obtazo.android.neroconnect.backgroundservice.ssdpserver.SsdpServer;
import com.obtazo.android.sync.activity.ConnectServerMainActivity;

import com.obtazo.android.stubs.Stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the sync app as a phone would, with the USB cable plugged in, and keeps it serving on
 * 127.0.0.1 for -Dstart.seconds (default 600). Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAppStart {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost(app);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = "?";
                try {
                    status = String.valueOf(IBackgroundService.Stub.asInterface(host.binder()).getRestServerStatus());
                } catch (Exception e) {
                    // not bound yet
                }
                System.out.println("[start] " + intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1)
                        + " status=" + status);
            }
        }, statusFilter());
        Stubs.registerProviders();
        // SSDP (WiFi) announces to this machine only, not to the standard multicast group.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(SsdpServer.PREF_SSDP_GROUP_KEY, "127.0.0.1:1900").commit();
        host.plugUsb(true);
        Robolectric.buildActivity(ConnectServerMainActivity.class).setup();
        AppHost.acceptEula();
        host.pump();
        String port = PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.libneroconnect_pref_httpPort_key), null);
        System.out.println("[start] server address: http://127.0.0.1:" + port + "/");
        host.pumpUntil(() -> false, Long.getLong("start.seconds", 600) * 1000);
    }

    private static IntentFilter statusFilter() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {AbstractBackgroundService.ACTION_SERVICE_STARTED,
                AbstractBackgroundService.ACTION_SERVICE_STOPPED, AbstractBackgroundService.ACTION_SERVER_STARTED,
                AbstractBackgroundService.ACTION_SERVER_STOPPED, AbstractBackgroundService.ACTION_SERVER_STATE_CHANGED,
                AbstractBackgroundService.ACTION_CLIENT_CONNECTED, AbstractBackgroundService.ACTION_SERVER_FAILED,
                AbstractBackgroundService.ACTION_INITIALZE_FAILED}) {
            filter.addAction(action);
        }
        return filter;
    }
}
