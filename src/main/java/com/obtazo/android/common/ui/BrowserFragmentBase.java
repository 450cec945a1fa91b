/*
 * Abstract base for browser fragments that keeps the current browse URI and controls whether an
 * options menu is shown. The URI comes from saved state when a subclass supplies a save-state key,
 * otherwise from the arguments, and each real change calls the subclass hook onBrowseUriUpdated.
 * The options menu is shown only when the subclass asks for one through hasOptionsMenu and the
 * arguments do not disable it. Menu visibility follows resume and pause, and the host activity is
 * expected to implement SelectionListener.
 */
package com.obtazo.android.common.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.android.common.MediaLibraryContract;

public abstract class BrowserFragmentBase extends Fragment {

	public interface SelectionListener {
		void onItemSelected(Uri uriBrowse, int position);
		void onItemSelected(Uri uriBrowse, long id, int position);
    }
	
	/**
	 * Package name used as a prefix for argument and state keys.
	 */
	protected static final String _PACKAGE = BrowserFragmentBase.class.getPackage().getName();

	public static final String ARG_DISABLE_OPTIONS = _PACKAGE + ".arg.DISABLE_OPTIONS";

	protected static final String STATE_BROWSE_URI = _PACKAGE + ".state.BROWSE_URI";
	

	protected boolean mDisableOptions = false;
	
	private Uri mUriBrowse = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// For example, hasOptionsMenu() true with DISABLE_OPTIONS true gives false; with the flag
		// false or absent, true is kept.
		boolean showOptionsMenu = hasOptionsMenu();
		
		if (getArguments()!= null) {
			mDisableOptions = getArguments().getBoolean(ARG_DISABLE_OPTIONS, false);
			showOptionsMenu &= (mDisableOptions == true) ? false : true; 
		}
		
		setHasOptionsMenu(showOptionsMenu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (container != null) {
			// Clears the container and returns no view; subclasses override this to inflate their
			// own layout.
			container.removeAllViews();
		}
		
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A restored URI is assigned directly and does not call onBrowseUriUpdated. With the
		// default null key, saved state is ignored and the URI is read from the arguments instead.
		if (savedInstanceState != null && !TextUtils.isEmpty(getSaveStateName()))  {
			mUriBrowse = (Uri) savedInstanceState.getParcelable(getSaveStateName());
		}
		else if (getArguments() != null){
			
			Uri uriBrowse = (Uri) getArguments().getParcelable(MediaLibraryContract.EXTRA_BROWSE_URI);
			updateBrowseUri(uriBrowse);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// So that the menu will be updated if needed
		setMenuVisibility(true);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Otherwise the menu will still be present
		setMenuVisibility(false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (!TextUtils.isEmpty(getSaveStateName())) {
			outState.putParcelable(getSaveStateName(), mUriBrowse);
		}
	}
	
	public void updateBrowseUri(Uri uriBrowse) {
		// Null or unchanged URIs are ignored, so the hook fires only on a real change.
		if (uriBrowse != null && !uriBrowse.equals(mUriBrowse)) {
			mUriBrowse = uriBrowse;
			onBrowseUriUpdated();
		}
	}
	
	public void selectItem(int position, long id, boolean scrollTo) {
		// Cannot be selected
	}
	
	public void enableSelection(boolean enable) {
		// Cannot be selected
	}
	
	protected abstract void onBrowseUriUpdated();
	
	protected String getSaveStateName() {
		return null;
	}
	
	protected boolean hasOptionsMenu() {
		return false;
	}
	
	protected Uri getBrowseUri() {
		return mUriBrowse;
	}
	
	protected SelectionListener getSelectionListener() {
		// The host activity must implement SelectionListener or the cast throws
		// ClassCastException; when the fragment is detached this returns null.
		return (SelectionListener) getActivity();
	}
	
	protected ContentResolver getContentResolver() {
		
		FragmentActivity activity = getActivity();
		// Null when the fragment is not attached to an activity.
		return activity != null ? getActivity().getContentResolver() : null;
	}
}
