// Stands for the phone's SMS system service ("isms"), which Robolectric lacks: SmsManager asks it for
// the SMS subscription and IMS support before it divides a message. It answers as a GSM phone
// without IMS: subscription 0, no IMS. Every other call gets its type's default.
package com.obtazo.android.stubs;

import android.os.Binder;
import android.os.IBinder;

import com.android.internal.telephony.ISms;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

public final class SmsService {

    static void register() {
        ShadowServiceManager.addBinderService("isms", ISms.class,
                ReflectionHelpers.createDelegatingProxy(ISms.class, new SmsService()));
    }

    private final Binder mBinder = new Binder();

    /** TelephonyManager keeps the service only once it could watch its binder. */
    public IBinder asBinder() {
        return mBinder;
    }

    public int getPreferredSmsSubscription() {
        return 0;
    }
}
