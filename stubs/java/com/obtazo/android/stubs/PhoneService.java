// Stands for the phone's telephony system service ("phone"), which Robolectric answers with nulls:
// it reports the neighbouring cells the radio sees (none unless a test sets some). Every other call
// gets its type's default, as before.
package com.obtazo.android.stubs;

import android.os.Binder;
import android.os.IBinder;
import android.telephony.NeighboringCellInfo;

import com.android.internal.telephony.ITelephony;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public final class PhoneService {

    /** The cells the radio sees. */
    public static final List<NeighboringCellInfo> NEIGHBORING_CELLS = new ArrayList<>();

    private final Binder mBinder = new Binder();

    static void register() {
        NEIGHBORING_CELLS.clear();
        ShadowServiceManager.addBinderService("phone", ITelephony.class,
                ReflectionHelpers.createDelegatingProxy(ITelephony.class, new PhoneService()));
    }

    public IBinder asBinder() {
        return mBinder;
    }

    public List<NeighboringCellInfo> getNeighboringCellInfo(String callingPackage, String callingFeatureId) {
        return new ArrayList<>(NEIGHBORING_CELLS);
    }
}
