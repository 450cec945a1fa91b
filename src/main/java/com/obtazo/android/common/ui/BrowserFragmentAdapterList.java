/*
 * Abstract list fragment that connects a cursor adapter to the layout's standard list and empty
 * views and tracks one checked item by both position and row ID. onActivityCreated restores the
 * selection from the saved bundle before setting up the list, and onSaveInstanceState writes it
 * back. Item clicks go through selectItem, which updates the state only on a real change and then
 * refreshes the check mark and scroll position in updateCheckedState. Query parameters are reread
 * from the arguments whenever the base class reports a new browse URI.
 */
package com.obtazo.android.common.ui;

import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtazo.android.common.MediaLibraryContract;
import com.obtazo.android.common.QueryParameter;

public abstract class BrowserFragmentAdapterList extends BrowserFragmentBase implements AdapterView.OnItemClickListener {

	/**
	 * Keys carry the package prefix so they do not clash with other entries in the same
	 * saved-state bundle.
	 */
	protected static final String STATE_CHECKED_ENABLED = _PACKAGE + ".state.CHECKED_ENABLED";
	protected static final String STATE_CHECKED_POSITION = _PACKAGE + ".state.CHECKED_POSITION";
	protected static final String STATE_CHECKED_ID = _PACKAGE + ".state.CHECKED_ID";

	
	private static final String LOG_TAG = BrowserFragmentAdapterList.class.getSimpleName();
	
	private SimpleCursorAdapter mAdapter = null;
	private AbsListView mAbsList = null;

	private QueryParameter mQueryParams = null;

	private boolean mCheckedEnabled = false;
	/**
	 * -1 means "nothing selected" for both the position and the ID.
	 */
	private int mCheckedPos = -1;
	private long mCheckedId = -1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		if (savedInstanceState != null) {
			// Restored before the list is looked up, so the choice mode below already reflects the
			// saved flag.
			mCheckedEnabled = savedInstanceState.getBoolean(STATE_CHECKED_ENABLED);
			mCheckedPos = savedInstanceState.getInt(STATE_CHECKED_POSITION, -1);
			mCheckedId = savedInstanceState.getLong(STATE_CHECKED_ID, -1);
		}

		View viewEmpty = getView().findViewById(android.R.id.empty);

		mAbsList = (AbsListView) getView().findViewById(android.R.id.list);
		if (mAbsList != null) {
			mAbsList.setOnItemClickListener(this);
			// Single-choice mode is set only here; a later enableSelection call changes just the
			// flag that updateCheckedState reads, not the list's choice mode.
			if (mCheckedEnabled) {
				if (mAbsList instanceof ListView) {
					((ListView) mAbsList).setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				}
			}

			if (viewEmpty != null) {
				mAbsList.setEmptyView(viewEmpty);
			}
		}

		// Calling super last means the base class's browse-URI handling, which can call
		// onBrowseUriUpdated, runs after the list view has been found.
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		selectItem(position, id, false);
	}

	@Override
	public void enableSelection(boolean enable) {
		mCheckedEnabled = enable;
	}

	@Override
	public void selectItem(int position, long id, boolean scrollTo) {
		Log.v(LOG_TAG, "Select position " + position + " with id " + id);

		// For example, a click on position 3 with ID 42 when 3/42 is already selected does
		// nothing, so a repeated click does not scroll or re-check.
		if (mCheckedPos != position || mCheckedId != id) {
			mCheckedPos = position;
			mCheckedId = id;

			updateCheckedState(scrollTo);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(STATE_CHECKED_ENABLED, mCheckedEnabled);			
		outState.putInt(STATE_CHECKED_POSITION, mCheckedPos);
		outState.putLong(STATE_CHECKED_ID, mCheckedId);
	}

	@Override
	protected void onBrowseUriUpdated() {
		mQueryParams = updateQueryParameter();
	}

     /**
     * Provide the adapter for the list view.
     */
    public void setListAdapter(SimpleCursorAdapter adapter) {
    	mAdapter = adapter;
    	
    	// If this runs before onActivityCreated has found the list, the adapter is only stored,
    	// and the shown code does not attach it later.
    	if (mAdapter != null && mAbsList != null) {
    		mAbsList.setAdapter(mAdapter);
    	}
    }

    public SimpleCursorAdapter getListAdapter() {
    	return mAdapter;
    }
    
    public AbsListView getListView() {
    	return mAbsList;
    }

	protected QueryParameter updateQueryParameter() {
		// Null when the fragment has no arguments or they lack query parameters.
		return (getArguments() != null) ? ((QueryParameter) getArguments().getParcelable(MediaLibraryContract.EXTRA_QUERY_PARAMS)) : null;
	}
	
	public QueryParameter getQueryParameters() {
		return mQueryParams;
	}
	
	protected void updateCheckedState(boolean scrollTo) {
		// When only the ID is known, the position is looked up in the current adapter data; it
		// stays -1 if that ID is not present.
		if (mCheckedPos == -1 && mCheckedId != -1) {
			mCheckedPos = getPositionForId(mCheckedId);
		}
		
		// Nothing changes until the list exists and a valid position is known.
		if (mAbsList != null && mCheckedPos >= 0) {
			if (scrollTo) {
				mAbsList.setSelection(mCheckedPos);
			}
			
			if (mCheckedEnabled) {
				if (mAbsList instanceof ListView) {
					ListView viewList = (ListView) getListView();
					viewList.setItemChecked(mCheckedPos, true);
				}
			}
		}
	}
	
	protected void setEmptyText(int idResString) {
		
		TextView viewEmptyText = null;
		if (mAbsList != null) {
			View viewEmpty = getListView().getEmptyView();
			if (viewEmpty != null && viewEmpty instanceof TextView) {
				viewEmptyText = (TextView) viewEmpty;
			}
		}
		
		if (viewEmptyText != null) {
			
			// The empty view is hidden here while its text is replaced.
			viewEmptyText.setVisibility(View.GONE);
			viewEmptyText.setText(idResString);
		}
	}
	
	/**
	 * Linear scan over the adapter that returns the first position whose item ID matches. Returns
	 * -1 when there is no adapter, the adapter is empty or no row matches.
	 */
	protected int getPositionForId(long id) {
		if (mAdapter != null) {
			int count = mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				long idCurrent = mAdapter.getItemId(i);
				if (idCurrent == id) {
					return i;
				}
			}
		}
		
		return -1;
	}
}
