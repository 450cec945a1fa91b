package com.obtazo.android.common.ui.widget;

import android.database.DataSetObserver;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class handles som flow positioning utilities,
 * that is geting the header / child position for the given total position.
 */
public class HeaderGridConnector extends BaseAdapter {

	/**
	 * Device here the different type of view, that are defined in the grid view.
	 */
	public static final int ITEM_TYPE_HEADER = 0;
	/**
	 * These values are returned by getItemViewType. The list widget requires them to stay within
	 * 0..getViewTypeCount()-1, so here 0..3.
	 */
	public static final int ITEM_TYPE_CHILD = 1;
	public static final int ITEM_TYPE_PADDING_HEADER = 2;
	public static final int ITEM_TYPE_PADDING_CHILD = 3;

	public enum PosType {
		Header,
		Child,
		PaddingHeader,
		PaddingChild
	}
	/**
	 * Header adapter.
	 */
	private HeaderAdapter mHeaderGridAdapter;
	
	/**
	 * The total number of elements in the grid with "paddings".
	 */
	private int mTotalCount = 0;
	
	/**
	 * The total number of children.
	 */
	private int mChildrenCount = 0;
	
	/**
	 * Lock for accessing data from other thread.
	 */
	private Lock mLockPos = new ReentrantLock();
	
	/**
	 * Helper class to manage the data structure of (header) positions.
	 */
	private static class PositionInfo {
		/**
		 * mPosHeader is the group index in the source adapter. mPosFirstChild is the flat index of
		 * the group's first child over all groups.
		 */
		public int mPosHeader = -1;
		public int mPosFirstChild = -1;
		public int mCountChild = 0;
		public PositionInfo(int posHeader, int posFirstChild, int countChild) {
			mPosHeader = posHeader;
			mPosFirstChild = posFirstChild;
			mCountChild = countChild;
		}
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			
			builder.append("pos header:").append(mPosHeader).append(", ");
			builder.append("pos first child:").append(mPosFirstChild).append(", ");
			builder.append("count children:").append(mCountChild);
			
