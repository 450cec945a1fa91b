package com.obtazo.android.common.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

/**
 * After onCreate of the Activity, call initialize to set up the custom font
 *
 */
public class CustomFontHelper implements LayoutInflater.Factory {
	
	private static final String CUSTOM_FONT_PATH = "fonts/custom.ttf";
	private static final String ASSETS_FONT_PATH = "fonts";
	private static final String LOG_TAG = CustomFontHelper.class.getSimpleName();
	
	/**
	 * The typeface is shared by all instances and loaded once per process. It stays null when the
	 * font asset is absent, and then the helper never installs itself.
	 */
	private static Typeface customTypeface = null;
	
	private LayoutInflater.Factory mLayoutFactory = null;
	private Handler mHandlerGui = null;
	
	public CustomFontHelper() {
	}
	
	/**
	 * The Handler created here binds to the calling thread's looper, and the posted line-spacing
	 * changes run on that thread.
	 */
	public void initialize(Context context, LayoutInflater.Factory factoryDefault) {
		
		if (customTypeface == null) {
			createCustomTypeface(context);
		}
		
		if (customTypeface != null) {
			Log.d(LOG_TAG, "Found custom font " + CUSTOM_FONT_PATH);
			
			// Save one reference for this activity
			mHandlerGui = new Handler();
			mLayoutFactory = factoryDefault;
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				
				try {
					// A LayoutInflater accepts only one factory. If one is already set, this
					// throws; the helper then stays inactive, and this is logged and tolerated.
					inflater.setFactory(this);
					Log.d(LOG_TAG, "Set myself as layout factory");
				}
				catch (IllegalStateException exc) {
					Log.w(LOG_TAG, "Could not set myself as layout factory", exc);
				}
			}
		}
		
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		
		View view = null;
		
		try {
			String strPrefix = null;
			// Unqualified tag names are platform widgets: most live in android.widget, and
			// ViewStub lives in android.view. Qualified names get no prefix.
			if (!name.contains(".")) {
				strPrefix = "android.widget.";

				if (name.equals("ViewStub")) {
					strPrefix = "android.view.";
				}
			}

			// The previous factory gets the first chance, so views it creates still receive the
			// font below.
			if (mLayoutFactory != null) {
				view = mLayoutFactory.onCreateView(name, context, attrs);
			}
			
			if (view == null) {
				view = LayoutInflater.from(context).createView(name, strPrefix, attrs);
			}
			
			
			// Every TextView subclass, such as Button or EditText, gets the typeface.
			if (customTypeface != null && view instanceof TextView) {
				
				final TextView viewText = (TextView) view;

				TextPaint paint = viewText.getPaint();
				if (paint != null) {
					paint.setTypeface(customTypeface);
				}

				// For some reason the line spacing has already been set at this point.
				// If we set it here, it does not have any effect. Therefore we post
				// a request to the main thread to change the spacing after the others.
				mHandlerGui.post(new Runnable() {
					@Override
					public void run() {
						viewText.setLineSpacing(0, 1);
					}
				});
			}
		}
		catch (ClassNotFoundException exc) {
			// This is non-fatal if you have the rest of the views inflated in your class.
			Log.w(LOG_TAG, "Default layout inflater could not create view " + name, exc);
		}
		
		return view;
	}
	
	public static void createCustomTypeface(Context context) {
		try {
			if (isCustomFontAvailable(context)) {
				// A font that cannot be loaded surfaces from createFromAsset as a
				// RuntimeException. The IOException comes from listing the assets.
				customTypeface = Typeface.createFromAsset(context.getAssets(), CUSTOM_FONT_PATH);
			}
		}
		catch (RuntimeException exc) {
			// Do not fail if the custom font is not used
			Log.d(LOG_TAG, "No custom font found", exc);
		}
		catch (IOException exc) {
			// Do not fail if the custom font is not used
			exc.printStackTrace();
			Log.d(LOG_TAG, "No custom font found", exc);
		}
	}
	
	private static boolean isCustomFontAvailable(Context context) throws IOException {
		
		boolean result = false;
		
		// Check if the asset folder does exist at all
		AssetManager assetManager = context.getAssets();
		if (assetManager == null) {
			Log.d(LOG_TAG, "No custom font found. Missing asset support.");
		}
		else {
			
			// Check if the font assets are there
			String[] list = assetManager.list(ASSETS_FONT_PATH);
			if (list == null || list.length == 0) {
				Log.d(LOG_TAG, "No custom font found. Missing font assets.");
			}
			else {
				
				// Check if the custom font is there
				boolean available = false;
				
				for (String localPath: list) {
					// AssetManager.list returns names relative to the folder, so each name is
					// joined with the folder before the comparison. For example, "custom.ttf"
					// becomes "fonts/custom.ttf".
					if (TextUtils.equals(ASSETS_FONT_PATH  + "/" + localPath , CUSTOM_FONT_PATH)) {
						available = true;
						break;
					}
				}
				
				if (!available) {
					Log.d(LOG_TAG, "No custom font found. Missing custom font asset."); 
				}
				else {
					result = true;
				}
			}
		}
		
		return result;
	}

}
