package com.obtazo.android.common.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.android.common.ui.R;

/**
 * Shows two cursors as a grouped grid. The header cursor has one row per group, with "_id" and a
 * child-count column. The child cursor holds the children of all groups as one flat list, in group
 * order, with "_id". Either cursor may be null, which makes its side report no data.
 */
public abstract class CursorHeaderAdapter extends BaseHeaderAdapter {
	
	
	/**
	 * The headers loaded from database. See the method {@link #getGroup}.
	 */
	protected Cursor mHeaderCursor;
	
	/**
	 * column name for actual number of children, in the header cursor table.
	 */
	protected String mHeaderColumnNameCount;
	
	/** 
	 * True if the category cursor contains data. See the method {@link #getGroup(int)} which relies on this to avoid an exception.
	 */
	protected boolean mHeaderDataValid;
	
	/**
	 * See the method {@link #getGroup(int)}
	 */
	protected int mHeaderRowIDColumn;
	
	/**
	 * create the group view.
	 */
	protected abstract View newGroupView(Context context, Cursor cursor, ViewGroup parent);
	
	/**
	 * bind the group view with the correct values.
	 */
	protected abstract void bindGroupView(View view, Context context, Cursor cursor);
	
	/**
	 * The children loaded from databse.
	 */
	protected Cursor mChildCursor;
	
	/**
	 * True if the child cursor contains data.
	 */
	protected boolean mChildDataValid;
	
	/**
	 * The column in the cursor which identifies a child row.
	 */
	protected int mChildRowIDColumn;
	
	/** 
	 * create the child view.
	 */
	protected abstract View newChildView(Context context, Cursor cursor, ViewGroup parent);
	
	/**
	 * bind the child view with the correct values.
	 */
	protected abstract void bindChildView(View view, Context context, Cursor cursor);
	
	/**
	 * Obtain the associated context.
	 */
	protected Context mContext = null;
	
	/**
	 * Layout Inflater
	 */
	protected LayoutInflater mInflater;
	
	/**
	 * Column to used to indicate the number of children.
	 */
	protected int mHeaderRowCountColumn;
	
	/**
	 * Layout resource for the (filling) padding, which sits next the header.
	 * the header and children items must line up in the same grid.
	 */
	protected int mPaddingViewHeader = R.layout.grid_item_padding_header;
	
	/**
	 * Layout resource for padding, which is at the end of the children within a group.
	 */
	protected int mPaddingViewChild = R.layout.grid_item_padding_child;
	


	public CursorHeaderAdapter(Context context,
			Cursor cursorHeader, String columnNameCount,
			Cursor cursorChild) {
		// getColumnIndexOrThrow throws IllegalArgumentException if a non-null cursor lacks "_id"
		// or the given count column.
		init(context, cursorHeader, columnNameCount, cursorChild);
	}
	
	private void init(Context context,
			Cursor cursorHeader, String columnNameCount,
			Cursor cursorChild) 
	{
		mContext = context;
		
		// init layout inflater
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// init header cursor
		final boolean categoryCursorPresent = (cursorHeader != null);
		mHeaderCursor = cursorHeader;
		mHeaderColumnNameCount = columnNameCount;
		mHeaderDataValid = categoryCursorPresent;
		mHeaderRowIDColumn = (categoryCursorPresent) ? cursorHeader.getColumnIndexOrThrow("_id") : -1;
		mHeaderRowCountColumn = (categoryCursorPresent) ? cursorHeader.getColumnIndexOrThrow(columnNameCount) : -1;
		
		// init child cursor
		final boolean childCursorPresent = (cursorChild != null);
		mChildCursor = cursorChild;
		mChildDataValid = childCursorPresent;
		mChildRowIDColumn = (childCursorPresent) ? cursorChild.getColumnIndexOrThrow("_id") : -1;
	}
	
	/**
	 * change header cursor.
	 */
	public void changeCursorHeader(Cursor cursor) {
		// A null return means nothing changed. Passing the current cursor therefore never closes
		// it, while any other replaced cursor is closed here.
		Cursor old = swapCursorHeader(cursor);
		if(old != null) old.close();
	}

