/*
 * Shows an informational layout rather than a credential form. Pressing OK starts this package's
 * BackgroundService and closes the screen. The static startService helper derives the service's
 * component name from any Context's package, so other code can start the same service.
 */
package com.obtazo.android.neroconnect.accounts;

import android.accounts.AccountAuthenticatorActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.obtazo.android.neroconnect.R;

/**
 * Activity to display the UI for adding an account to the AccountManager.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {
    private final static String LOG_TAG = AuthenticatorActivity.class.getSimpleName();
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.add_account_error_info);
        Button btn = (Button)findViewById(R.id.OKButton);
        btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Starts the service while the activity is still alive and only then finishes, so
                // the activity's Context is still usable for the call.
                startService(AuthenticatorActivity.this);
                finish(); 
            }
        });
    }



    public static void startService(final Context context) {
        ComponentName comp = null;
        try {
            String packageName = context.getPackageName();
            // For a package "a.b" the target component is "a.b.BackgroundService" inside package
            // "a.b".
            String className = context.getPackageName() + ".BackgroundService";
            Log.i(LOG_TAG, "Starting background service now... ");

            comp = new ComponentName(packageName, className);
            Log.i(LOG_TAG, "component name: " + (comp==null?null:comp.toString()));

            // Context.startService returns the started component, or null when no service matches,
            // and that result decides which message is logged.
            comp = context.startService(new Intent().setComponent(comp));
            if (comp != null) {
                Log.i(LOG_TAG, "Service started.");
            }
            else {
                Log.w(LOG_TAG, "Service not found.");
            }
        }
        catch(java.lang.SecurityException e) {
            // Only SecurityException is caught; it is logged and the caller continues. Any other
            // exception reaches the caller.
            Log.w(LOG_TAG, "Security exception while starting service: " + e.getMessage());
        }
    }
}
