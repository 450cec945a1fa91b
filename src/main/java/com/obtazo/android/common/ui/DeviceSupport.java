/*
 * Lets an implementer report whether the current Android device is supported.
 */
package com.obtazo.android.common.ui;

public interface DeviceSupport {
    public boolean isSupportedAndroidDevice();
}
