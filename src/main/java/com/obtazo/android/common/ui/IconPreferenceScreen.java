/*
 * A preference row with its own layout and an optional icon in the view with id android.R.id.icon.
 * Each setter stores a Drawable and then calls updateDrawable, which only reaches the ImageView
 * once onBindView has found it. An icon set before binding is therefore applied when the row is
 * bound.
 */
package com.obtazo.android.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class IconPreferenceScreen extends Preference {
	
	private ImageView mImageView;
	private Drawable mDrawable;
	
	public IconPreferenceScreen(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		setLayoutResource(R.layout.icon_preference_screen);
	}
	
	public IconPreferenceScreen(Context context, AttributeSet attr) {
		super(context, attr);
		setLayoutResource(R.layout.icon_preference_screen);
	}
	
	public IconPreferenceScreen(Context context) {
		super(context);
		setLayoutResource(R.layout.icon_preference_screen);
	}
	
	public void setIconResource(int resId) {
		mDrawable = getContext().getResources().getDrawable(resId);
		updateDrawable();
	}
	
	public void setIconDrawable(Drawable drawable) {
		mDrawable = drawable;
		updateDrawable();
	}
	
	public void setIconSource(String src) {
		mDrawable = new BitmapDrawable(src);
		updateDrawable();
	}
	
	public void setIconBitmap(Bitmap bitmap) {
		mDrawable = new BitmapDrawable(bitmap);
		updateDrawable();
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		mImageView = (ImageView) view.findViewById(android.R.id.icon);
		updateDrawable();
	}
	
	/**
	 * Before the first bind mImageView is null and nothing happens. A null drawable hides the icon
	 * with GONE, so it takes no space.
	 */
	private void updateDrawable() {
		if (mImageView != null) {
			mImageView.setImageDrawable(mDrawable);
			mImageView.setVisibility(mDrawable != null ? View.VISIBLE : View.GONE);
		}
	}
	
}
