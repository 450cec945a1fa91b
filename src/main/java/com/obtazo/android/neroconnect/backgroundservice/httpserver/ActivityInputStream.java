/*
 * Wraps another InputStream to report its activity: construction registers an activity key with a
 * ServiceActivityRegistrar and close unregisters it, so the registrar sees the stream as busy
 * between the two calls. Each read forwards to the wrapped stream and passes the byte count to
 * logReading, which totals the bytes and, at throttled intervals, logs the total and elapsed time
 * formatted by byteSizeToString and millisecDiffToString. mark, reset, skip and available forward
 * unchanged and are not counted.
 */
package com.obtazo.android.neroconnect.backgroundservice.httpserver;

import com.obtazo.android.neroconnect.services.ServiceActivityRegistrar;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

public class ActivityInputStream extends InputStream {
	private static final Logger log = Logger.getLogger(ActivityInputStream.class.getSimpleName());

	/**
	 * All instances register under this one key, the class's simple name.
	 */
	private static final String ACTIVITY_KEY = ActivityInputStream.class.getSimpleName();

	private static final long GB = 1024 * 1024 * 1024;

	private static final long MB = 1024 * 1024;

	private static final long KB = 1024;

	private static final long HOUR = 60 * 60 * 1000;

	private static final long MIN = 60 * 1000;

	private static final long SEC = 1000;

	private String mLabel;

	private final InputStream mInputStream;

	private final ServiceActivityRegistrar mRegistrar;

	private long mActivityStartTime = System.currentTimeMillis();

	// Count down to zero and then log new entry.
	private long mLogCountDown;

	/**
	 * Byte budget restored after each log line; logReading logs early once more than this many
	 * bytes have been read since the previous line.
	 */
	private static final long COUNT_DOWN_BYTES = 2 * MB;

	private long mLogTime = System.currentTimeMillis();

	private long mReadBytes;

	public ActivityInputStream(String label, InputStream inputStream, ServiceActivityRegistrar registrar) {
		this.mLabel = label;
		this.mRegistrar = registrar;
		this.mRegistrar.registerActivity(ACTIVITY_KEY);
		this.mInputStream = inputStream;
		log.info("start stream activity \"" + this.mLabel + "\"");
		this.mLogCountDown = COUNT_DOWN_BYTES;
	}

	@Override
	public int available() throws IOException {
		return this.mInputStream.available();
	}

	public void close() throws IOException {
		log.info("close stream activity \"" + this.mLabel + "\"");
		this.mRegistrar.unregisterActivity(ACTIVITY_KEY);
		this.mInputStream.close();
	}

	public void mark(int readlimit) {
		this.mInputStream.mark(readlimit);
	}

	public boolean markSupported() {
		return this.mInputStream.markSupported();
	}

	/**
	 * A line is written only if at least 5 seconds have passed since the previous one, and then
	 * only if 5 minutes have passed or the countdown went negative. Example: reading 3 MB within 6
	 * seconds drives the countdown from 2 MB to -1 MB, so a line appears at the first read after
	 * the 5-second mark; a slow trickle logs once every 5 minutes.
	 */
	private void logReading(int length) {
		this.mReadBytes += length;
		this.mLogCountDown -= length;
		long currentTime = System.currentTimeMillis();
		if (currentTime - this.mLogTime >= 5 * 1000) {
			if (currentTime - this.mLogTime >= 5 * 60 * 1000 || this.mLogCountDown < 0) {
				long activityInMillis = currentTime - this.mActivityStartTime;
				log.info("stream activity: " + byteSizeToString(this.mReadBytes) + " done in "
						+ millisecDiffToString(activityInMillis) + " for \"" + this.mLabel + "\"");
				// Only the countdown and timer restart; mReadBytes keeps growing, so each line
				// shows the total since the stream was opened.
				this.mLogCountDown = COUNT_DOWN_BYTES;
				this.mLogTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Below 10 kB prints plain bytes; otherwise uses the largest unit keeping the count under 10
	 * of the next one, with a tenths digit from integer division by unit/10. Example: 20000 bytes
	 * gives 20000/1024 = 19 and (20000/102) % 10 = 6, so "19.6 kB".
	 */
	private static String byteSizeToString(long sizeInBytes) {
		StringBuffer temp = new StringBuffer();
		if (sizeInBytes < 10 * KB) {
			temp.append(sizeInBytes).append(" bytes");
		} else if (sizeInBytes < 10 * MB) {
			temp.append(sizeInBytes / KB).append(".").append((sizeInBytes / (KB / 10)) % 10).append(" kB");
		} else if (sizeInBytes < 10 * GB) {
			temp.append(sizeInBytes / MB).append(".").append((sizeInBytes / (MB / 10)) % 10).append(" MB");
		} else {
			temp.append(sizeInBytes / GB).append(".").append((sizeInBytes / (GB / 10)) % 10).append(" GB");
		}

		return temp.toString();
	}

	/**
	 * Under 2 s prints milliseconds, under 2 min seconds with one decimal, otherwise
	 * hours:minutes:seconds.tenths without zero padding. Example: 3723400 gives 3723400/3600000 =
	 * 1, 62 % 60 = 2, 3723 % 60 = 3 and 37234 % 10 = 4, so "1:2:3.4".
	 */
	private static String millisecDiffToString(long millisecDiff) {
		StringBuffer temp = new StringBuffer();
		if (millisecDiff < 2 * SEC) {
			temp.append(millisecDiff).append(" millisec");
		} else if (millisecDiff < 2 * MIN) {
			temp.append(millisecDiff / SEC).append(".").append((millisecDiff / (SEC / 10)) % 10).append(" sec");
		} else {
			temp.append(millisecDiff / HOUR).append(":").append((millisecDiff / MIN) % 60).append(":").append(
					(millisecDiff / SEC) % 60).append(".").append((millisecDiff / (SEC / 10)) % 10);
		}
		return temp.toString();
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		int ret = this.mInputStream.read(buffer, offset, length);
		// End of stream (-1) is counted as zero bytes so it never lowers the total or raises the
		// countdown.
		logReading(ret < 0 ? 0 : ret);
		return ret;
	}

	public int read(byte[] buffer) throws IOException {
		int ret = this.mInputStream.read(buffer);
		logReading(ret < 0 ? 0 : ret);
		return ret;
	}

	public int read() throws IOException {
		int ret = this.mInputStream.read();
		// ret is the byte value, not a count: one byte was read unless at end of stream
		logReading(ret < 0 ? 0 : 1);
		return ret;
	}

	public synchronized void reset() throws IOException {
		this.mInputStream.reset();
	}

	public long skip(long byteCount) throws IOException {
		return this.mInputStream.skip(byteCount);
	}
}
