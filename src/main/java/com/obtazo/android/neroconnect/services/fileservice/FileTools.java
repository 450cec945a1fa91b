/*
 * Static wrappers over java.io.File changes that turn a false return into a ServiceException whose
 * message names the path. rename, delete, setLastModified and setReadOnly check existence first,
 * so the message can tell a missing file from a failed operation. rename also refuses to overwrite
 * a destination that already exists.
 */
package com.obtazo.android.neroconnect.services.fileservice;

import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.io.IOException;

public class FileTools {

	public static void create(String path) throws ServiceException {
		try {
			java.io.File file = new java.io.File(path);

			// createNewFile returns false when the path already exists, so an existing file is
			// never truncated. This ServiceException is not an IOException, so it passes the catch
			// below; an IOException, such as from a missing parent directory, is wrapped with its
			// message.
			if (!file.createNewFile()) {
				throw new ServiceException(String.format("Could not create file \"%s\".", path), null);
			}
		} catch(IOException e) {
			e.printStackTrace();
			throw new ServiceException(String.format("Could not create file \"%s\":\n%s", path, e.getMessage()), e);
		}
	}

	public static void mkdir(String path) throws ServiceException {
		java.io.File file = new java.io.File(path);
		// Creates only the last path element; fails if the parent is missing or the path already
		// exists.
		if (file.mkdir() == false) {
			throw new ServiceException(String.format("Could not create directory \"%s\".", path), null);
		}
	}

	public static void mkdirs(String path) throws ServiceException {
		java.io.File file = new java.io.File(path);
		// Creates missing parents too, but File.mkdirs returns false for a directory that already
		// exists, so that case also throws.
		if (file.mkdirs() == false) {
			throw new ServiceException(String.format("Could not create directory and path \"%s\".", path), null);
		}
	}

	public static void rename(String path, String dest) throws ServiceException {
		java.io.File file = new java.io.File(path);
		java.io.File destFile = new java.io.File(dest);
		if (!file.exists()) {
			throw new ServiceException(String.format("Could not rename \"%s\" to \"%s\". File does not exist.", path, dest), null);
		} else if (destFile.exists()) {
			throw new ServiceException(String.format("Could not rename \"%s\" to \"%s\". Target file already exists.", path, dest), null);
		} else {
			if (file.renameTo(destFile) == false) {
				throw new ServiceException(String.format("Could not rename \"%s\" to \"%s\".", path, dest), null);
			}
		}

	}

	public static void delete(String path) throws ServiceException {
		java.io.File file = new java.io.File(path);
		if (!file.exists()) {
			throw new ServiceException(String.format("Could not delete \"%s\". File does not exist.", path), null);
		} else {
			// File.delete returns false for a non-empty directory, which lands here.
			if (file.delete() == false) {
				throw new ServiceException(String.format("Could not delete file \"%s\".", path), null);
			}
		}

	}

	public static void setLastModified(String path, long time) throws ServiceException {
		java.io.File file = new java.io.File(path);
		if (!file.exists()) {
			throw new ServiceException(String.format("Could set last modified of \"%s\". File does not exist.", path), null);
		} else {
			// time is in milliseconds since the epoch, as File.setLastModified expects.
			if (file.setLastModified(time) == false) {
				throw new ServiceException(String.format("Could set last modified of \"%s\" to %d.", path, time), null);
			}
		}

	}

	public static void setReadOnly(String path) throws ServiceException {
		java.io.File file = new java.io.File(path);
		if (!file.exists()) {
			throw new ServiceException(String.format("Could set \"%s\" read-only. File does not exist.", path), null);
		} else {
			if (file.setReadOnly() == false) {
				throw new ServiceException(String.format("Could set \"%s\" read-only.", path), null);
			}
		}

	}
}
