package com.obtazo.android.common;

import android.os.ResultReceiver;

import java.util.concurrent.FutureTask;

/**
 * A future task that reports its completion via a result receiver.
 */
public class ResultFuture extends FutureTask<Void> {

	private ResultReceiver mReceiver = null;
	private long mId = 0;

	/**
	 * Creates a new future.
	 * 
	 * @param runnable The runnable that is executed.
	 * 
	 * @param result The (empty) result value of the future.
	 * 
	 * @param receiver The receiver that retrieves the result.
	 */
	public ResultFuture(
		final Runnable runnable,
		final Void result,
		final long id,
		final ResultReceiver receiver
	) {
		super(runnable, result);
		
		mReceiver = receiver;
		mId = id;
	}
	
	@Override
	protected void done() {
		super.done();
		
		if (mReceiver != null) {
			int resultCode = MediaLibraryContract.RESULT_OK;
			if (isCancelled()) {
				resultCode = MediaLibraryContract.RESULT_CANCELLED;
			}
			
			mReceiver.send(resultCode, null);
		}
	}
	
	/**
	 * Returns the ID of the future.
	 * 
	 * @return The ID.
	 */
	public long getId() {
		return mId;
	}

}