			return builder.toString();
		}
	}
	
	/**
	 * Map the total position to the position info, for the header adapter. 
	 */
	private TreeMap<Integer, PositionInfo> mMapHeaderPos = null;
			
	/**
	 * Number of columns.
	 */
	private int mColumnCount = 0;
	
	/**
	 * Updater for the data set observers, observing the header grid adapter.
	 */
	private final DataSetObserver mDataSetObserver = new MyDataSetObserver();
	
	/**
	 * True if the album-shutter is active, false otherwise.
	 */
	private boolean mShutterMode = false;

	/**
	 * Construct the header grid connector. The grid starts with one column,
	 * see {@link #setColumnCount(int)}.
	 * @param headerAdapter The header adapter.
	 * @param columnCount Number of columns in the grid.
	 */
	public HeaderGridConnector(HeaderAdapter headerAdapter, int columnCount) {
		// The grid always starts with one column, whatever columnCount is passed. setColumnCount
		// changes it afterwards.
		mMapHeaderPos = new TreeMap<Integer, PositionInfo>();
		mColumnCount = 1;
		setHeaderGridAdapter(headerAdapter);
	}
	
	/**
	 * Exchange the header adapter. 
	 */
	public void setHeaderGridAdapter(HeaderAdapter headerAdapter) {
		// Unregistering first stops the old adapter from triggering rebuilds against the new one.
		if(mHeaderGridAdapter != null) {
			mHeaderGridAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mHeaderGridAdapter = headerAdapter;
		refreshPositionMap(true);
		if(mHeaderGridAdapter != null) {
			mHeaderGridAdapter.registerDataSetObserver(mDataSetObserver);
		}
	}
	
	/**
	 * Return the header adapter.
	 */
	public HeaderAdapter getAdapter() {
		return mHeaderGridAdapter;
	}
	
	/**
	 * Set the new column count. 
	 */
	public void setColumnCount(int columnCount) {
		// Zero or negative counts are ignored, which keeps the divisions in refreshPositionMap
		// safe.
		if(columnCount <= 0) return; // check parameter
		if(mColumnCount == columnCount) return; // no work to do
		
		mColumnCount = columnCount;
		refreshPositionMap(true);
		notifyDataSetChanged();
	}

	
	// ListAdapter.
	
	@Override
	public boolean areAllItemsEnabled() {
	    return false;
	}

	@Override
	public int getCount() {
		return mTotalCount;
	}

	@Override
	public Object getItem(int position) {
		
		Object result = null;
		// This locks the adapter's own monitor, so an adapter must be set. Type lookup and cursor
		// access then happen without the adapter's synchronized methods running in between.
		synchronized (mHeaderGridAdapter) {
			PosType posType = getPositionType(position);
			switch(posType)
			{
			case Header:
				int posHeader = getHeaderPosForTotalPos(position);
				result = mHeaderGridAdapter.getGroup(posHeader);
				break;
			case Child:
				int posChild = getChildPosForTotalPos(position);
				result = mHeaderGridAdapter.getChild(posChild);
				break;
			default:
			}
		}
		return result;
	}

	@Override
	public long getItemId(int position) {
		long result = 0;
		synchronized (mHeaderGridAdapter) {
			PosType posType = getPositionType(position);
			switch(posType)
			{
			case Header:
				int posHeader = getHeaderPosForTotalPos(position);
				result = mHeaderGridAdapter.getGroupId(posHeader);
				break;
			case Child:
				int posChild = getChildPosForTotalPos(position);
				result = mHeaderGridAdapter.getChildId(posChild);
				break;
			default:
			}
		}
		return result;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View result;
		synchronized (mHeaderGridAdapter) {
			PosType posType = getPositionType(position);
			switch(posType)
			{
			case Header:
				{
					int posHeader = getHeaderPosForTotalPos(position);
					result = mHeaderGridAdapter.getGroupView(posHeader, convertView, parent);
				}
				break;
			case Child:
				{
					int posChild = getChildPosForTotalPos(position);
					result = mHeaderGridAdapter.getChildView(posChild, convertView, parent);
				}
				break;
			case PaddingHeader:
				result = mHeaderGridAdapter.getHeaderPaddingView(convertView, parent);
				break;
			case PaddingChild:
				result = mHeaderGridAdapter.getChildPaddingView(convertView, parent);
				break;
			default:
				result = null;
			}
		}
		return result;
	}
	
	@Override
	public int getItemViewType(int position) {
		int result;
		PosType posType = getPositionType(position);
		switch(posType)
		{
		case Header:
			result = ITEM_TYPE_HEADER;
			break;
		case Child:
			result = ITEM_TYPE_CHILD;
			break;
		case PaddingHeader:
			result = ITEM_TYPE_PADDING_HEADER;
			break;
		case PaddingChild:
			result = ITEM_TYPE_PADDING_CHILD;
			break;
		default:
			result = -1;
		}
		return result;
	}
	
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public boolean hasStableIds() {
		return mHeaderGridAdapter.hasStableIds();
	}
	
	@Override
	public boolean isEnabled(int position) {
		boolean result = false;
		
		PosType posType = getPositionType(position);
		switch(posType)
		{
		case Header:
			result = true;
			break;
		case Child:
			result = true;
			break;
		default:
		}
		return result;
	}

	@Override
	public boolean isEmpty() {
		return mHeaderGridAdapter.isEmpty();
	}
	
	/**
	 * Toggle shutter mode.
	 * @return the new shutter mode.
	 */
	public boolean toogleShutterMode() {
		// In shutter mode every group counts 0 children, so only header rows remain.
		mShutterMode = !mShutterMode;
		refreshPositionMap(true);
		notifyDataSetChanged();
		return mShutterMode;
	}
	

	/**
	 * Refresh the header/child position map for the underlying adapter.
	 * @param clear Clear the old mapping, if true.
	 */
	private void refreshPositionMap(boolean clear) {
		// The position map is also read by lookups from other threads, so it is rebuilt under the
		// same lock.
		mLockPos.lock();
		try{
			if(clear) { mMapHeaderPos.clear(); }
			if(mHeaderGridAdapter == null) { return; }
			
			int posTotal = 0;
			int posFirstChild = 0;
			int headerCount = mHeaderGridAdapter.getGroupCount();
			for(int posHeader=0; posHeader<headerCount; ++posHeader) 
			{
				int childCount = 0;
				if(!mShutterMode)
				{
					childCount = mHeaderGridAdapter.getChildrenCount(posHeader);
				}
				PositionInfo posInfo = new PositionInfo(posHeader, posFirstChild, childCount);
				mMapHeaderPos.put(posTotal, posInfo);
				// Each header fills a whole row: the header plus columns-1 padding cells. Children
				// are then rounded up to full rows. Example: 3 columns and 4 children give (2+4)/3
				// = 2 rows, so the group spans 3 + 6 = 9 positions. A group with 0 children spans
				// only its header row.
				int rowCount = (mColumnCount-1+childCount) / mColumnCount;
				posTotal += mColumnCount + mColumnCount *rowCount;
				posFirstChild += childCount;
			}
			mTotalCount = posTotal;
			mChildrenCount = 0;
			if(!mShutterMode)
			{
				mChildrenCount = mHeaderGridAdapter.getAllChildrenCount();
			}
		} finally {
			mLockPos.unlock();
		}
	}
	
	/**
	 * Return the postion type (header, children) for the given posTotal postion.
	 * @param posTotal The total postion (with padding).
	 */
	public PosType getPositionType(int posTotal) {
		
		// Positions after a group's last child in its final row stay PaddingChild. So does any
		// position that is before the first header or that is unmapped.
		PosType result = PosType.PaddingChild;

		// get header position info.
		mLockPos.lock();
		try{
			if(mMapHeaderPos.containsKey(posTotal)) 
			{ 
				result = PosType.Header;
			}
			else
			{
				Integer key = getFloorKey(mMapHeaderPos, posTotal);
				if(key != null)
				{
					PositionInfo posInfo = mMapHeaderPos.get(key);
					// Example with 3 columns, a header at 9 and 4 children: 10..11 are header
					// padding, 12..15 are children, and 16..17 are child padding.
					int posChildMin = key + mColumnCount;
					int posChildMax = posChildMin + (posInfo.mCountChild-1);
					if(posTotal> key && posTotal < posChildMin)
					{
						result = PosType.PaddingHeader;
					}
					else if(posTotal >= posChildMin && posTotal <= posChildMax)
					{
						result = PosType.Child;
					}
				}
			}
		} finally {
			mLockPos.unlock();
		}
		
		return result;
	}
	
	/**
	 * Return the header position in the underlying "source" adapter,
	 * for the given total position.
	 * @param posTotal (With padding)
	 * @return The header position, or -1 if not found.
	 */
	public int getHeaderPosForTotalPos(int posTotal) {
		
		int result = -1;
		
		// get header position info.
		mLockPos.lock();
		try{
			Integer key = getFloorKey(mMapHeaderPos, posTotal);
			if(key != null)
			{
				PositionInfo posInfo = mMapHeaderPos.get(key);
				result = posInfo.mPosHeader;
			}
		} finally {
			mLockPos.unlock();
		}
		
		return result;
	}
	
	/**
	 * Return the children position in the underlying "source" adapter,
	 * for the given total position.
	 * @param posTotal (With padding)
	 * @return Valid children posotion, or -1 if not found.
	 */
	public int getChildPosForTotalPos(int posTotal) {
		
		int result = -1;
		
		// get header position info.
		mLockPos.lock();
		try{
			Integer key = getFloorKey(mMapHeaderPos, posTotal);
			if(key != null)
			{
				PositionInfo posInfo = mMapHeaderPos.get(key);
				int posTotalHeader = key;
				int posFirstChild = posInfo.mPosFirstChild;
				if(posTotal - posTotalHeader >= mColumnCount) 
				{
					// Example with 3 columns, a header at 9 and first child 4: position 13 gives
					// offset 13 - 12 = 1, so the result is child 5.
					int offsetPos = posTotal - (posTotalHeader+mColumnCount); 
					result = posFirstChild + offsetPos;
					// Clamped to the last child. In shutter mode mChildrenCount is 0, so the
					// result is -1.
					result = Math.min(result, mChildrenCount -1);
				}
			}
		} finally {
			mLockPos.unlock();
		}
		
		return result;
	}	
	
	public int getTotalPosForHeaderPos(int posHeader)
	{
		mLockPos.lock();
		try{
			// A linear scan over the groups. Returns -1 if no group has that position.
			for(Map.Entry<Integer, PositionInfo> entry : mMapHeaderPos.entrySet())
			{
				if(entry.getValue().mPosHeader == posHeader)
				{
					return entry.getKey();
				}
			}
		} finally {
			mLockPos.unlock();
		}
		return -1;
	}
	
	/**
	 * Gets the greatest key smaller than or equal to the specified key.
	 */
	private static <K,V> K getFloorKey(TreeMap<K, V> treeMap, K key)
	{
		Object result = null;
		
		if(treeMap.isEmpty())
		{
			result = null;
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			// floorKey exists only from API level 9, hence the fallback below.
			result = treeMap.floorKey(key);
		}

		else
		{
			// fallback without floorKey: binary search on the sorted keys.
			Object[] keys = treeMap.keySet().toArray();
			int pos = Arrays.binarySearch(keys, key);
			// When the key is missing, binarySearch returns -(insertion point) - 1. This turns
			// that into insertion point - 1, the index of the greatest smaller key. Example: keys
			// [0, 4, 12] and key 7 give pos -3, which becomes 1, i.e. key 4.
			if(pos < 0) pos = (pos+2) * -1;
			pos = Math.min(pos, keys.length-1);
			result = keys[pos];
		}
			
		return (K)result;
	}
	
	/**
	 * Called when the data set has changed, triggering a view update.
	 */
	protected class MyDataSetObserver extends DataSetObserver {
	    @Override
	    public void onChanged() {
	    	// The map is rebuilt before notifying, so the grid reads the new getCount and
	    	// positions.
	    	refreshPositionMap(true);
	    	notifyDataSetChanged();
	    }

	    @Override
	    public void onInvalidated() {
	    	refreshPositionMap(true);
	    	notifyDataSetInvalidated();
	    }
	}
}
