/*
 * Reads a file as a window that starts at a byte offset and yields at most a limit of bytes. Each
 * constructor opens the file and then calls prepare, which seeks to the offset and sets up the
 * byte budget. mRemaining holds the budget: each read and skip override caps its request to it and
 * returns -1 once it reaches zero. mark and reset save and restore the budget along with the
 * stream position.
 */
package com.obtazo.android.neroconnect.services.fileservice;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class FileReadInputStream extends FileInputStream {

	private long mOffset;
	private long mLimit;
	/**
	 * Bytes still allowed before the window ends; starts equal to mLimit.
	 */
	private long mRemaining;
	private long mMarkLimit;
	
	public FileReadInputStream(java.io.File file, long offset, long limit) throws IOException {
		super(file);
		mOffset = offset;
		mLimit = limit;
		prepare();
	}

	public FileReadInputStream(FileDescriptor fd, long offset, long limit) throws IOException {
		super(fd);
		mOffset = offset;
		mLimit = limit;
		prepare();
	}
	
	public FileReadInputStream(String path, long offset, long limit) throws IOException {
		super(path);
		mOffset = offset;
		mLimit = mMarkLimit = limit;
		prepare();
	}
	
	private void prepare() throws IOException {
		// The base skip may move less than asked, so the shortfall is consumed by reading; an
		// offset of 0 skips nothing.
		long skipped = super.skip(mOffset);
		skipOffset(mOffset - skipped);
		// A limit of zero or less means the window runs to end of file.
		if (mLimit <= 0) {
			mLimit = Long.MAX_VALUE;
		}
		mRemaining = mLimit;
	}

	// Skips the remaining offset by reading, if skip() did not move far enough
	private long skipOffset(long offs) throws IOException {
		long skipped = 0;
		if (offs > 0) {
			int n;
			// Discards bytes in 32 KiB chunks and shortens the last one, so an offset of 70000
			// reads 32768, 32768, then 4464 bytes; it stops early at end of file.
			int buffSize = 32 * 1024;
			byte[] buffer = new byte[buffSize];
			do {
				n = buffSize;
				if (n > offs) {
					n = (int)offs;
				}
				n = super.read(buffer, 0, n);
				if (n <= 0) {
					break;
				}
				offs -= n;
				skipped += n;
			} while (offs > 0);
		}
		return skipped;
	}
	
	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		if (mRemaining <= 0) {
			return -1;
		}
		
		if ((byteOffset < 0) || (byteCount < 0)
				|| ((byteOffset + byteCount) > buffer.length)) {
			throw new IndexOutOfBoundsException();
		}
		
		// Example: with 10 bytes remaining, a 4096-byte request is cut to 10; the cast cannot
		// overflow because mRemaining is at most an int here.
		if (mRemaining <= byteCount) {
			byteCount = (int)mRemaining;
		}
		int n = super.read(buffer, byteOffset, byteCount);
		// Only a positive count is subtracted, so a -1 end-of-file result leaves the budget
		// untouched.
		if (n > 0) {
			mRemaining -= n;
		}
		return n;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read() throws IOException {
		if (mRemaining <= 0) {
			return -1;
		}
		mRemaining--;
		return super.read();
	}

	@Override
	public long skip(long byteCount) throws IOException {
		if (mRemaining <= 0) {
			byteCount = 0;
		} else if (mRemaining <= byteCount) {
			byteCount = mRemaining;
		}
		mRemaining -= byteCount;
		return super.skip(byteCount);
	}
	
	@Override
	public void mark(int readlimit) {
		super.mark(readlimit);
		// Saves the budget at the mark so reset restores both the position and the bytes allowed.
		mMarkLimit = mRemaining;
	}

	@Override
	public synchronized void reset() throws IOException {
		super.reset();
		mRemaining = mMarkLimit;
	}
}
