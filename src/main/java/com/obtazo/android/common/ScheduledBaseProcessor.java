package com.obtazo.android.common;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Base processor that can be used to execute scheduled tasks. */
public class ScheduledBaseProcessor extends GenericBaseProcessor<ScheduledThreadPoolExecutor> {

	public ScheduledBaseProcessor(
		Context context
	) {
		super(context);
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.obtazo.android.common.GenericBaseProcessor#onStart()
	 */
	@Override
	public void onStart() {
		// The lock guards mExecutor, so concurrent starts create at most one pool.
		mLockExecutor.lock();
		
		try {
			if (mExecutor == null) {
				// The cast holds because this factory returns a ScheduledThreadPoolExecutor, here
				// with two core threads.
				mExecutor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(2);
			}
		} finally {
			mLockExecutor.unlock();
		}
	}
	
	/**
	 * Schedules a task to run repeatedly with the given delay between runs.
	 * Returns null if the executor has not been started.
	 */
	protected ScheduledFuture<?> addPeriodicTask(Runnable task, long intervallInMs) {

		ScheduledFuture<?> future = null;
		mLockExecutor.lock();
		try {
			if (mExecutor != null) {
				// The first run starts immediately, and each later run starts intervallInMs after
				// the previous one finishes, so runs never overlap. A task that throws is not run
				// again.
				future = mExecutor.scheduleWithFixedDelay(task, 0, intervallInMs, TimeUnit.MILLISECONDS);
			}
		} finally {
			mLockExecutor.unlock();
		}
		
		return future;
	}
}
