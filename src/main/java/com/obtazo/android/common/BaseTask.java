/*
 * A runnable, priority-ordered unit of work. Subclasses implement onRun, and run reports the
 * outcome to an optional ResultReceiver: RESULT_OK with no data on success, or RESULT_CANCELED
 * with the exception message under EXTRA_ERROR_MSG when onRun throws any Exception.
 */
package com.obtazo.android.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;

public abstract class BaseTask implements Runnable, Comparable<BaseTask> {

    private Context mContext        = null;
    private Uri     mUriContent     = null;
    private int     mPriority       = 0;
    private ResultReceiver mReceiver= null;

    public BaseTask(Context ctx, Uri uriContent, int priority, ResultReceiver receiver) {
        this.mContext       = ctx;
        this.mUriContent    = uriContent;
        this.mPriority      = priority;
        this.mReceiver      = receiver;
    }

    @Override
    public void run() {
        int     resultCode  = Activity.RESULT_OK;
        Bundle  resultData  = null;

        try {
            onRun();
        }
        catch (Exception e) {
            e.printStackTrace();
            resultCode  = Activity.RESULT_CANCELED;
            resultData  = new Bundle();
            resultData.putString(MediaLibraryContract.EXTRA_ERROR_MSG, e.getMessage());
        }
        if (mReceiver != null) {
            mReceiver.send(resultCode, resultData);
        }
    }

    protected abstract void onRun() throws IOException;

    @Override
    public int compareTo(BaseTask another) {
        // Orders by ascending priority. With priorities 2 and 5, 2 - 5 = -3, so the task with
        // priority 2 sorts first in any natural ordering.
        return getPriority() - another.getPriority();
    }

    protected Context getContext() {
        return mContext;
    }

    protected Uri getContentUri() {
        return mUriContent;
    }

    protected int getPriority() {
        return mPriority;
    }

}
