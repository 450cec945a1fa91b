/*
 * Shows the state of a REST server hosted in a separate background service and lets the user
 * switch it on and off. The fragment binds to and starts the service with the same category-tagged
 * intent, keeps the binder in mService, and routes status changes (binding callbacks, the
 * service's broadcasts and lifecycle steps) into updateStatusInfo. updateStatusInfo queries the
 * service, caches the result in BackgroundServiceStatus, and redraws the status text, the toggle
 * and the wake lock. The toggle drives startServer and stopServer, using an interface mask built
 * from shared preferences. Receivers are registered in onResume and unregistered in onPause, which
 * also unbinds the service.
 */
package com.obtazo.android.sync.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obtazo.android.common.LogHelper;
import com.obtazo.android.common.ui.AlertDialogFragment;
import com.obtazo.android.neroconnect.accounts.AuthenticatorService;
import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;
import com.obtazo.android.neroconnect.backgroundservice.IBackgroundService;
import com.obtazo.android.neroconnect.backgroundservice.ServerController;
import com.obtazo.android.sync.R;

import java.text.MessageFormat;

public class ConnectServerMainFragment extends Fragment {

    /**
     * The tag is taken from ConnectServerMainActivity's simple class name, so this fragment logs
     * under the same tag as that activity.
     */
    public static final String LOG_TAG = ConnectServerMainActivity.class.getSimpleName();

    /**
     * Remote interface of the bound service: null until onServiceConnected and set back to null by
     * unbindService, so callers check it before each remote call.
     */
    private IBackgroundService mService;

    /**
     * Component returned by startService in bindAndStartService; stopService uses it to address
     * the same service.
     */
    private ComponentName mServiceComponent;

    /**
     * Caches the last status read from the service, together with the bound flag. updateStatusInfo
     * refreshes the cache and then reads isServerStopped and isServerInitialized from it, so those
     * two reflect only the most recent getServerStatus call.
     */
    class BackgroundServiceStatus {

        /**
         * True only between a successful bindService and the next unbindService; it keeps the
         * fragment from binding or unbinding twice.
         */
        private boolean mIsBound = false;

        private int mServerStatus = DEFAULT_SERVER_STATUS;

        /**
         * When set while the server runs, updateStatusInfo shows the toggle as on but disabled.
         */
        private boolean mIsUsbAutostartMode;

        private static final int DEFAULT_SERVER_STATUS = ServerController.SERVER_STATE_UNINITIALIZED;

        private boolean isServerStopped() {
            return ServerController.isStopped(mServerStatus);
        }

        private boolean isServerInitialized() {
            return ServerController.isInitialized(mServerStatus);
        }

        /**
         * Asks the service directly instead of using the cache, and reads the fragment's bound
         * flag. It returns false when not bound, when service is null, or when the remote call
         * throws, so a failed read counts as not running.
         */
        private boolean isServerRunning(IBackgroundService service) {
            boolean isServerRunning = false;
            if (mServiceStatus.mIsBound && service != null) {
                try {
                    int serverStatus = service.getRestServerStatus();
                    boolean isServerStopped = ServerController.isStopped(serverStatus);
                    isServerRunning = (!isServerStopped) ? true : false;
                } catch (RemoteException e) {
                    Log.w(LOG_TAG, "Failed to read server status to detect if it is running.");
                }
            }
            return isServerRunning;
        }

        /**
         * Reads the status and the USB autostart flag from the service and stores both in the
         * cache. With a null service or a RemoteException, both fall back to the defaults
         * (uninitialized, not autostart), which updateStatusInfo shows as the uninitialized status
         * text.
         */
        private int getServerStatus(IBackgroundService service) {
            int serverStatus = DEFAULT_SERVER_STATUS;
            boolean isUsbAutostartMode = false;
            if (service != null) {
                try {
                    serverStatus = service.getRestServerStatus();
                    isUsbAutostartMode = service.isUsbAutostartMode();
                } catch (RemoteException e) {
                    Log.w(LOG_TAG, "Failed to read server status.");
                    Log.e(LOG_TAG, String.valueOf(e.getMessage()));
                }
            }
            // Both fields are written even on failure, so a status from an earlier call does not
            // outlive a lost connection.
            mServerStatus = serverStatus;
            mIsUsbAutostartMode = isUsbAutostartMode;
            return serverStatus;
        }

    }

