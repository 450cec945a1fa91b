/*
 * Runs when launched for a USB accessory: it shows a debug toast, starts the BackgroundService,
 * rebroadcasts the attach with the permission-granted extra, then closes itself.
 */
package com.obtazo.android.sync;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class USBADetectActivity extends Activity 
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "USBADetectActivity.onCreate: usb_accessory_attached", Toast.LENGTH_LONG).show();
        
        final Intent intent = getIntent();
        final String action = intent.getAction();
        try
        {
            // Other actions do nothing; the permission flag defaults to false when the launching
            // intent lacks it.
            if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action))
            {
                SyncUtils.startService(this);
    
                final Intent neroIntent = new Intent("com.obtazo.android.sync.USB_ACCESSORY_ATTACHED");
                neroIntent.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED
                                        ,intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
                sendBroadcast(neroIntent);
            }
        }
        catch (Exception any)
        {
            Log.e(USBADetectActivity.class.getName(), any.toString());
        }
        
        // Finish runs in every case, including after an exception, so the activity never stays on
        // screen.
        finish();
    }
}