	/**
	 * change header cursor.
	 */
	public synchronized Cursor swapCursorHeader(Cursor newCursor)
	{
		// check validity
		if(newCursor == mHeaderCursor)
			return null;
		
		// update cursor.
		Cursor oldCursor = mHeaderCursor;
		mHeaderCursor = newCursor;
		if (newCursor != null) 
		{
			mHeaderRowIDColumn = newCursor.getColumnIndexOrThrow("_id");
			mHeaderRowCountColumn = newCursor.getColumnIndexOrThrow(mHeaderColumnNameCount);
			mHeaderDataValid = true;
			
			// notify the observers about the new cursor
			notifyDataSetChanged();
		} 
		else 
		{
			mHeaderRowIDColumn = -1;
			mHeaderDataValid = false;
			// notify the observers about the lack of a data set
			notifyDataSetInvalidated();
		}
		// The caller owns the returned cursor and must close it. It is null when the cursor was
		// unchanged.
		return oldCursor;
	}
	
	/**
	 * change child cursor.
	 */
	public void changeCursorChild(Cursor cursor) {
		Cursor old = swapCursorChild(cursor);
		if(old != null) old.close();
	}

	/**
	 * change child cursor.
	 */
	public synchronized Cursor swapCursorChild(Cursor newCursor)
	{
		// check validity
		if(newCursor == mChildCursor)
			return null;
		
		// update cursor.
		Cursor oldCursor = mChildCursor;
		mChildCursor = newCursor;
		if (newCursor != null) 
		{
			mChildRowIDColumn = newCursor.getColumnIndexOrThrow("_id");
			mChildDataValid = true;
			
			// notify the observers about the new cursor
			notifyDataSetChanged();
		} 
		else 
		{
			mChildRowIDColumn = -1;
			mChildDataValid = false;
			// notify the observers about the lack of a data set
			notifyDataSetInvalidated();
		}
		return oldCursor;
	}
	
	/**
	 * change both categories and child cursors.
	 */
	public synchronized Cursor[] swapCursors(Cursor newCursorHeader, Cursor newCursorChild) {
		// Slot 0 receives the old header cursor and slot 1 the old child cursor. A slot stays null
		// when that cursor was not replaced. The caller closes what is returned.
		Cursor[] oldCursors = new Cursor[2];
		
		// status of changed cursors.
		boolean hasChanged = false;
		// Only one notification is sent. Invalidation wins when either cursor becomes null, even
		// if the other changed.
		boolean becomesInvalid = false;
		
		// categories cursor
		if(newCursorHeader != mHeaderCursor)
		{
			oldCursors[0] = mHeaderCursor;
			mHeaderCursor = newCursorHeader;
			if(newCursorHeader != null)
			{
				mHeaderRowIDColumn = newCursorHeader.getColumnIndexOrThrow("_id");
				mHeaderRowCountColumn = newCursorHeader.getColumnIndexOrThrow(mHeaderColumnNameCount);
				mHeaderDataValid = true;
				hasChanged = true;
			}
			else
			{
				mHeaderRowIDColumn = -1;
				mHeaderDataValid = false;
				becomesInvalid = true;
			}
		}
		
		// child cursor
		if(newCursorChild != mChildCursor)
		{
			oldCursors[1] = mChildCursor;
			mChildCursor = newCursorChild;
			if(newCursorChild != null)
			{
				mChildRowIDColumn = newCursorChild.getColumnIndexOrThrow("_id");
				mChildDataValid = true;
				hasChanged = true;
			}
			else
			{
				mChildRowIDColumn = -1;
				mChildDataValid = false;
				becomesInvalid = true;
			}
		}
		
		// notify observers
		if(becomesInvalid)
		{
			notifyDataSetInvalidated();
		}
		else if(hasChanged)
		{
			notifyDataSetChanged();
		}
		
		return oldCursors;
	}


	@Override
	public synchronized int getGroupCount() 
	{
		int result = 0;
		if(mHeaderDataValid && (mHeaderCursor != null))
		{
			result = mHeaderCursor.getCount();
		}
		return result;
	}	