    private BackgroundServiceStatus mServiceStatus = new BackgroundServiceStatus();

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                Log.i(LOG_TAG, "Service connected.");
                onConnectedService(service);
                updateStatusInfo();
            } catch (RemoteException e) {
                Log.e(LOG_TAG, e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                Log.i(LOG_TAG, "Service disconnected.");
                // Clearing the bound flag and mService here lets the next bindAndStartService bind
                // again instead of stopping at "already bound".
                if (mServiceStatus.mIsBound == true && mService != null) {
                    unbindService();
                }
            } catch (RemoteException e) {
                Log.e(LOG_TAG, e.toString());
            }
            Activity activity = getActivity();
            if (activity != null) {
                // The refresh is posted to the activity's UI thread, and it is skipped when the
                // fragment is detached because there is no activity to post to.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatusInfo();
                    }
                });
            }
        }
    };

    /**
     * Only logs Wi-Fi radio and network changes; it does not touch the server or the UI.
     */
    private BroadcastReceiver mWiFiBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Reads the current state from WifiManager rather than from the intent extra. The
                // enabling and disabling states are not logged.
                int wifiState = mWifiManager.getWifiState();
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    Log.i(LOG_TAG, "WiFi enabled.");
                } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    Log.i(LOG_TAG, "WiFi disabled.");
                } else if (wifiState == WifiManager.WIFI_STATE_UNKNOWN) {
                    Log.i(LOG_TAG, "WiFi not available.");
                }
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                try {
                    // An extra of another type is caught as ClassCastException and logged.
                    NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get(WifiManager.EXTRA_NETWORK_INFO);
                    boolean connected = networkInfo.isConnected();
                    if (connected) {
                        Log.i(LOG_TAG, "WiFi network is connected.");
                    } else {
                        Log.i(LOG_TAG, "WiFi network is not connected.");
                    }
                } catch (ClassCastException ecc) {
                    Log.e(LOG_TAG, ecc.getMessage());
                }
            }
        }
    };

    /**
     * Reacts to the service's own broadcasts. Every action except SERVER_FAILED only refreshes the
     * status display, and the action strings must match exactly those added to the filter in
     * onResume.
     */
    private BroadcastReceiver mConnectServiceBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Log.v(LOG_TAG, action + " received.");
                if (action.equals("com.obtazo.android.neroconnect.ACTION_INITIALZE_FAILED")) {
                    updateStatusInfo();
                } else
                    if (action.equals("com.obtazo.android.neroconnect.ACTION_SERVICE_STARTED")) {
                        updateStatusInfo();
                    } else
                        if (action.equals("com.obtazo.android.neroconnect.ACTION_SERVICE_STOPPED")) {
                            updateStatusInfo();
                        } else
                            if (action.equals("com.obtazo.android.neroconnect.ACTION_SERVER_STATE_CHANGED")) {
                                updateStatusInfo();
                            } else
                                if (action.equals("com.obtazo.android.neroconnect.ACTION_SERVER_RESTART")) {
                                    updateStatusInfo();
                                } else
                                    if (action.equals("com.obtazo.android.neroconnect.ACTION_SERVER_FAILED")) {
                                        // The dialog is posted through the activity to the UI
                                        // thread, and it is dropped if the fragment has detached.
                                        Activity activity = ConnectServerMainFragment.this.getActivity();
                                        if (activity != null) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showDialogConnectionError();
                                                }
                                            });
                                        }
                                    } else
                                        if (action.equals("com.obtazo.android.neroconnect.ACTION_SERVER_TIMEOUT")) {
                                            updateStatusInfo();
                                        } else
                                            if (action
                                                    .equals("com.obtazo.android.neroconnect.ACTION_SERVER_INACTIVE")) {
                                                updateStatusInfo();
                                            }
            }
        }
    };

    private WifiManager mWifiManager;

    /**
     * Screen-dim wake lock created in onActivityCreated. It is held only while the server runs and
     * the full-wakelock preference is on.
     */
    private PowerManager.WakeLock mWakeLock;

    private PowerManager mPowerManager;

    private TextView mViewTextInstructions = null;

    private ToggleButton mToggleButton;

    private TextView mToggleOn;

    private TextView mToggleOff;

    /**
     * Bit mask of enabled interfaces, rebuilt by updateInterfaceConfig just before each start from
     * the toggle.
     */
    private int mInterfaceMask;

    private TextView mStatusText;

    private static final int MENU_PREFERENCES = 1;

    private static final int MENU_RECONNECT_WIFI = 2;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Without this call, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.connect_main, container, false);
        if (view != null) {

            mStatusText = (TextView) view.findViewById(R.id.status);
            mToggleButton = (ToggleButton) view.findViewById(R.id.btn_toggle);
            // Disables the toggle while a start or stop request is pending; updateStatusInfo
            // enables it again when it redraws. The listener also fires when updateStatusInfo
            // changes the checked state in code, but startServer and stopServer each check first
            // whether the server is running, so a change that matches a running or stopped server
            // sends no request.
            mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mToggleButton.setEnabled(false);
                    if (isChecked) {
                        updateInterfaceConfig();
                        // If the service is not yet bound, startServer only binds and starts the
                        // service and does not start the server.
                        startServer(mInterfaceMask);
                    } else {
                        stopServer();
                    }
                }
            });
            mToggleOn = (TextView) view.findViewById(R.id.toggle_on);
            mToggleOff = (TextView) view.findViewById(R.id.toggle_off);

            mViewTextInstructions = (TextView) view.findViewById(R.id.instructions2);

        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = getActivity();
        LogHelper.logVersion(this.getActivity().getApplication(), LOG_TAG);
        String sAccountInfo = AuthenticatorService.getLocalAuthenticatorInfoString(context);
        if (sAccountInfo != null) {
            Log.v(LOG_TAG, sAccountInfo);
        }

        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (mViewTextInstructions != null) {
            // Update the instructions to use the PC dl link defined in the
            // manifest.
            String pcDownloadLink = null;
            try {
                ApplicationInfo ai =
                        context.getPackageManager()
                                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                pcDownloadLink =
                        ai.metaData.getString("com.obtazo.android.sync.pc_app_download_link");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Falls back to a built-in link when the manifest entry is missing or empty.
            if (TextUtils.isEmpty(pcDownloadLink)) {
                pcDownloadLink = "http://www.vendor.example/mobilesync";
            }
            // MessageFormat inserts the link twice, as href and as visible text. The result fills
            // the placeholder of connect_instructions2, and Html.fromHtml turns the whole string
            // into a styled anchor.
            pcDownloadLink = MessageFormat.format("<div><a href=\"{0}\">{0}</a></div>", pcDownloadLink);

            mViewTextInstructions.setText(Html.fromHtml(getString(R.string.connect_instructions2,
                    pcDownloadLink)));
        }
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A screen-dim lock keeps the screen on, dimmed, while it is held; only acquireWakeLock
        // takes it.
        int mode = PowerManager.SCREEN_DIM_WAKE_LOCK;
        String activityClassName = context.getPackageName() + ".Activity";
        mWakeLock = mPowerManager.newWakeLock(mode, activityClassName);

        // Drawn once before binding. With mService still null this shows the uninitialized state,
        // and the connection callback redraws it later.
        updateStatusInfo();
        bindAndStartService();

    }

    @Override
    public void onStart() {
        super.onStart();

        // bindService returns early while already bound, so repeated calls across lifecycle steps
        // do not bind twice.
        bindAndStartService();
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getActivity();

        // Needed here because onPause unbinds, so returning from pause must bind again.
        bindAndStartService();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(mWiFiBroadcastReceiver, intentFilter);

        IntentFilter connectServiceFilter = new IntentFilter();
        connectServiceFilter
                .addAction("com.obtazo.android.neroconnect.ACTION_INITIALZE_FAILED");
        connectServiceFilter
                .addAction("com.obtazo.android.neroconnect.ACTION_SERVER_STATE_CHANGED");
        connectServiceFilter
                .addAction("com.obtazo.android.neroconnect.ACTION_SERVER_INACTIVE");
        connectServiceFilter
                .addAction("com.obtazo.android.neroconnect.ACTION_SERVICE_STARTED");
        connectServiceFilter
                .addAction("com.obtazo.android.neroconnect.ACTION_SERVICE_STOPPED");
        connectServiceFilter
                .addAction("com.obtazo.android.neroconnect.ACTION_SERVER_RESTART");
        connectServiceFilter
                .addAction("com.obtazo.android.neroconnect.ACTION_SERVER_FAILED");
        connectServiceFilter
                .addAction("com.obtazo.android.neroconnect.ACTION_SERVER_TIMEOUT");
        // A broadcast that carries a category reaches this receiver only if that category is this
        // package name, the same category the start intent uses.
        connectServiceFilter.addCategory(context.getApplicationContext().getPackageName());
        context.registerReceiver(mConnectServiceBroadcastReceiver, connectServiceFilter);

        updateStatusInfo();
    }

    public void onConnectedService(IBinder service) throws RemoteException {
        // Wraps the raw binder in the AIDL proxy; from here mService stays non-null until
        // unbindService.
        mService = IBackgroundService.Stub.asInterface(service);
        updateStatusInfo();
    }

    @Override
    public void onPause() {
        super.onPause();

        Context context = getActivity();

        // Both receivers are registered in onResume, so unregistering them here keeps the calls
        // paired. Unregistering a receiver that is not registered throws IllegalArgumentException.
        context.unregisterReceiver(mWiFiBroadcastReceiver);
        context.unregisterReceiver(mConnectServiceBroadcastReceiver);

        // Runs before unbinding, while mService is still set, so it reads the service's current
        // status.
        updateStatusInfo();

        try {
            // Unbinding clears mService, so later status reads fall back to the uninitialized
            // default until the service connects again.
            unbindService();
        } catch (RemoteException e) {
            Log.e(LOG_TAG, e.toString());
        }

        // The lock is released whatever the server's state, so the screen is not kept on while the
        // fragment is paused.
        releaseWakeLock();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        // Only the preferences item is added to the menu.
        menu.add(0, MENU_PREFERENCES, 0, R.string.menu_preferences).setIcon(
                android.R.drawable.ic_menu_preferences);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case MENU_PREFERENCES:
                Intent preferenceIntent = new Intent(getActivity(), PreferencesActivity.class);
                startActivity(preferenceIntent);
                break;
            case MENU_RECONNECT_WIFI:
                if (mServiceStatus.isServerRunning(mService)) {
                    try {
                        mService.reconnectWiFi();
                    } catch (RemoteException e) {
                        Log.e(LOG_TAG, e.toString());
                    }
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    /**
     * Binds first and sends the start intent only when binding succeeded or was already in place,
     * so each call while bound sends another start request. Starting the service keeps it alive
     * after unbinding, which BIND_AUTO_CREATE alone would not do. It locks on the fragment, the
     * same lock that startServer, stopServer and stopService use.
     */
    private void bindAndStartService() {
        synchronized (this) {
            if (bindService()) {
                Log.i(LOG_TAG, "Starting up service...");
                Context context = getActivity();
                if (context != null) {
                    Intent intent = new Intent("com.obtazo.android.neroconnect.ACTION_START_SERVICE");
                    // An intent carrying a category only resolves to components whose filter lists
                    // it, so the service must declare this package name. The package makes it
                    // explicit, as services require.
                    intent.addCategory(context.getApplicationContext().getPackageName());
                    intent.setPackage(context.getPackageName());
                    mServiceComponent = context.startService(intent);
                }
            }
        }
    }

    private void stopService() {
        synchronized (this) {
            Log.i(LOG_TAG, "Stopping the service...");
            // Stops the exact component that startService returned.
            this.getActivity().stopService(new Intent().setComponent(mServiceComponent));
        }
    }

    /**
     * initialConfiguration is the interface bit mask, and nothing happens if the server already
     * runs. Without a binder it only binds and starts the service. Otherwise it asks whether
     * hardware for the mask is available, and either starts the server or shows the no-interface
     * dialog and redraws, which turns the toggle back off.
     */
    public void startServer(int initialConfiguration) {
        synchronized (this) {
            if (mServiceStatus.isServerRunning(mService) == false) {
                Log.i(LOG_TAG, "Starting up REST server...");
                try {
                    if (mService == null) {
                        bindAndStartService();
                    } else
                        if (mService.hasAvailableHardware(initialConfiguration)) {
                            mService.startRestServer(initialConfiguration);
                        } else {
                            showDialogNoInterface();
                            updateStatusInfo();
                        }
                } catch (RemoteException e) {
                    Log.e(LOG_TAG, String.valueOf(e.getMessage()));
                }
            }
        }
    }

    /**
     * Sends the stop request only when the service reports the server as running; the toggle
     * catches up at a later status refresh.
     */
    public void stopServer() {
        synchronized (this) {
            if (mServiceStatus.isServerRunning(mService)) {
                Log.i(LOG_TAG, "Stopping the REST server...");
                try {
                    mService.stopRestServer();
                } catch (RemoteException e) {
                    Log.e(LOG_TAG, String.valueOf(e.getMessage()));
                }
            }
        }
    }

    /**
     * Returns the bound flag, and returns true at once when already bound. A true result only
     * means the binding was requested: mService stays null until onServiceConnected. With no
     * attached activity it returns false.
     */
    public boolean bindService() {
        if (mServiceStatus.mIsBound == false) {
            Log.i(LOG_TAG, "Binding service.");
            Context context = getActivity();
            if (context != null) {
                Intent intent = new Intent("com.obtazo.android.neroconnect.ACTION_START_SERVICE");
                intent.addCategory(context.getApplicationContext().getPackageName());
                intent.setPackage(context.getPackageName());
                // Uses the same action, category and package as the start intent in
                // bindAndStartService, so both reach the same service.
                mServiceStatus.mIsBound = context.bindService(intent, mConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            Log.i(LOG_TAG, "Service already bound.");
        }
        return mServiceStatus.mIsBound;
    }

    public void unbindService() throws RemoteException {
        if (mServiceStatus.mIsBound == true) {
            Log.i(LOG_TAG, "Unbinding service.");
            Context context = getActivity();
            if (context != null) {
                context.unbindService(mConnection);
            }
            // The flag and mService are cleared even when there is no activity to unbind through.
            mServiceStatus.mIsBound = false;
            // the service is detached from this client, no need to inform it.
            mService = null;
        } else {
            Log.i(LOG_TAG, "Service already unbound.");
        }
    }

    private void showStatusMessage(int stringResId) {
        mStatusText.setText(stringResId);
    }

    /**
     * Central redraw. It refreshes the cached status from the service, picks the status text, and
     * then sets the toggle and the wake lock from the cached state. A status code not listed
     * leaves the previous text in place. It writes to views directly, so it must not run before
     * onCreateView has set them.
     */
    public void updateStatusInfo() {
        int serverStatus = mServiceStatus.getServerStatus(mService);
        switch (serverStatus) {
            case ServerController.SERVER_STATE_UNINITIALIZED:
                showStatusMessage(R.string.connect_status_unitialized);
                break;
            case ServerController.SERVER_STATE_INITIALIZING:
                showStatusMessage(R.string.connect_status_initializing);
                break;
            case ServerController.SERVER_STATE_STOP:
                showStatusMessage(R.string.connect_status_stop);
                break;
            case ServerController.SERVER_STATE_SHUTTING_DOWN:
                showStatusMessage(R.string.connect_status_shutting_down);
                break;
            case ServerController.SERVER_STATE_WAIT_FOR_NETWORK:
                showStatusMessage(R.string.connect_status_wait_for_network);
                break;
            case ServerController.SERVER_STATE_WAIT_FOR_CONNECTION:
                showStatusMessage(R.string.connect_status_wait_for_connection);
                break;
            case ServerController.SERVER_STATE_CONNECTED:
                showStatusMessage(R.string.connect_status_connected);
                break;
            case ServerController.SERVER_STATE_NETWORK_LOST:
                showStatusMessage(R.string.connect_status_network_lost);
                break;
            default:
                break;
        }

        // Both labels are reset to the neutral color first; each branch below then highlights only
        // the label that matches the state.
        mToggleOn.setTextColor(getResources().getColor(R.color.connect_toggle_on_off));
        mToggleOff.setTextColor(getResources().getColor(R.color.connect_toggle_on_off));

        // There are three outcomes. Not initialized gives a toggle that is off and disabled.
        // Stopped gives a toggle that is off and enabled, with the off label highlighted.
        // Otherwise the toggle is on, disabled in USB autostart mode, with the on label
        // highlighted and the wake lock set by preference.
        if (mServiceStatus.isServerInitialized() == false) {
            Log.e(LOG_TAG, "server not initialized");
            mToggleButton.setEnabled(false);
            mToggleButton.setChecked(false);
            releaseWakeLock();
        } else {
            if (mServiceStatus.isServerStopped()) {
                Log.e(LOG_TAG, "server stopped");
                // setChecked comes before setEnabled(true) because a change of checked state runs
                // the toggle listener, which disables the button. In the other order the button
                // would stay disabled.
                mToggleButton.setChecked(false);
                mToggleButton.setEnabled(true);
                mToggleOff.setTextColor(getResources().getColor(R.color.connect_toggle_off));
                releaseWakeLock();
            } else {
                if (mServiceStatus.mIsUsbAutostartMode) {
                    Log.i(LOG_TAG, "server in USB auto start mode");
                    // Disabled so the user cannot stop from here a server running in USB autostart
                    // mode.
                    mToggleButton.setEnabled(false);
                    mToggleButton.setChecked(true);
                } else {
                    Log.i(LOG_TAG, "server in normal start mode");
                    mToggleButton.setChecked(true);
                    mToggleButton.setEnabled(true);
                }
                mToggleOn.setTextColor(getResources().getColor(R.color.connect_toggle_on));
                acquireWakeLock();
            }
        }
    }

    /**
     * isHeld is checked first because releasing a lock that is not held throws. Wake locks are
     * reference counted by default, so a single release may leave the lock held, which the second
     * check logs.
     */
    private void releaseWakeLock() {
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
            if (mWakeLock.isHeld()) {
                Log.w(LOG_TAG, "Failed to release lock.");
            }
        }
    }

    /**
     * Holds the lock only when the full-wakelock preference is on, and the isHeld check keeps
     * repeated calls from adding references. Turning the preference off takes effect at the next
     * status refresh, which releases the lock.
     */
    private void acquireWakeLock() {
        Context context = getActivity();
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        boolean isFullWakeLock = preferences.getBoolean(
                getString(R.string.libneroconnect_pref_full_wakelock_key), false);
        if (isFullWakeLock) {
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        } else {
            releaseWakeLock();
        }
    }

    private void updateInterfaceConfig() {
        // Reset first so bits from an earlier call do not carry over.
        mInterfaceMask = 0;
        Context context = getActivity();
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Every preference defaults to off. While USB autostart is enabled, the USB bit is left
        // out even if the USB interface is enabled. For example, Wi-Fi and Bluetooth on gives
        // SERVICE_INTERFACE_WIFI + SERVICE_INTERFACE_BLUETOOTH; each constant is added at most
        // once.
        boolean isAutostartUSBEnable = preferences.getBoolean(
                getString(R.string.libneroconnect_pref_autoconnectUsb_key), false);
        // Each enabled interface adds its bit to the mask
        if (isAutostartUSBEnable == false) {
            boolean isUsbEnabled =
                    preferences.getBoolean(
                            getString(R.string.libneroconnect_pref_enableInterfaceUSB_key), false);
            if (isUsbEnabled) {
                mInterfaceMask += AbstractBackgroundService.SERVICE_INTERFACE_USB;
            }
        }
        boolean isWiFiEnabled =
                preferences.getBoolean(getString(R.string.libneroconnect_pref_enableInterfaceWiFi_key),
                        false);
        if (isWiFiEnabled) {
            mInterfaceMask += AbstractBackgroundService.SERVICE_INTERFACE_WIFI;
        }
        boolean isBloothoothEnabled =
                preferences.getBoolean(getString(R.string.libneroconnect_pref_enableInterfaceBT_key),
                        false);
        if (isBloothoothEnabled) {
            mInterfaceMask += AbstractBackgroundService.SERVICE_INTERFACE_BLUETOOTH;
        }
        boolean isNConnectEnabled =
                preferences.getBoolean(
                        getString(R.string.libneroconnect_pref_enableInterfaceNConnect_key), false);
        if (isNConnectEnabled) {
            mInterfaceMask += AbstractBackgroundService.SERVICE_INTERFACE_NEROCONNECT;
        }
        boolean isUsbAccessoryEnabled =
                preferences.getBoolean(
                        getString(R.string.libneroconnect_pref_enableInterfaceUSBAccessory_key), false);
        if (isUsbAccessoryEnabled) {
            mInterfaceMask += AbstractBackgroundService.SERVICE_INTERFACE_USBACCESSORY;
        }
    }

    /**
     * Asks the service for its last failure code and maps it to a reason text. With no binder or a
     * failed call the code stays 0, and any code other than the two listed gives the unknown-error
     * text.
     */
    private void showDialogConnectionError() {
        String title = getString(R.string.connect_startup_failed_title);
        String message = getString(R.string.connect_startup_failed_msg);
        String errorCodeReason = "";
        int errorCode = 0;
        if (mService != null) {
            try {
                errorCode = mService.getLastServerFailureCode();
            } catch (RemoteException e) {
                Log.e(LOG_TAG, String.valueOf(e.getMessage()));
            }
        }
        switch (errorCode) {
            case AbstractBackgroundService.ERROR_PORT_IN_USE:
                errorCodeReason = getString(R.string.connect_error_port_in_use);
                break;
            case AbstractBackgroundService.ERROR_BIND_FAILED:
                errorCodeReason = getString(R.string.connect_error_bind_failed);
                break;
            default:
                errorCodeReason = getString(R.string.connect_error_unknown);
                break;
        }
        // The message resource is a format string whose placeholder takes the reason; the result
        // is parsed as HTML before it is shown.
        message = String.format(message, errorCodeReason);
        CharSequence msgHtml = Html.fromHtml(message);
        AlertDialogFragment fragment =
                AlertDialogFragment.newInstance(AlertDialogFragment.DIALOG_ID_OK, null,
                        title, msgHtml);
        fragment.show(getFragmentManager());
    }

    /**
     * Shown by startServer when the service reports no available hardware for the requested mask.
     */
    private void showDialogNoInterface() {
        String title = getString(R.string.connect_no_interface_title);
        String message = getString(R.string.connect_no_interface_msg);
        AlertDialogFragment fragment =
                AlertDialogFragment.newInstance(AlertDialogFragment.DIALOG_ID_OK, null,
                        title, message);
        fragment.show(getFragmentManager());
    }

}
