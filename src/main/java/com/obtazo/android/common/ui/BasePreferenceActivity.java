package com.obtazo.android.common.ui;

import android.preference.PreferenceActivity;

/**
 * Base of the apps' settings screens.
 */
public class BasePreferenceActivity extends PreferenceActivity {
}
