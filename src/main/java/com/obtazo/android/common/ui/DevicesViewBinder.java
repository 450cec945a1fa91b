/*
 * Fills device list rows for a SimpleCursorAdapter, and supplies the column and view-ID arrays
 * that BrowserFragmentDevices uses for its adapter and loader. The icon view gets the row's icon
 * URI, a disabled color filter when the device status is below online, and a fetch request when
 * the icon is still pending. The type view gets a formatted string of online/offline state and
 * device type. Other views return false, so the adapter's default binding fills them.
 */
package com.obtazo.android.common.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.android.common.ConnectionStock;
import com.obtazo.android.common.MediaLibraryContract;

class DevicesViewBinder implements SimpleCursorAdapter.ViewBinder {

    /**
     * Sorts by device name, ignoring case.
     */
    public static final String SORT_ORDER = "device_name COLLATE NOCASE";

	public static final String[] PROJECTION = { 
		"_id",
		"device_id",
		"icon_uri",
		"icon_status",
		"device_name",
		"device_type",
		"service_type",
		"device_status",
		"device_uri" };
	
	/**
	 * Paired by index with MAP_TO, for example icon_uri to R.id.icon; every column here must also
	 * be in PROJECTION.
	 */
	public static final String[] MAP_FROM = new String[] {
		"icon_uri",
		"device_name",
		"device_type",
		"service_type", };

	public static final int[] MAP_TO = new int[] { 
		R.id.icon,
		R.id.title,
		R.id.type,
		R.id.protocol, };
	
	private Context mContext = null;
	
	public DevicesViewBinder(Context context) {
		mContext = context;
	}
	
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

		boolean result = false;
		int idView = view.getId();
		String text = null;
		
		// The icon is always handled here, so true is returned and the adapter does not bind it
		// itself.
		if (idView == R.id.icon) {
			
			ImageView viewImg = (ImageView) view;
			
			// Set icon for device
			String iconUri = cursor.getString(columnIndex);
			if (!TextUtils.isEmpty(iconUri)) {
				Uri uriIcon = Uri.parse(iconUri);
				viewImg.setImageURI(uriIcon);
			}
			else {
				viewImg.setImageDrawable(null);
			}
			
			// Disable the display of the icon if it is not active
			int deviceStatus = cursor.getInt(cursor.getColumnIndex("device_status"));
			// Any status below STATUS_ONLINE dims the icon; the filter is cleared otherwise
			// because list rows are reused.
			if (deviceStatus < MediaLibraryContract.Devices.STATUS_ONLINE) {
				viewImg.setColorFilter(mContext.getResources().getColor(R.color.icon_color_filter_disable));
			}
			else {
				viewImg.setColorFilter(null);
			}

			// Check if icon is not available. That means we have to download it
			// from the device and then directly update it
			int iconStatus = cursor.getInt(cursor.getColumnIndex("icon_status"));
			// This runs each time the row is bound while the icon stays pending, so scrolling the
			// row back into view asks again.
			if (iconStatus == MediaLibraryContract.Icon.STATUS_PENDING) {
				
				// Get the content id
				long idContentDev = cursor.getLong(cursor.getColumnIndex("device_id"));

				// Ask connection stock to update icon
				ConnectionStock conStock = ConnectionStock.getInstance();
				if (conStock != null) {
					conStock.updateDeviceIcon(idContentDev);
				}
			}

			result = true;
		}
		else if (idView == R.id.type) {
			
			String devType = cursor.getString(columnIndex);
			// Device status 1 means offline
			String status = (cursor.getInt(cursor.getColumnIndex("device_status")) != MediaLibraryContract.Devices.STATUS_OFFLINE) ? "online" : "offline";
			// The third format argument is always an empty string.
			text = mContext.getString(R.string.connectbrowserlib_entry_client, status, devType, "");
		}

		// Only the type branch sets text; title and protocol fall through with false, so the
		// adapter applies its default text binding to them.
		if (!TextUtils.isEmpty(text)) {			
			TextView viewText = (TextView) view;
			viewText.setText(text);
			result = true;
		}
		
		return result;
	}
}
