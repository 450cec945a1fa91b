/*
 * Opens files for ranged reading and writes streams into files under one of four modes. Reads
 * build a FileReadInputStream and wrap it in an ActivityInputStream that gets the file name and
 * the registrar passed to the constructor. write first checks the mode against whether the file
 * exists, creates the file if it is missing, opens it for appending except in replace mode, and
 * then copies the input in 4 KB chunks. Security and stream failures are rethrown as IOException
 * with the path in the message.
 */
package com.obtazo.android.neroconnect.filehelper;

import com.obtazo.android.neroconnect.backgroundservice.httpserver.ActivityInputStream;
import com.obtazo.android.neroconnect.services.ServiceActivityRegistrar;
import com.obtazo.android.neroconnect.services.fileservice.FileReadInputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileAccess implements com.obtazo.android.common.FileAccess {
	/**
	 * APPEND creates a missing file and adds to it. FORCED_APPEND requires the file to exist.
	 * REPLACE deletes and truncates. CREATE fails if the file exists. Any other value behaves like
	 * APPEND, since neither switch matches it.
	 */
	public static final int WRITE_MODE_APPEND = 0;
	public static final int WRITE_MODE_FORCED_APPEND = 1;
	public static final int WRITE_MODE_REPLACE = 2;
	public static final int WRITE_MODE_CREATE = 3;
	ServiceActivityRegistrar mServiceActivityRegistrar;

	public FileAccess(ServiceActivityRegistrar serviceActivityRegistrar) {
		mServiceActivityRegistrar = serviceActivityRegistrar;
	}

	@Override
	public InputStream read(String path, long offset, long size)
			throws IOException {
		File f = new File(path);
		// The String overload checks existence itself, so a missing path gets its own message
		// before the File overload runs.
		if (!f.exists())
			throw new IOException(String.format(
					"Could not read \"%s\". File does not exist.", path));

		return read(f, offset, size);
	}

	@Override
	public InputStream read(File file, long offset, long size)
			throws IOException {
		String path = file.getPath();
		FileReadInputStream is = null;
		try {
			is = new FileReadInputStream(file, offset, size);
		} catch (SecurityException e) {
			e.printStackTrace();
			throw new IOException(String.format(
					"Could not read \"%s\":\n%s", path, e.getMessage()));
		} catch (IOException e) {
			throw e;
		}

		return new ActivityInputStream(file.getName(),
				is, mServiceActivityRegistrar);
	}

	@Override
	public void write(String path, int mode, InputStream is) throws IOException {
		File f = new File(path);
		switch (mode) {
		case WRITE_MODE_FORCED_APPEND:
			if (!f.exists())
				throw new IOException(String.format(
						"Could not write \"%s\". File does not exist.", path));
			break;

		case WRITE_MODE_REPLACE:
			if (f.exists()) {
				// The result of delete is ignored; if deletion fails, append=false below still
				// truncates the existing file.
				f.delete();
			}
			break;
		case WRITE_MODE_CREATE:
			if (f.exists()) {
				throw new IOException(String.format(
						"Could not crerate \"%s\". File exists.", path));
			}
			break;
		}

		// Runs for every mode, for example creating the file for APPEND to a missing path, or
		// recreating the file REPLACE just deleted.
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				throw new IOException(String.format(
						"Could not crerate \"%s\". %s", path,
						e.getLocalizedMessage()));
			}
		}

		// Only REPLACE opens with truncation; CREATE appends into the empty file it just made.
		boolean append = true;
		switch (mode) {
		case WRITE_MODE_REPLACE:
			append = false;
			break;
		}

		FileOutputStream os = null;
		try {
			os = new FileOutputStream(f, append);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new IOException(String.format(
					"Could not write \"%s\":\n%s", path, e.getMessage()));
		} catch (SecurityException e) {
			e.printStackTrace();
			throw new IOException(String.format(
					"Could not write \"%s\":\n%s", path, e.getMessage()));
		}

		// With a null input the file is still created or truncated, but nothing is written to it.
		if (is != null) {
			byte[] buffer = new byte[4 * 1024];

			int read;
			try {
				// Loops until read returns -1; a zero-byte read just loops again.
				while ((read = is.read(buffer)) >= 0) {
					os.write(buffer, 0, read);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// The output is closed before rethrowing so the descriptor is released; a close
				// error is dropped so the copy error is what gets reported.
				try {
					os.close();
				} catch (IOException ignored) {
				}
				throw new IOException(String.format(
						"Could not write \"%s\":\n%s", path, e.getMessage()));
			}
		}
		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
}
