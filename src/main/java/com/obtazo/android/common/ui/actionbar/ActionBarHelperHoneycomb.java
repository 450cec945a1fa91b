/*
 * Action-bar helper for Honeycomb and later. onPostCreate applies the title and icon resource
 * flags to the platform ActionBar. onPreparePanel keeps the options menu and replays the stored
 * progress state. setInProgress first runs the base popup logic, then turns a spinner on the
 * refresh item and any actionbar_progress view on or off.
 */
package com.obtazo.android.common.ui.actionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.obtazo.android.common.ui.R;

public class ActionBarHelperHoneycomb extends ActionBarHelper {
	
	private Menu mOptionsMenu;
	
	private View mRefreshIndeterminateProgressView = null;
	
	protected ActionBarHelperHoneycomb(Activity activity) {
		super(activity);
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		
		ActionBar actionbar = mActivity.getActionBar();
		
		if (actionbar != null) {
			actionbar.setDisplayShowTitleEnabled(showTitle());
			actionbar.setDisplayShowHomeEnabled(showIcon());
		}
	}
	
	@Override
	public void onPreparePanel(Menu menu) {
		
		mOptionsMenu = menu;
		// Re-applies the stored flag, so a menu rebuilt by the system shows progress that was
		// started earlier.
		setInProgress(mShowProgress);
	}
	
	@Override
	public void setInProgress(boolean isInProgress) {
		super.setInProgress(isInProgress);
		
		// Until onPreparePanel has run there is no menu, so only the base popup handling takes
		// effect.
		if (mOptionsMenu == null) {
			return;
		}
		
		final MenuItem refreshItem = mOptionsMenu.findItem(R.id.refresh);
		if (refreshItem != null) {
			if (isInProgress) {
				// The spinner view is inflated once and reused on later toggles.
				if (mRefreshIndeterminateProgressView == null) {
					LayoutInflater inflater = (LayoutInflater) getActionBarThemedContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					mRefreshIndeterminateProgressView = inflater.inflate(R.layout.actionbar_progress, null);
				}
				
				refreshItem.setActionView(mRefreshIndeterminateProgressView);
			} else {
				refreshItem.setActionView(null);
			}
		} else {
			// When the menu has no refresh item, hide cancels the delayed popup the base class has
			// just scheduled.
			hideProgressPopup();
		}
		
		// Set visibility of progress in title bar
		View viewProgress = mActivity.findViewById(R.id.actionbar_progress);
		if (viewProgress != null) {
			viewProgress.setVisibility(isInProgress ? View.VISIBLE : View.GONE);
		}
	}
	
	protected Context getActionBarThemedContext() {
		return mActivity;
	}
	
}
