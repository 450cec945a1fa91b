package com.obtazo.android.motosync;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obtazo.android.host.AppHost;
import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;
import com.obtazo.android.stubs.Stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the motosync app as a phone does after boot, with the USB cable plugged in, and keeps it
 * serving on 127.0.0.1:8088 for -Dstart.seconds (default 600). Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class MotosyncAppStart {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost(app);
        IntentFilter filter = new IntentFilter(AbstractBackgroundService.ACTION_SERVER_STATE_CHANGED);
        filter.addAction(AbstractBackgroundService.ACTION_SERVICE_STARTED);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("[start] " + intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }, filter);
        Stubs.registerProviders();
        host.plugUsb(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.pump();
        System.out.println("[start] server address: http://127.0.0.1:8088/");
        host.pumpUntil(() -> false, Long.getLong("start.seconds", 600) * 1000);
    }
}
