/*
 * Pairs an interface state with the address used for connecting. It serves both as a single
 * controller's report and as the summary Master builds from several reports.
 */
package com.obtazo.android.neroconnect.backgroundservice.interfacecontroller;

import java.net.InetAddress;

public class InterfaceStatus {

    /**
     * Ordered so Master.getStatus can keep the highest value across interfaces.
     */
    public static final int STATE_UNKNOWN		= 0;
    public static final int STATE_UNAVAILABLE	= 1;
    public static final int STATE_DEACTIVATING	= 2;
    public static final int STATE_ACTIVATING	= 3;
    public static final int STATE_AVAILABLE		= 4;

    /**
     * Detected interface state.
     */
    public int mState;

    /**
     * Address for connecting.
     */
    public InetAddress mAddress;

    public InterfaceStatus(){

    }
    public InterfaceStatus(InterfaceStatus status) {
        mState = status.mState;
        mAddress = status.mAddress;
    }

    public InterfaceStatus(int state, InetAddress address) {
        mState = state;
        mAddress = address;
    }

    /**
     * Returns a new instance on each call, so Master can change its fields without affecting other
     * callers.
     */
    static InterfaceStatus getDefaultStatus(){
        return new InterfaceStatus(STATE_UNKNOWN, null);
    }
}
