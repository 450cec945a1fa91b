/*
 * Lists devices from a content query using a cursor loader and a SimpleCursorAdapter bound through
 * DevicesViewBinder. onActivityCreated lets the base classes set up the list, then attaches a new
 * adapter, sets the empty message and starts the loader with the fragment arguments.
 * onCreateLoader reads the query parameters from those arguments. Loaded cursors are swapped into
 * the adapter, and item clicks report the browse URI, row ID and position to the host's selection
 * listener.
 */
package com.obtazo.android.common.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obtazo.android.common.MediaLibraryContract;
import com.obtazo.android.common.QueryParameter;

public class BrowserFragmentDevices extends BrowserFragmentAdapterList implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Loader ID that onCreateLoader checks before building a query.
	 */
	private static final int ID_LOADER_CURSOR = 4714;
	private static final String LOG_TAG = BrowserFragmentDevices.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView() called");
		
		// Replaces the base class's empty view with this layout; attachToRoot is false because the
		// fragment manager adds the returned view.
		return inflater.inflate(R.layout.browse_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after super, so the list view already exists and setListAdapter attaches the
		// adapter at once.
		setListAdapter(createAdapter());
		setEmptyText(R.string.msg_no_device);

		// initLoader reuses an existing loader with this ID instead of querying again; the
		// arguments become the args of onCreateLoader.
		getLoaderManager().initLoader(ID_LOADER_CURSOR, getArguments(), this);
	}
	
	@Override
	protected void onBrowseUriUpdated() {
	}
	
	// Loader related methods
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		CursorLoader loader = null;
		
		// Returns null when the ID differs, there are no arguments, or they hold no query
		// parameters.
		if (id == ID_LOADER_CURSOR && args != null) {
			
			QueryParameter queryParams = (QueryParameter) args.getParcelable(MediaLibraryContract.EXTRA_QUERY_PARAMS);
			if (queryParams != null) {
				
				// The URI, selection, selection arguments and sort order come from the query
				// parameters, but the projection is always the binder's, which supplies the
				// columns the binder reads by name.
				loader = new CursorLoader(getActivity(), 
						queryParams.getUri(), 
						DevicesViewBinder.PROJECTION, 
						queryParams.getSelection(),
						queryParams.getSelectionArgs(),
						queryParams.getSortOrder());
			}
		}		
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		Log.v(LOG_TAG, "Update cursor");
		getListAdapter().swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader releases the cursor.
		getListAdapter().swapCursor(null);
	}

	// UI related methods
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The superclass records the selection before the listener is told.
		super.onItemClick(parent, v, position, id);
		
		
		if (getSelectionListener() != null) {
			getSelectionListener().onItemSelected(getBrowseUri(), id, position);
		}
		

	}
	
	protected SimpleCursorAdapter createAdapter() {

        // Starts with no cursor, which the loader supplies later; flags 0 turns off the adapter's
        // own requery behavior.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(
        		getActivity(), 
        		R.layout.browse_devices_list_item,
                null,
                DevicesViewBinder.MAP_FROM,
                DevicesViewBinder.MAP_TO,
                0);
        
        adapter.setViewBinder(new DevicesViewBinder(getActivity()));
		
		return adapter;
	}
}
