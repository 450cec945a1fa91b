package com.obtazo.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Looper;
import android.content.DialogInterface;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone's part under Robolectric, which only records startService, bindService,
 * unbindService and stopService: each recorded request reaches the real service that the app asks
 * for (an IntentService handles each start and stops), the service's binder reaches the app's
 * connections, and the main looper turns in step with real time. The hardware is played through
 * Robolectric's shadows.
 */
public class AppHost {

    private final Application mApp;
    private final ShadowApplication mShadowApp;
    private ServiceController<? extends Service> mService;
    private Intent mServiceIntent;
    private IBinder mBinder;
    private final List<ServiceConnection> mConnected = new ArrayList<>();
    private long mLastPump = System.nanoTime();

    public AppHost(Application app) {
        mApp = app;
        mShadowApp = shadowOf(app);
        installProviders();
    }

    /** The phone installs the app's declared content providers when its process starts. */
    private void installProviders() {
        try {
            ProviderInfo[] providers = mApp.getPackageManager()
                    .getPackageInfo(mApp.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                        provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The USB cable is plugged in: the sticky battery broadcast reports USB power. */
    public void plugUsb(boolean plugged) {
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_USB : 0)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** The user accepts the EULA dialog that is showing. */
    public static void acceptEula() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    public Service service() {
        return mService == null ? null : mService.get();
    }

    /** The binder the service handed to the app, null before a bind. */
    public IBinder binder() {
        return mBinder;
    }

    /** Delivers the service requests the app has made since the last call. */
    @SuppressWarnings("unchecked")
    public void deliverServiceRequests() {
        Intent started;
        while ((started = mShadowApp.getNextStartedService()) != null) {
            Class<? extends Service> cls = serviceClass(started);
            if (IntentService.class.isAssignableFrom(cls)) {
                // handles the start, then stops itself (on a phone in its own worker thread)
                Robolectric.buildIntentService(cls.asSubclass(IntentService.class), started).create().handleIntent().destroy();
                continue;
            }
            ensureService(started);
            mService.withIntent(started).startCommand(0, 1);
        }
        List<ServiceConnection> bound = new ArrayList<>(mShadowApp.getBoundServiceConnections());
        bound.removeAll(mShadowApp.getUnboundServiceConnections());
        for (ServiceConnection connection : bound) {
            if (!mConnected.contains(connection) && (mService != null || mServiceIntent != null)) {
                ensureService(mServiceIntent);
                mBinder = mService.get().onBind(mServiceIntent);
                mConnected.add(connection);
                connection.onServiceConnected(new ComponentName(mApp, mService.get().getClass()), mBinder);
            }
        }
        for (ServiceConnection connection : new ArrayList<>(mConnected)) {
            if (mShadowApp.getUnboundServiceConnections().contains(connection)) {
                mConnected.remove(connection);
                mService.get().onUnbind(mServiceIntent);
            }
        }
        if (mService != null && (mShadowApp.getNextStoppedService() != null
                || shadowOf(mService.get()).isStoppedBySelf())) {
            mService.destroy();
            mService = null;
        }
    }

    private void ensureService(Intent intent) {
        if (mService != null) {
            return;
        }
        mServiceIntent = intent;
        mService = Robolectric.buildService(serviceClass(intent), intent).create();
    }

    private Class<? extends Service> serviceClass(Intent intent) {
        try {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : mApp.getPackageManager().resolveService(intent, 0).serviceInfo.name;
            return Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the main looper in step with real time and delivers service requests. */
    public void pump() {
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - mLastPump));
        mLastPump = now;
        deliverServiceRequests();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pumps until the condition holds or the time is up; returns whether it held. */
    public boolean pumpUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
