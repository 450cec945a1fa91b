/*
 * Lays out a grid whose adapter is wrapped in a HeaderGridConnector, so header entries can span
 * the full row width while ordinary entries fill single cells. The setters record the requested
 * column width, spacing and count before handing them to GridView. onMeasure repeats GridView's
 * column arithmetic in determineColumns and passes the resulting count to the connector. After
 * each layout pass resizeHeaders widens header children to the computed row width, and clicks are
 * routed to a header or child listener by the connector's view type.
 */
package com.obtazo.android.common.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * {@link android.widget.GridView} class using a {@link HeaderAdapter} to
 * display items. Items in the data set represented by this Adapter are grouped,
 * which are visually separated from one another by the display of a header
 * item.
 */
public class HeaderGridView extends GridView {

	/**
	 * The mRequested fields keep the raw setter values. mNumColumns, mColumnWidth and
	 * mHorizontalSpacing are derived from them by determineColumns during onMeasure and are what
	 * resizeHeaders uses to size header rows.
	 */
	private int mColumnWidth;
	private int mRequestedColumnWidth;
	private int mRequestedHorizontalSpacing;
	private int mRequestedNumColumns;
	private int mNumColumns;
	private int mHorizontalSpacing;
	/**
	 * Created in setAdapter(HeaderAdapter) and null before that or after a null adapter.
	 * setNumColumns and onMeasure null-check it, but resizeHeaders, performItemClick and the
	 * position lookups call it directly, so they need an adapter to have been set.
	 */
	private HeaderGridConnector mConnector;

	public HeaderGridView(Context context) {
		this(context, null);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// AUTO_FIT until the first measure; a connector created by setAdapter before any measure
		// starts with this value.
		mNumColumns = AUTO_FIT;
		mHorizontalSpacing = 0;
		mConnector = null;
	}

	/**
	 * @see android.widget.GridView#setHorizontalSpacing(int)
	 */
	@Override
	public void setHorizontalSpacing(int horizontalSpacing) {
		mRequestedHorizontalSpacing = horizontalSpacing;
		super.setHorizontalSpacing(horizontalSpacing);
	}

	/**
	 * @see android.widget.GridView#setColumnWidth(int)
	 */
	@Override
	public void setColumnWidth(int columnWidth) {
		mRequestedColumnWidth = columnWidth;
		super.setColumnWidth(columnWidth);
	}

	/**
	 * @see android.widget.GridView#setNumColumns(int)
	 */
	@Override
	public void setNumColumns(int numColumns) {
		mRequestedNumColumns = numColumns;
		// Only a positive count is forwarded here; AUTO_FIT is resolved in onMeasure and forwarded
		// from there.
		if (numColumns > 0 && mConnector != null) {
			mConnector.setColumnCount(numColumns);
		}
		super.setNumColumns(numColumns);
	}

