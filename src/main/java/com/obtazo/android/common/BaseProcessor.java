/*
 * Provides a fixed-size thread pool as the executor of the generic processor base. The pool is
 * created lazily under the base's executor lock. A rejection policy is included that makes room
 * for a new task by dropping the newest queued one.
 */
package com.obtazo.android.common;

import android.content.Context;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class BaseProcessor extends GenericBaseProcessor<ThreadPoolExecutor> {

    public static class DiscardLastPolicy implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            if (!e.isShutdown()) {
                BlockingDeque<Runnable> workQueue = (BlockingDeque<Runnable>) e.getQueue();
                // Removes the most recently queued task and cancels it without interrupting if it
                // is a FutureTask, so anyone waiting on it sees cancellation. The rejected task is
                // then submitted again. On a shut-down executor the rejected task is simply
                // dropped.
                Runnable taskLast = workQueue.pollLast();
                if (taskLast != null) {
                    if (taskLast instanceof FutureTask<?>) {
                        FutureTask<?> taskFuture = (FutureTask<?>) taskLast;
                        taskFuture.cancel(false);
                    }
                }
                e.execute(r);
            }
        }

    }

    public BaseProcessor(Context ctx) {
        super(ctx);
    }

    @Override
    public void onStart() {
        mLockExecutor.lock();
        try {
            // The null check under the lock keeps repeated onStart calls from creating a second
            // pool.
            if (mExecutor == null) {
                mExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(getThreadCount());
            }
        } finally {
            mLockExecutor.unlock();
        }

    }

}
