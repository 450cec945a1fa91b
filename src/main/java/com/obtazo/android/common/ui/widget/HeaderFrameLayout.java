package com.obtazo.android.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * This frame layout is a layout for header views. That is,
 * it applies restrictions for the header view width. 
 */
public class HeaderFrameLayout extends FrameLayout {
	
	/**
	 * 0 or less leaves the width spec from the parent untouched.
	 */
	private int mHeaderWidth = 0;
	
	public HeaderFrameLayout(Context context) {
		super(context);
	}
	
	public HeaderFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * set the header pixel width, using the element layout (EXACT).
	 * @param newWidth pixels
	 * @return true if the width has changed
	 */
	public boolean setHeaderWidth(int newWidth) {
		
		// check parameters.
		boolean hasChanged = (mHeaderWidth != newWidth);
		
		// so far, so good.
		if(hasChanged) mHeaderWidth = newWidth;
		
		// return status.
		return hasChanged;
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// check parameter
		if(mHeaderWidth > 0)
		{
			// EXACTLY forces this width regardless of what the parent offers.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(mHeaderWidth, MeasureSpec.EXACTLY);
		}
		
		// let the super class do the work.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
}
