package com.obtazo.android.common;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

/**
 * Loads a fixed number of cursors together and delivers them as one array, index by index.
 */
public class CursorArrayLoader extends AsyncTaskLoader<Cursor[]> {

    private final Loader<Cursor[]>.ForceLoadContentObserver mObserver;
    private int                         mCount      = 0;
    private final QueryParameter[]      mQueries;
    private Cursor[]                    mCursors    = null;

    /**
     * The count is fixed here; positions outside 0 to count-1 can never hold a query.
     */
    public CursorArrayLoader(Context context, int count) {
        super(context);
        mCount      = count;
        mQueries    = new QueryParameter[mCount];
        mObserver   = new ForceLoadContentObserver();
    }

    /**
     * Out-of-range positions are ignored without error.
     */
    public void setQuery(int pos, QueryParameter query) {
        if (pos >= 0 && pos < mCount) {
            mQueries[pos]   = query;
        }
    }

    @Override
    public Cursor[] loadInBackground() {
        Cursor[]    cursors = new Cursor[mCount];
        // Every position must have a query set before loading starts, or this loop throws.
        try {
        for (int i = 0; i < mCount; i++) {
            final QueryParameter query  = mQueries[i];
            final Cursor cursor = getContext().getContentResolver().query(query.getUri(),
                    query.getProjection(), query.getSelection(),
                    query.getSelectionArgs(), query.getSortOrder());

            if (cursor != null) {
                // Ensure the cursor window is filled
                cursor.getCount();
                // Any change in any cursor's data forces a reload of the whole array.
                registerContentObserver(cursor, mObserver);
            }
            cursors[i] = cursor;
        }
        } catch (RuntimeException e) {
            for (Cursor cr : cursors) {
                if (cr != null && !cr.isClosed()) {
                    cr.close();
                }
            }
            throw e;
        }
        return cursors;
    }

    /**
     * Registers an observer to get notifications from the content provider
     * when the cursor needs to be refreshed.
     */
    void registerContentObserver(Cursor cursor, ContentObserver observer) {
        cursor.registerContentObserver(mObserver);
    }

    @Override
    public void deliverResult(Cursor[] cursor) {
        // A result that arrives after reset has no consumer, so its cursors are closed here.
        if (isReset()) {
            // An async query came in while the loader is stopped
            if (cursor != null) {
                for (Cursor cr : cursor) {
                    if (cr != null) {
                        cr.close();
                    }
                }
            }
            return;
        }
        Cursor[] oldCursor  = mCursors;
        mCursors    = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        // Old cursors are closed only when the new array does not reuse them at the same index, so
        // delivered cursors stay open.
        if (oldCursor != null) {
            int iCur = 0;
            for (Cursor oldCr : oldCursor) {
                if (oldCr != null && !oldCr.isClosed()) {
                    if (cursor == null || oldCr != cursor[iCur]) {
                        oldCr.close();
                    }
                }
                iCur++;
            }
        }
    }

    /**
     * Starts an asynchronous load of the cursor data. When the result is ready the callbacks
     * will be called on the UI thread. If a previous load has been completed and is still valid
     * the result may be passed to the callbacks immediately.
     *
     * Must be called from the UI thread
     */
    @Override
    protected void onStartLoading() {
        // A cached result is delivered at once, then reloaded only if content changed while
        // stopped.
        if (mCursors != null) {
            deliverResult(mCursors);
        }
        if (takeContentChanged() || mCursors == null) {
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor[] cursor) {
        if (cursor != null) {
            for (Cursor cr : cursor) {
                if (cr != null && !cr.isClosed()){
                    cr.close();
                }
            }
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Reset drops the cache, so the next start always triggers a fresh load.
        if (mCursors != null) {
            for (Cursor cr : mCursors) {
                if (cr != null && !cr.isClosed()){
                    cr.close();
                }
            }
            mCursors = null;
        }
    }

}
