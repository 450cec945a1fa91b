/*
 * A reference-counted singleton that binds to every registered service while a client holds a
 * reference, and starts action intents on the service registered for a device's or service's kind.
 * Kinds map to base intents in a static table, which can change only while no instance exists.
 * Each outgoing intent gets a code; an intent whose code is still pending is dropped, and
 * otherwise the code is kept until the service answers through the attached ResultReceiver. The
 * last release unbinds at once and schedules teardown after a delay, which a new reference
 * cancels.
 */
package com.obtazo.android.common;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ConnectionStock {

    private static final String LOG_TAG         = ConnectionStock.class.getSimpleName();

    /**
     * Milliseconds between the last reference being released and teardown in onDestroy. A new
     * reference within this window cancels the teardown.
     */
    private static final int SHUTDOWN_DELAY                     = 5000;

    /**
     * Set by the first addReference and cleared only by onDestroy. While it is set, the service
     * table cannot be changed.
     */
    private static ConnectionStock instance                     = null;
    /**
     * Maps a kind value, read from the content provider's kind column, to the base intent used
     * both to bind that service and to start it.
     */
    private static Map<Integer, Intent> sMapServiceIntents      = new ConcurrentHashMap<Integer, Intent>();

    private Context mContext                                    = null;
    private int     mRefCount                                   = 0;

    /**
     * Filled in onStart with one connection per registered kind, and emptied in onStop. It is
     * accessed without a lock.
     */
    private Map<Integer, ServiceConnectionImpl> mMapConnections = new HashMap<Integer, ServiceConnectionImpl>();
    private Lock    mLockRunning                                = new ReentrantLock();
    /**
     * Codes of intents sent but not yet answered. It is guarded by mLockRunning because results
     * arrive on the handler thread while async sends run on the executor thread.
     */
    private Set<Long> mListRunning                              = new TreeSet<Long>();

    /**
     * Created on the thread that first runs onStart. Result receivers and listener notifications
     * run on it.
     */
    private Handler mHandler                                    = null;
    private ExecutorService mIntentExecutor                     = null;

    /**
     * The delayed teardown posted by onStop, kept so that onStart can remove it from the handler.
     */
    private Runnable mTaskShutdown                              = null;


    /**
     * These callbacks run on the handler thread: onSendIntent when an intent is started,
     * onDropIntend when an equal one is still pending, and onReceiveResult when the service
     * answers.
     */
    public interface ResultListener {
        public void onDropIntend(String action, long codeIntent);
        public void onSendIntent(String action, long codeIntent);
        public void onReceiveResult(int resultCode, Bundle resultData);
    }

    /**
     * Holds the binder of one bound service. The binder is null until connected and again after
     * disconnection.
     */
    private static class ServiceConnectionImpl implements ServiceConnection {

        private IBinder mService = null;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.v(LOG_TAG, "Service connected: " + name);
            this.mService = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.v(LOG_TAG, "Service disconnected: " + name);
            this.mService = null;
        }

        public IBinder getService() {
            return mService;
        }

    }

    /**
     * Attached to each intent actually sent. When the service replies, it frees the intent's code
     * so the same request can be sent again, then passes the result to the listener.
     */
    private class ConnectionResult extends ResultReceiver {

        private Long    mCodeIntent;
        private ResultListener mListener= null;

        public ConnectionResult(Handler handler, long codeIntent, ResultListener listener) {
            super(handler);
            mCodeIntent = codeIntent;
            mListener   = listener;
        }
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            Log.v(LOG_TAG, "Received result " + resultCode + " for " + mCodeIntent);
            mLockRunning.lock();
            try {
                mListRunning.remove(mCodeIntent);
            } finally {
                mLockRunning.unlock();
            }

            if (mListener != null) {
                mListener.onReceiveResult(resultCode, resultData);
            }

        }

    }


    private ConnectionStock(Context ctx) {
        mContext = ctx;
    }


    /**
     * Returns null before the first addReference and after teardown.
     */
    public static ConnectionStock getInstance() {
        return instance;
    }


    /**
     * Must be called before the first addReference, because registered intents are bound only in
     * onStart.
     */
    public static void addService(int kind, Intent intent) {
        if (instance != null) {
            throw new IllegalStateException("Could not add service when instance is already running");
        }
        sMapServiceIntents.put(kind, intent);
    }

    public static void remService(int kind) {
        if (instance != null) {
            throw new IllegalStateException("Could not remove service when instance is already running");
        }
        sMapServiceIntents.remove(kind);
    }


    /**
     * The first reference creates the instance and binds all services; later calls only raise the
     * count. After the first call, the context passed in is not used.
     */
    public static ConnectionStock addReference(Context ctx) {
        if (instance == null) {
            instance = new ConnectionStock(ctx);
        }
        instance.increaseRef();
        return instance;
    }

    /**
     * Does nothing when no instance exists. Otherwise, the release that brings the count to zero
     * starts the delayed shutdown.
     */
    public static void remReference() {
        if (instance != null) {
            instance.decreaseRef();
        }
    }

    /**
     * Returns null when the kind is not registered, or when its service has not connected yet,
     * since binding completes asynchronously.
     */
    public IBinder getServiceForKind(int kind) {
        ServiceConnectionImpl serviceCon    = null;
        IBinder              service        = null;

        serviceCon  = mMapConnections.get(kind);
        if (serviceCon != null) {
            service = serviceCon.getService();
        }
        return service;
    }

    /**
     * Takes the code reported to ResultListener.onSendIntent or onDropIntend.
     */
    public boolean isIntentRunning(long codeIntent) {
        boolean result = false;

        mLockRunning.lock();
        try {
            result = mListRunning.contains(codeIntent);
        } finally {
            mLockRunning.unlock();
        }

        return result;
    }


    /**
     * Fire-and-forget: there is no listener, and the result of sendIntentDevice is ignored.
     */
    public void updateDeviceIcon(long idContentDev) {
        Log.v(LOG_TAG, "updateDeviceIcon() called");

        sendIntentDevice(idContentDev, MediaLibraryContract.ACTION_DEV_UPDATE_ICON, /* extras */ null, /* listener */ null);
    }

    /**
     * Copies the base intent for the device's kind, sets the action and the device URI as data,
     * merges the extras, and sends it with caller code 0. Returns false when the kind is unknown
     * or an equal intent is still pending.
     */
    public boolean sendIntentDevice(long idContentDev, String action, Bundle extras, ResultListener listener) {
        boolean result              = false;
        Intent          intentBase  = null;
        Intent          intent      = null;

        Uri uriContent  = ContentUris.withAppendedId(MediaLibraryContract.Devices.getContentUri(), idContentDev);
        intentBase      = getIntentForDeviceUri(uriContent);
        if (intentBase != null) {
            intent  = new Intent(intentBase);
            intent.setAction(action);
            intent.setData(uriContent);
            if (extras != null) {
                intent.putExtras(extras);
            }
            result = sendIntent(intent, 0, listener);
        }
        else {
            Log.w(LOG_TAG, "No intent found for device ID " + idContentDev);
        }

        return result;
    }

    /**
     * The item ID goes into the extras, where it also feeds the duplicate code, so icon updates
     * for different items are not collapsed into one.
     */
    public void updateItemIcon(long idContentService, long idContentItem) {
        Log.v(LOG_TAG, "updateItemIcon(" + idContentItem + ") called");
        Bundle extras   = new Bundle();
        extras.putLong(MediaLibraryContract.EXTRA_ITEM_ID, idContentItem);

        // Runs on the executor thread, so the provider query for the service's kind happens off
        // the caller's thread.
        sendIntentServiceAsync(idContentService, MediaLibraryContract.ACTION_ITEM_UPDATE_ICON, extras, /* listener */ null);
    }

    public void selectService(long idContentService, ResultListener listener) {
        Log.v(LOG_TAG, "selectService(" + idContentService + ") called");
        sendIntentService(idContentService, MediaLibraryContract.ACTION_SERVICE_SELECT, /* extras */ null, listener);
    }

    public void updateService(long idContentService, ResultListener listener) {
        Log.v(LOG_TAG, "updateService(" + idContentService + ") called");
        sendIntentService(idContentService, MediaLibraryContract.ACTION_SERVICE_UPDATE, /* extras */ null, listener);
    }

    /**
     * Uses caller code 0, so only the action, the service URI and any item ID decide whether the
     * request counts as a duplicate.
     */
    public boolean sendIntentService(long idContentService, String action, Bundle extras, ResultListener listener) {
        return sendIntentService(idContentService, action, /* code */ 0, extras, listener);
    }

    /**
     * Does nothing when the executor is absent, that is, before onStart or after teardown. The
     * result of the send is discarded.
     */
    public void sendIntentServiceAsync(final long idContentService, final String action, final Bundle extras, final ResultListener listener) {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                sendIntentService(idContentService, action, /* code */ 0, extras, listener);
            }
        };
        if (mIntentExecutor != null) {
            mIntentExecutor.execute(task);
        }
    }

    /**
     * hashCode is added into the duplicate code, so callers can make otherwise equal intents
     * distinct and keep them from being dropped.
     */
    public boolean sendIntentService(long idContentService, String action, long hashCode, Bundle extras, ResultListener listener) {
        boolean result              = false;
        Intent          intentBase  = null;
        Intent          intent      = null;

        // Resolves the kind from the service row. Returns false without logging when the kind is 0
        // or unregistered.
        Uri uriContent  = ContentUris.withAppendedId(MediaLibraryContract.Services.getContentUri(), idContentService);
        intentBase      = getIntentForServiceUri(uriContent);
        if (intentBase != null) {
            intent  = new Intent(intentBase);
            intent.setAction(action);
            intent.setData(uriContent);
            if (extras != null) {
                intent.putExtras(extras);
            }
            result = sendIntent(intent, hashCode, listener);
        }

        return result;
    }

    private boolean sendIntent(final Intent intent, final long hashCode, final ResultListener listener) {
        boolean     result      = false;
        boolean     sendIntent  = false;

        // The code is the sum of the filter hash (which ignores extras), the EXTRA_ITEM_ID extra
        // (0 if absent) and the caller code. Two icon updates on one service for items 7 and 8 get
        // codes one apart. A second update for item 7 sent before the first is answered gets the
        // same code and is dropped.
        final Long codeIntent       = intent.filterHashCode() + intent.getLongExtra(MediaLibraryContract.EXTRA_ITEM_ID, 0) + hashCode;
        mLockRunning.lock();
        try {
            // add returns false when the code is already pending, which is how duplicates are
            // detected.
            sendIntent = mListRunning.add(codeIntent);
        } finally {
            mLockRunning.unlock();
        }
        if (sendIntent) {
            intent.putExtra(MediaLibraryContract.EXTRA_RESULT_RECEIVER, new ConnectionResult(mHandler, codeIntent, listener));
            if (listener != null) {
                // The notification is posted rather than called directly, so it runs on the
                // handler thread even when the send comes from the executor.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onSendIntent(intent.getAction(), codeIntent);
                    }
                });
            }
            // The service is started with the receiver as an extra, and that receiver is how the
            // code gets released. If the service never replies, the code stays pending until
            // teardown.
            mContext.startService(intent);
            result = true;
        }
        else if (listener != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onDropIntend(intent.getAction(), codeIntent);
                }
            });
        }
        return result;
    }

    /**
     * Reads the kind column of the device row. A missing row or column, or a query failure, gives
     * 0, which yields null.
     */
    private Intent getIntentForDeviceUri(Uri uriContentDev) {
        Intent  result  = null;

        int kindDev = ContentUtils.getContentInt(mContext.getContentResolver(), uriContentDev, "kind", null, null);
        if (kindDev != 0) {
            result = sMapServiceIntents.get(kindDev);
        }

        return result;
    }

    private Intent getIntentForServiceUri(Uri uriContentService) {
        Intent  result  = null;

        int kindDev = ContentUtils.getContentInt(mContext.getContentResolver(), uriContentService, "kind", null, null);
        if (kindDev != 0) {
            result = sMapServiceIntents.get(kindDev);
        }

        return result;
    }


    /**
     * Runs when the count goes from zero to one. It first cancels any pending teardown, so the
     * existing executor and pending codes survive, then binds every registered intent anew.
     */
    private void onStart() {
        Log.v(LOG_TAG, "onStart() called");
        if (mHandler == null) {
            mHandler    = new Handler();
        }
        if (mTaskShutdown != null) {
            mHandler.removeCallbacks(mTaskShutdown);
            mTaskShutdown = null;
        }

        mMapConnections.clear();
        for (Map.Entry<Integer, Intent> entry : sMapServiceIntents.entrySet()) {
            final ServiceConnectionImpl con   = new ServiceConnectionImpl();
            // BIND_AUTO_CREATE creates the service if needed. The binder arrives later in
            // onServiceConnected, so getServiceForKind can return null in the meantime.
            mContext.bindService(entry.getValue(), con, Context.BIND_AUTO_CREATE);
            mMapConnections.put(entry.getKey(), con);
        }
        if (mIntentExecutor == null) {
            // A single thread runs async sends one at a time, in submission order.
            mIntentExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Unbinds at once but defers teardown by SHUTDOWN_DELAY, so a quick new reference can reuse
     * the executor and handler.
     */
    private void onStop() {
        Log.v(LOG_TAG, "onStop() called");
        mTaskShutdown   = new Runnable() {

            @Override
            public void run() {
                onDestroy();
                mTaskShutdown = null;
            }
        };
        mHandler.postDelayed(mTaskShutdown, SHUTDOWN_DELAY);

        for (ServiceConnection con : mMapConnections.values()) {
            mContext.unbindService(con);
        }
        mMapConnections.clear();
    }

    private void onDestroy() {
        Log.v(LOG_TAG, "onDestroy() called");
        if (mIntentExecutor != null) {
            // shutdownNow discards queued async sends that have not started yet.
            mIntentExecutor.shutdownNow();
            mIntentExecutor = null;
        }
        mLockRunning.lock();
        try {
            mListRunning.clear();
        } finally {
            mLockRunning.unlock();
        }

        mHandler    = null;

        // Clearing the singleton lets the next addReference build a fresh object, and allows
        // addService and remService again.
        instance    = null;
    }


    private void increaseRef() {
        // onStart runs only on the transition from zero references.
        if (mRefCount == 0) {
            onStart();
        }
        mRefCount++;
    }

    private void decreaseRef() {
        mRefCount--;
        // Uses <= 0, so any release that leaves the count at zero or below calls onStop, which
        // schedules teardown.
        if (mRefCount <= 0) {
            onStop();
        }
    }


}
