package com.obtazo.android.common.ui.actionbar;

import android.app.Activity;

/**
 * Helper below Honeycomb, where the platform has no ActionBar: the base class's defaults apply.
 */
public class ActionBarHelperFroyo extends ActionBarHelper {

	protected ActionBarHelperFroyo(Activity activity) {
		super(activity);
	}
}
