/*
 * Base for action-bar helpers picked by platform level: createInstance returns the Honeycomb
 * subclass at API 11 and above, otherwise the Froyo one. The lifecycle hooks are empty defaults
 * for subclasses. The shared part is setInProgress, which records the flag and shows or hides a
 * RefreshPopup created on first use.
 */
package com.obtazo.android.common.ui.actionbar;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.obtazo.android.common.ui.R;

public abstract class ActionBarHelper {
	
	protected boolean mShowProgress = false;
	
	protected Activity mActivity;
	
	protected RefreshPopup mPopup = null;
	
	protected static final int HONEYCOMB = 11;
	
	protected ActionBarHelper(Activity activity) {
		mActivity = activity;
	}
	
	public static ActionBarHelper createInstance(Activity activity) {
		
		if (Build.VERSION.SDK_INT >= HONEYCOMB) {
			return new ActionBarHelperHoneycomb(activity);
		} else {
			return new ActionBarHelperFroyo(activity);
		}
	}
	
	public void onCreate(boolean isTitleChanged) {}
	
	public void onPostCreate(Bundle savedInstanceState) {}
	
	public void onCreatePanel(Menu menu) {}
	
	public void onPreparePanel(Menu menu) {}
	
	public void triggerMenuUpdate() {}
	
	public void onTitleChanged(CharSequence title, int color) {}
	
	public void setInProgress(boolean isInProgress) {
		mShowProgress = isInProgress;
		if (mShowProgress) {
			showProgressPopup();
		} else {
			hideProgressPopup();
		}
	}
	
	protected void showProgressPopup() {
		if (mPopup == null) {
			mPopup = new RefreshPopup(mActivity);
		}
		// The popup appears only if progress is still on after 2500 ms, and it hides itself 5000
		// ms after showing.
		mPopup.showDelayed(2500, 5000);
	}
	
	protected void hideProgressPopup() {
		if (mPopup != null) {
			mPopup.hide();
		}
	}
	
	public MenuInflater getMenuInflater(MenuInflater superMenuInflater) {
		return superMenuInflater;
	}
	
	/**
	 * Both flags come from string resources. Boolean.parseBoolean gives false for any value other
	 * than "true" (case-insensitive).
	 */
	protected boolean showIcon() {
		return Boolean.parseBoolean(mActivity.getString(R.string.titlebar_show_icon));
	}
	
	protected boolean showTitle() {
		return Boolean.parseBoolean(mActivity.getString(R.string.titlebar_show_title));
	}
}
