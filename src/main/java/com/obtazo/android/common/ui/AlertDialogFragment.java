/*
 * Shows one of three dialogs: an indeterminate progress dialog, a message with a single OK button,
 * or a yes/no question. The choice rests on an integer ID stored with the title and message in the
 * fragment arguments. newInstance writes those arguments and attaches the click listener,
 * onCreateDialog reads them back to build the dialog, and show adds the fragment under a shared
 * tag after removing whatever was there. The listener lives only in a field, so if the system
 * recreates the fragment it is null and the button handlers skip the callback.
 */
package com.obtazo.android.common.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

public class AlertDialogFragment extends DialogFragment {

	public static final String TAG_BACKSTACK = "alert_dialog";

	/**
	 * Only these three values are matched in onCreateDialog; they are passed as idDialog to
	 * newInstance.
	 */
	public static final int DIALOG_ID_PROGRESS = 8732;
	public static final int DIALOG_ID_OK = 8733;
	public static final int DIALOG_ID_YES_NO = 8734;
	
	private static final String ARG_DIALOG_ID = "dialog_id";
	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	
	private static final String LOG_TAG = AlertDialogFragment.class.getSimpleName();
	
	public interface DialogClickListener {
		void onPositivClick();
		void onNeutralClick();
		void onNegativClick();
	}
	
	/**
	 * Null when no listener was given; each button handler checks it before calling.
	 */
	DialogClickListener mListener = null;

	public static AlertDialogFragment newInstance(int idDialog, DialogClickListener listener, CharSequence title, CharSequence msg) {
		AlertDialogFragment fragment = new AlertDialogFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_DIALOG_ID, idDialog);
		args.putCharSequence(ARG_TITLE, title);
		args.putCharSequence(ARG_MESSAGE, msg);
		
		fragment.setArguments(args);
		fragment.setDialogClickListener(listener);
		
		return fragment;
    }
	
	
	private void setDialogClickListener(DialogClickListener listener) {
		mListener = listener;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Expects the arguments bundle that newInstance sets.
		int id = getArguments().getInt(ARG_DIALOG_ID);
		CharSequence title = getArguments().getCharSequence(ARG_TITLE);
		CharSequence msg = getArguments().getCharSequence(ARG_MESSAGE);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(msg);

		Dialog dialogRet = null;

		Log.d(LOG_TAG, "Create dialog for ID " + id);
		switch (id) {
			case DIALOG_ID_PROGRESS: {
				// The progress case ignores the builder and creates its own dialog with the same
				// title and message, shown as indeterminate because the last argument is true.
				dialogRet = ProgressDialog.show(getActivity(), title, msg, true);
				break;
			}
			
			case DIALOG_ID_OK: {				
				// The OK dialog is marked non-cancelable, so its neutral button is the intended
				// way out, and that button reports onNeutralClick.
				builder.setCancelable(false);
				
				builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								if (mListener != null) {
									mListener.onNeutralClick();
								}
							}
				});
				
				dialogRet = builder.create();
				break;
			}
			
			case DIALOG_ID_YES_NO: {
				builder.setTitle(title);
				builder.setMessage(msg);
				
				builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (mListener != null) {
							mListener.onPositivClick();
						}
					}
				});
				
				// The No button has no listener: it just dismisses the dialog, so onNegativClick
				// is never called from this dialog.
				builder.setNegativeButton(android.R.string.no, null);
				
				dialogRet = builder.create();
				break;
			}
		}
		
		
		return dialogRet;
	}
	
	public void show(FragmentManager manager) {

	    FragmentTransaction ft = manager.beginTransaction();
        // A dialog already added under the shared tag is removed in the same transaction, so each
        // call through this method leaves only the newest dialog under that tag.
        Fragment fragmentPrev = manager.findFragmentByTag(TAG_BACKSTACK);
        if (fragmentPrev != null) {
        	ft.remove(fragmentPrev);
        }

        ft.add(this, TAG_BACKSTACK);
	    // The commit is scheduled, not run at once, and it must happen before the host saves its
	    // state.
	    ft.commit();
	}	
}