	@Override
	public synchronized int getChildrenCount(int groupPosition)
	{
		int result = 0;
		// The count comes from the header row, not from the child cursor. It is 0 when there is no
		// child cursor or the group position is out of range. Across all groups these counts must
		// add up to the child cursor's row count for flat child positions to line up.
		if(mHeaderDataValid && (mHeaderCursor != null) && 
        	mChildDataValid)
		{
			if (mHeaderCursor.moveToPosition(groupPosition))
            {
				result = mHeaderCursor.getInt(mHeaderRowCountColumn);
            }
		}
		return result;
	}
	
	@Override
	public synchronized int getAllChildrenCount() {
		int result = 0;
		if(mChildDataValid && (mChildCursor != null))
		{
			result = mChildCursor.getCount();
		}
		return result;
	}
	
	/**
	 * Returns the shared header cursor moved to the row, not a copy. Read its values before the
	 * next call moves it. Returns null when out of range or without data.
	 */
	@Override
	public synchronized Cursor getGroup(int groupPosition)
	{
		Cursor result = null;
		if(mHeaderDataValid && (mHeaderCursor != null) && 
			mHeaderCursor.moveToPosition(groupPosition))
		{
			result = mHeaderCursor;
		}
		return result;
	}

	@Override
	public synchronized Cursor getChild(int childPosition)
	{
		Cursor result = null;
		if(mChildDataValid && (mChildCursor != null) && 
			mChildCursor.moveToPosition(childPosition))
		{
			result = mChildCursor;
		}
		return result;
	}

	@Override
	public synchronized long getGroupId(int groupPosition)
	{
		// -1 means no row at that position.
		long result = -1;
		if(mHeaderDataValid && (mHeaderCursor != null) && 
			mHeaderCursor.moveToPosition(groupPosition))
		{
			result = mHeaderCursor.getLong(mHeaderRowIDColumn);
		}
		return result;
	}

	@Override
	public synchronized long getChildId(int childPosition) 
	{
		long result = -1;
		if(mChildDataValid && (mChildCursor != null) && 
			mChildCursor.moveToPosition(childPosition))
		{
			result = mChildCursor.getLong(mChildRowIDColumn);
		}
		return result;
	}

	/**
	 * IDs come from the "_id" columns, so they follow the rows across cursor swaps.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public synchronized View getGroupView(int groupPosition, View convertView,
			ViewGroup parent)
	{
		if(mHeaderDataValid && (mHeaderCursor != null))
		{
			if(mHeaderCursor.moveToPosition(groupPosition))
			{
				Cursor cursor = mHeaderCursor; 
				View v;
				// A recycled view is rebound to the current row, so the bind method must set every
				// field it shows.
				if (convertView == null) 
				{
					v = newGroupView(mContext, cursor, parent);
				}
				else 
				{
					v = convertView;
				}
				bindGroupView(v, mContext, cursor);
				return v;
			}
			else 
			{
				throw new IllegalStateException("couldn't move cursor to position " + groupPosition);
			}
		}
		else 
		{
			// Unlike getGroup, this throws instead of returning null. Callers must only ask for
			// positions inside getGroupCount.
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
	}
	
	@Override
	public synchronized View getChildView(int childPosition, View convertView,
			ViewGroup parent)
	{
		if(mChildDataValid && (mChildCursor != null))
		{
			if(mChildCursor.moveToPosition(childPosition))
			{
				Cursor cursor = mChildCursor; 
				View v;
				if (convertView == null) 
				{
					v = newChildView(mContext, cursor, parent);
				}
				else 
				{
					v = convertView;
				}
				bindChildView(v, mContext, cursor);
				return v;
			}
			else 
			{
				throw new IllegalStateException("couldn't move cursor to position " + childPosition);
			}
		}
		else 
		{
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
	}
	
	@Override
	public View getHeaderPaddingView(View convertView, ViewGroup parent) {
		return getPaddingView(mPaddingViewHeader, convertView, parent);
	}

	@Override
	public View getChildPaddingView(View convertView, ViewGroup parent) {
		return getPaddingView(mPaddingViewChild, convertView, parent);
	}

	/**
	 * A recycled view is returned as is. Padding shows no data, and the grid passes back only
	 * views of the same item type.
	 */
	private View getPaddingView(int idLayout, View convertView, ViewGroup parent) 
	{
		View result = null;
		if(convertView != null)
		{
			result = convertView;
		}
		else
		{
			result = mInflater.inflate(idLayout, parent, false);
		}
		return result;
	}
}
