package com.obtazo.android.neroconnect;

import android.os.Build;

public final class Globals {
	public static final int SDK_VERSION = Build.VERSION.SDK_INT;
}
