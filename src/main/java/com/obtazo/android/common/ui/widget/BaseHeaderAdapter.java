package com.obtazo.android.common.ui.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Keeps the observers of a {@link HeaderAdapter} and tells them of changes.
 */
public abstract class BaseHeaderAdapter implements HeaderAdapter {

	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}

	/**
	 * The data has changed: views showing it refresh.
	 */
	public void notifyDataSetChanged() {
		mDataSetObservable.notifyChanged();
	}

	/**
	 * The data is no longer valid.
	 */
	public void notifyDataSetInvalidated() {
		mDataSetObservable.notifyInvalidated();
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEmpty() {
		return getGroupCount() == 0;
	}
}
