package com.obtazo.android.sync.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.MenuFragmentActivity;

import com.obtazo.android.common.ui.Eula;
import com.obtazo.android.common.update.UpdaterService;
import com.obtazo.android.sync.R;

/**
 * First screen of the sync app: shows the EULA, and once it is accepted starts the automatic update
 * check and hosts {@link ConnectServerMainFragment}. It answers the launcher and the notification's
 * CONNECT_SERVER intent.
 */
public class ConnectServerMainActivity extends MenuFragmentActivity implements Eula.OnEulaResultListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_activity);

        if (Eula.show(this)) {
            onEulaAgreed();
        }
    }

    public void onEulaAgreed() {
        // the automatic update check: UpdaterService keeps to its setting and weekly interval
        startService(new Intent(UpdaterService.ACTION_CHECK_UPDATES, null, this, UpdaterService.class));
        if (getSupportFragmentManager().findFragmentById(R.id.connect_fragment) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.connect_fragment, new ConnectServerMainFragment()).commit();
        }
    }

    public void onEulaDeclined() {
    }
}
