/*
 * A small "refreshing" popup placed at the top right of the activity's content view and driven by
 * a Handler. showDelayed posts a task that shows the popup and then calls hideDelayed; hide
 * cancels both pending tasks and dismisses the popup. A non-null mTaskShow or mTaskHide blocks new
 * calls of the same kind. mTaskShow is not cleared after it runs, so showDelayed does nothing
 * again until hide is called. createContent sizes the window once.
 */
package com.obtazo.android.common.ui.actionbar;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtazo.android.common.ui.R;

public class RefreshPopup extends PopupWindow {
	
	private Activity mActivity = null;
	
	private int mWidth = 0;
	private int mHeight = 0;
	private int mBkgPaddingRight = 0;
	
	private Handler mHandlerUi = null;
	private Runnable mTaskShow = null;
	private Runnable mTaskHide = null;
	
	public RefreshPopup(Activity activity) {
		// PopupWindow takes a content view here; createContent replaces this placeholder with the
		// text view.
		super(new View(activity));
		
		mActivity = activity;
		// The Handler binds to the looper of the constructing thread, so the posted tasks run on
		// that thread.
		mHandlerUi = new Handler();
		
		createContent();
	}
	
	public void show() {
		View viewContent = mActivity.findViewById(android.R.id.content);
		
		// If the content view is missing or not on screen, the call does nothing.
		if ((viewContent != null) && viewContent.isShown()) {
			int offsetX = getOffset(viewContent);
			showAtLocation(viewContent, Gravity.TOP | Gravity.RIGHT, offsetX, viewContent.getTop());
		}
	}
	
	public void hide() {
		if (mHandlerUi != null) {
			if (mTaskShow != null) {
				mHandlerUi.removeCallbacks(mTaskShow);
				mTaskShow = null;
			}
			if (mTaskHide != null) {
				mHandlerUi.removeCallbacks(mTaskHide);
				mTaskHide = null;
			}
		}
		
		// Pending tasks have already been cancelled above, even when the content view is not
		// shown.
		View viewContent = mActivity.getWindow().findViewById(android.R.id.content);
		if ((viewContent != null) && viewContent.isShown()) {
			if (isShowing()) {
				dismiss();
			}
		}
	}
	
	public void showDelayed(final int delayInMs, final int durationInMs) {
		if (mHandlerUi == null) {
			return;
		}
		
		if (mTaskShow != null) {
			return;
		}
		
		// A pending auto-hide is cancelled so it cannot cut short the next show.
		if (mTaskHide != null) {
			mHandlerUi.removeCallbacks(mTaskHide);
			mTaskHide = null;
		}
		
		mTaskShow = new Runnable() {
			@Override
			public void run() {
				show();
				hideDelayed(durationInMs);
			}
		};
		mHandlerUi.postDelayed(mTaskShow, delayInMs);
	}
	
	public void hideDelayed(final int delayInMs) {
		if (mHandlerUi == null) {
			return;
		}
		
		if (mTaskHide != null) {
			return;
		}
		
		mTaskHide = new Runnable() {
			@Override
			public void run() {
				hide();
			}
		};
		
		mHandlerUi.postDelayed(mTaskHide, delayInMs);
	}
	
	private void createContent() {
		TextView viewText = new TextView(mActivity);
		viewText.setText(R.string.popup_refreshing);
		
		// An UNSPECIFIED spec lets the TextView report its natural size.
		int specMeasure = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		viewText.measure(specMeasure, specMeasure);
		
		Drawable background = mActivity.getResources().getDrawable(R.drawable.popup_below);
		
		Rect padding = new Rect();
		background.getPadding(padding);
		
		// The window size is the text size plus the background padding. For example, 100x20 text
		// with padding 10/8/12/8 (left/top/right/bottom) gives a 122x36 window and
		// mBkgPaddingRight 12.
		mWidth = viewText.getMeasuredWidth() + padding.left + padding.right;
		mHeight = viewText.getMeasuredHeight() + padding.top + padding.bottom;
		mBkgPaddingRight = padding.right;
		
		setContentView(viewText);
		setWidth(mWidth);
		setHeight(mHeight);
		setBackgroundDrawable(background);
		setAnimationStyle(R.style.Animation_Popup);
	}
	
	private int getOffset(View viewContent) {
		int result = 0;
		
		View viewProgress = mActivity.findViewById(R.id.actionbar_progress);
		if (viewProgress != null) {
			Rect rectGlobal = new Rect();
			if (viewProgress.getGlobalVisibleRect(rectGlobal)) {
				// The offset lines the popup's text edge up with the centre of the progress view.
				// For example, content right 480 and progress from 400 to 440 give centre 420;
				// with padding 12 the offset is 48. It stays 0 when there is no visible progress
				// view.
				int xProgressOffset = (rectGlobal.right + rectGlobal.left) / 2;
				result = viewContent.getRight() - xProgressOffset - mBkgPaddingRight;
			}
		}
		
		return result;
	}
	
}
