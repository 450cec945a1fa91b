/*
 * Base for components that run work on a ThreadPoolExecutor owned by a subclass: nothing here
 * assigns mExecutor except clearing it, so a subclass sets it, for example in onStart; addTask
 * submits through it and onStop shuts it down. Every access to mExecutor in this class happens
 * under mLockExecutor, so submissions and counts see either a live executor or null.
 */
package com.obtazo.android.common;

import android.content.Context;

import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class GenericBaseProcessor<T extends ThreadPoolExecutor> {

    private Context mContext = null;
    protected T mExecutor = null;
    protected Lock mLockExecutor = new ReentrantLock();

    public abstract void onStart();

    public GenericBaseProcessor(Context context) {
        mContext = context;
    }

    /**
     * shutdownNow interrupts running tasks and discards queued ones; afterwards addTask returns
     * null until a new executor is set.
     */
    public void onStop() {
        mLockExecutor.lock();
        try {
            if (mExecutor != null) {
                mExecutor.shutdownNow();
            }
            mExecutor = null;
        } finally {
            mLockExecutor.unlock();
        }
    }

    /**
     * Counts only queued tasks, not running ones, so this can be false while work is still
     * executing.
     */
    public boolean hasTasks() {
        boolean bRet = false;

        mLockExecutor.lock();
        try {
            bRet = mExecutor != null && mExecutor.getQueue().size() > 0;
        } finally {
            mLockExecutor.unlock();
        }

        return bRet;
    }

    public int getTasksCount() {
        int bRet = 0;
        mLockExecutor.lock();
        try {
            if (mExecutor != null) {
                bRet = mExecutor.getQueue().size();
            }
        } finally {
            mLockExecutor.unlock();
        }
        return bRet;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Returns null instead of throwing when no executor is set.
     */
    protected Future<?> addTask(Runnable runnable) {
        Future<?> bRet = null;
        mLockExecutor.lock();
        try {
            if (mExecutor != null) {
                bRet = mExecutor.submit(runnable);
            }
        } finally {
            mLockExecutor.unlock();
        }
        return bRet;
    }

    /**
     * Default pool size of 2; subclasses can override it.
     */
    protected int getThreadCount() {
        return 2;
    }
}