	/**
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass measure runs first and its result stands; the code below only recomputes
		// columns for the connector and for header sizing.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		// With no width constraint the width is taken as one column plus padding and scrollbar;
		// e.g. column 100, padding 8 on each side and scrollbar 4 give 120.
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			if (mColumnWidth > 0) {
				widthSize = mColumnWidth + getListPaddingLeft()
						+ getListPaddingRight();
			} else {
				widthSize = getListPaddingLeft() + getListPaddingRight();
			}
			widthSize += getVerticalScrollbarWidth();
		}

		int childWidth = widthSize - getListPaddingLeft()
				- getListPaddingRight();
		// Recomputed on every measure so the connector's column count follows any width change.
		determineColumns(childWidth);
		if (mConnector != null) {
			mConnector.setColumnCount(mNumColumns);
		}
	}

	/**
	 * @see android.widget.GridView#layoutChildren()
	 */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Runs after the superclass positions children, so header widths are corrected on the
		// children actually attached.
		resizeHeaders();
	}

	private void resizeHeaders() {

		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int position = getPositionForView(child);
			int viewType = mConnector.getItemViewType(position);
			switch (viewType) {
			case HeaderGridConnector.ITEM_TYPE_HEADER: {
				// The header spans all columns plus the gaps between them; e.g. 4 columns of 117
				// px with 10 px spacing give 4*117 + 3*10 = 498 px.
				int widthHeader = (mNumColumns * mColumnWidth)
						+ (mNumColumns - 1) * mHorizontalSpacing;
				boolean needToMeasure = false;
				if (child instanceof HeaderFrameLayout) {
					HeaderFrameLayout viewHeader = (HeaderFrameLayout) child;
					// The result of setHeaderWidth decides whether to re-measure; children of
					// other classes are never resized.
					needToMeasure = viewHeader.setHeaderWidth(widthHeader);
				}
				if (needToMeasure) {
					AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) child
							.getLayoutParams();
					// Height is measured unconstrained so the header keeps its natural height,
					// while width is forced EXACTLY to the row width.
					int heightSpec = ViewGroup.getChildMeasureSpec(
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							0, layoutParams.height);
					int widthSpec = ViewGroup.getChildMeasureSpec(
							MeasureSpec.makeMeasureSpec(widthHeader, MeasureSpec.EXACTLY),
							0, layoutParams.width);
					child.measure(widthSpec, heightSpec);
					int w, h, layoutLeft, layoutTop, layoutRight, layoutBottom;
					w = child.getMeasuredWidth();
					h = child.getMeasuredHeight();
					layoutLeft = child.getLeft();
					layoutTop = child.getTop();
					layoutRight = layoutLeft + w;
					layoutBottom = layoutTop + h;
					// The child keeps its top-left corner and only its right and bottom edges move
					// to the new measured size; forceLayout then marks it for a full layout on the
					// next pass.
					child.layout(layoutLeft, layoutTop, layoutRight, layoutBottom);
					child.forceLayout();
				}
			}
			break;
			default:
				break;
			}

		}

	}

	/**
	 * Determines the number of columns and the width of each column.
	 * 
	 * @param availableSpace
	 *            The width available to GridView for placing columns.
	 * 
	 * @return Returns true if the columns did not fit at the requested width
	 *         and spacing, false otherwise.
	 */
	private boolean determineColumns(int availableSpace) {

		int requestedHorizontalSpacing = mRequestedHorizontalSpacing;
		int stretchMode = getStretchMode();
		int requestedColumnWidth = mRequestedColumnWidth;
		boolean didNotInitiallyFit = false;

		// Example: 500 px available, requested width 100 and spacing 10 under AUTO_FIT give
		// (500+10)/(100+10) = 4 columns; adding one spacing to the numerator accounts for there
		// being one gap fewer than columns.
		if (mRequestedNumColumns == GridView.AUTO_FIT) {
			if (requestedColumnWidth > 0) {
				// Client told us to pick the number of columns
				mNumColumns = (availableSpace + requestedHorizontalSpacing)
						/ (requestedColumnWidth + requestedHorizontalSpacing);
			} else {
				// Just make up a number if we don't have enough
				// info
				mNumColumns = 2;
			}
		} else {
			// We picked the columns
			mNumColumns = mRequestedNumColumns;
		}

		// Covers a width narrower than one column or a non-positive request, so the later division
		// by mNumColumns never sees zero.
		if (mNumColumns <= 0) {
			mNumColumns = 1;
		}

		switch (stretchMode) {
		case NO_STRETCH:
			// Nobody stretches
			mColumnWidth = requestedColumnWidth;
			mHorizontalSpacing = requestedHorizontalSpacing;
			break;

		default:
			// Continuing the example: 500 - 4*100 - 3*10 = 70 px left over. A negative value means
			// the requested sizes overflow, and the stretch below then shrinks them.
			int spaceLeftOver = availableSpace - (mNumColumns * requestedColumnWidth)
					- ((mNumColumns - 1) * requestedHorizontalSpacing);

			if (spaceLeftOver < 0) {
				didNotInitiallyFit = true;
			}

			switch (stretchMode) {
			case STRETCH_SPACING:
				// Stretch the range between columns to consume the
				// extra space
				mColumnWidth = requestedColumnWidth;
				if (mNumColumns > 1) {
					// With 70 px left over and 4 columns, each of the 3 gaps grows by 70/3 = 23,
					// making the spacing 33.
					mHorizontalSpacing = requestedHorizontalSpacing
							+ spaceLeftOver / (mNumColumns - 1);
				} else {
					mHorizontalSpacing = requestedHorizontalSpacing + spaceLeftOver;
				}
				break;

			case STRETCH_SPACING_UNIFORM:
				// Stretch the range between columns to consume the extra
				// space
				mColumnWidth = requestedColumnWidth;
				if (mNumColumns > 1) {
					// Divides by the column count plus one, so 4 columns give 10 + 70/5 = 24.
					mHorizontalSpacing = requestedHorizontalSpacing
							+ spaceLeftOver / (mNumColumns + 1);
				} else {
					mHorizontalSpacing = requestedHorizontalSpacing + spaceLeftOver;
				}
				break;

			case STRETCH_COLUMN_WIDTH:
				// Each column takes an equal share: 100 + 70/4 = 117, and integer division drops
				// the 2 px remainder.
				mColumnWidth = requestedColumnWidth + spaceLeftOver / mNumColumns;
				mHorizontalSpacing = requestedHorizontalSpacing;
				break;
			}
			break;
		}

		return didNotInitiallyFit;
	}

	private OnHeaderClickListener mOnHeaderClickListener;
	private OnChildClickListener mOnChildClickListener;

	/**
	 * @see android.widget.AbsListView#performItemClick(android.view.View, int,
	 *      long)
	 */
	@Override
	public boolean performItemClick(View v, final int position, long id) {
		boolean result = false;
		int viewType = mConnector.getItemViewType(position);
		switch (viewType) {
		case HeaderGridConnector.ITEM_TYPE_HEADER:
			playSoundEffect(SoundEffectConstants.CLICK);
			if (mOnHeaderClickListener != null) {
				mOnHeaderClickListener.onGroupClick(this, v,
						mConnector.getHeaderPosForTotalPos(position), id);
			} else {
				// The header index is read before toggling and its flat position is looked up
				// again afterwards, so the scroll target reflects the connector's state after the
				// toggle.
				int posHeader = mConnector.getHeaderPosForTotalPos(position);
				mConnector.toogleShutterMode();
				final int posTotal = mConnector.getTotalPosForHeaderPos(posHeader);
				// The Handler binds to the calling thread, the UI thread for click dispatch, so
				// setSelection runs there 200 ms later.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						setSelection(posTotal);
					}
				}, 200);

			}
			result = true;
			break;
		case HeaderGridConnector.ITEM_TYPE_CHILD:
			if (mOnChildClickListener != null) {
				playSoundEffect(SoundEffectConstants.CLICK);
				int posHeader = mConnector.getHeaderPosForTotalPos(position);
				int posChild = mConnector.getChildPosForTotalPos(position);
				mOnChildClickListener.onChildClick(this, v, posHeader, posChild, id);
			}
			// Neither branch calls super.performItemClick, so an OnItemClickListener set through
			// AdapterView is not invoked. Any other view type returns false.
			result = true;
			break;
		}

		return result;
	}

	public void setOnGroupClickListener(OnHeaderClickListener onHeaderClickListener) {
		mOnHeaderClickListener = onHeaderClickListener;
	}

	public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
		mOnChildClickListener = onChildClickListener;
	}

	/**
	 * @see android.widget.AbsListView#setAdapter(android.widget.ListAdapter)
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Plain adapters are refused. setAdapter(HeaderAdapter) reaches GridView through
		// super.setAdapter and so never comes through here.
		throw new RuntimeException(
				"For HeaderGridView, use setAdapter(HeaderGridAdapter) instead of "
						+ "setAdapter(ListAdapter)");
	}

	public void setAdapter(HeaderAdapter adapter) {
		if (adapter != null) {
			// The connector starts with mNumColumns, which is AUTO_FIT before the first measure;
			// onMeasure supplies the real count later.
			mConnector = new HeaderGridConnector(adapter, mNumColumns);
		} else {
			mConnector = null;
		}
		super.setAdapter(mConnector);
	}

	public int getHeaderPosForTotalPos(int posTotal) {
		return mConnector.getHeaderPosForTotalPos(posTotal);
	}

	public int getChildPosForTotalPos(int posTotal) {
		return mConnector.getChildPosForTotalPos(posTotal);
	}

	public interface OnHeaderClickListener {

		boolean onGroupClick(HeaderGridView parent, View v, int groupPosition, long id);
	}

	public interface OnChildClickListener {

		boolean onChildClick(HeaderGridView parent, View v, int headerPosition,
				int childPosition, long id);
	}

}
