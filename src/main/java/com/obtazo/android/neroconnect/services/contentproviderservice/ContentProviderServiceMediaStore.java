/*
 * Performs MediaStore stream I/O and media-scanner runs for the content-provider service. read and
 * write turn a target string into a Uri through ServiceRequestParameterHelper and the shared
 * Definitions, then open that Uri through the ContentResolver. Before any failure reaches the
 * caller, it is logged and wrapped in ContentProviderServiceException. triggerMediaScanner walks
 * one file or a whole directory tree one file at a time. Each onScanCompleted callback moves a
 * linked stack of FileRef entries to the next file, and when none remain it disconnects and sends
 * a completion broadcast.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Definitions;
import com.obtazo.android.neroconnect.services.contentproviderservice.exceptions.ContentProviderServiceException;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper class to support read/write method for the media store.
 *
 */
public class ContentProviderServiceMediaStore {
    /**
     * The log tag of the class.
     */
    private static final String LOG_TAG = ContentProviderServiceMediaStore.class.getSimpleName();
    
	private final Context mContext;

	private final Definitions mDefinitions;
	
	/**
	 * Both are kept for the helper's lifetime; the definitions object is shared with the other
	 * helpers.
	 */
	public ContentProviderServiceMediaStore(final Context context, final Definitions definitions) {
		super();
		mContext = context;
		mDefinitions = definitions;
	}

	public InputStream read(final String uriPath) throws ServiceException {
		// Parses the target string; only its resolved mUri is used here.
		final ServiceRequestParameterHelper parameterHelper = new ServiceRequestParameterHelper(mDefinitions, uriPath);
		final Uri uri = parameterHelper.mUri;
		try {
			// The stream is returned open and not closed here. FileNotFoundException and every
			// other exception are logged and wrapped the same way.
			return mContext.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException ex) {
			final String message = "Exception while reading data from MediaStore \"" + uri.toString() + "\": " + ex.getLocalizedMessage();
			ContentProviderService.log.warning(message);
			throw new ContentProviderServiceException(message, ex);
		} catch (Exception ex) {
            final String message = "Exception while reading data from MediaStore \"" + uri.toString() + "\": " + ex.getLocalizedMessage();
            ContentProviderService.log.warning(message);
            throw new ContentProviderServiceException(message, ex);
        }
	}
	
	public boolean write(final String uriPath, final InputStream inputStream) throws ServiceException {
		final ServiceRequestParameterHelper parameterHelper = new ServiceRequestParameterHelper(mDefinitions, uriPath);
		final Uri uri = parameterHelper.mUri;
		try {
			// The output stream is closed in the finally block even when copying fails. The input
			// stream is left open for the caller.
			final OutputStream outputStream = mContext.getContentResolver().openOutputStream(uri);
			try {
				copy(inputStream, outputStream);
			} finally {
				outputStream.close();
			}
			// Reached only after copy hit end of input and close succeeded; a failing close is
			// wrapped like any other error.
			return true;
		} catch (FileNotFoundException ex) {
			final String message = "Exception while reading data from MediaStore \"" + uri.toString() + "\": " + ex.getLocalizedMessage();
			ContentProviderService.log.warning(message);
			throw new ContentProviderServiceException(message, ex);
		} catch (Exception ex) {
            final String message = "Exception while reading data from MediaStore \"" + uri.toString() + "\": " + ex.getLocalizedMessage();
            ContentProviderService.log.warning(message);
            throw new ContentProviderServiceException(message, ex);
        }
	}	

	/**
	 * Scans a single path without walking directories: the connect callback scans mPath, and the
	 * completion callback disconnects.
	 */
	public void _triggerMediaScanner(String path) {

		class Client implements MediaScannerConnection.MediaScannerConnectionClient {
			private MediaScannerConnection mMediaScannerConnection;
			private String mPath;

			public Client(final String path) {
				mPath = path;
			}

			void setMediaScannerConnection(MediaScannerConnection mediaScannerConnection) {
				mMediaScannerConnection = mediaScannerConnection;
			}

			public void onMediaScannerConnected() {
				mMediaScannerConnection.scanFile(mPath, null);
			}

			public void onScanCompleted(String path, Uri uri) {
				mMediaScannerConnection.disconnect();
				mMediaScannerConnection = null;
			}
		}
		final Client client = new Client(path);
		final MediaScannerConnection mediaScannerConnection = new MediaScannerConnection(mContext,
				client);
		// The connection must be set before connect(), so that onMediaScannerConnected never sees
		// a null field.
		client.setMediaScannerConnection(mediaScannerConnection);
		mediaScannerConnection.connect();
	}

	/**
     * Trigger the Media Scanner to actually scan a given directory.
     * 
     * @param path Path of the directory to scan.
     */
	public void triggerMediaScanner(final String path) {
		try {
			class Client implements MediaScannerConnection.MediaScannerConnectionClient {
				private MediaScannerConnection mMediaScannerConnection;

				/**
				 * Always true here, so subdirectories are entered; the skip branch in scanChild
				 * runs only when this is false.
				 */
				private boolean mRecursive = true;

				/**
				 * Current position in the walk. Each FileRef points to its parent, forming a stack
				 * from the root down to the directory now being listed. It is set to null once a
				 * lone file is handed to the scanner.
				 */
				private FileRef ref;

				class FileRef {
					public FileRef mParentRef;

					public File mFile;

					/**
					 * Index into mFile.listFiles() of the child being scanned; -1 until this
					 * directory's scan starts.
					 */
					public int mChildIndex;

					public FileRef(FileRef parentRef, String path) {
						mParentRef = parentRef;
						mFile = new File(path);
						mChildIndex = -1;
					}

					public boolean exists() {
						return mFile.exists();
					}

					public String getPath() {
						return mFile.getAbsolutePath();
					}

				}

				public Client(final String path) {
					ref = new FileRef(null, path);
				}

				/**
				 * Connects only when the path exists. A missing path returns false, and no scan or
				 * broadcast follows.
				 */
				boolean start() {
					boolean isRunning = false;
					if (ref.exists() == true) {
						mMediaScannerConnection = new MediaScannerConnection(mContext, this);
						// ... starting the service
						mMediaScannerConnection.connect();
						isRunning = true;
					}
					return isRunning;
				}

				public void onMediaScannerConnected() {
					try {
						// For a plain file, ref is cleared before scanning. onScanCompleted's
						// scanNextChild then returns false, so the run ends after this one file.
						if (ref.mFile.isDirectory() == false) {
							String path = ref.getPath();
							ref = null;
							mMediaScannerConnection.scanFile(path, null);
						} else {
							// A tree with no regular files ends here with a disconnect but no
							// completion broadcast.
							if (scanFirstChild() == false) {
								mMediaScannerConnection.disconnect();
								mMediaScannerConnection = null;
							}
						}
					} catch (Exception ex) {
						Log.w(LOG_TAG, "onMediaScannerConnected() failed due to an exception:", ex);
					}
				}

				private boolean scanFirstChild() {
					ref.mChildIndex = 0;
					return scanChild();
				}

				private boolean scanNextChild() {
					boolean isRunning = false;
					// A null ref means a lone file was scanned, so there is nothing further.
					if (ref != null) {
						ref.mChildIndex++;
						isRunning = scanChild();
					}
					return isRunning;
				}

				/**
				 * Scans the next regular file from the current position and returns true, or
				 * returns false once the root is exhausted. Example: root holds [a.jpg, sub] and
				 * sub holds [b.jpg]. The first call scans a.jpg. After it completes, index 1 is
				 * sub, which is pushed, and its index 0 scans b.jpg. The next completion finds
				 * index 1 >= 1 and pops back to root. There index 2 >= 2 with no parent, so the
				 * result is false.
				 */
				private boolean scanChild() {
					boolean isRunning = false;
					File files[] = ref.mFile.listFiles();
					// an unreadable or empty directory has no children to scan
					int fileCount = (files != null) ? files.length : 0;
					// restore + scan next
					if (ref.mChildIndex >= fileCount) {
						// Pops back to the parent and moves past the finished directory; at the
						// root there is no parent, so the walk ends.
						if (ref.mParentRef != null) {
							ref = ref.mParentRef;
							isRunning = scanNextChild();
						}
					}
					// is a file and not a directory --> scan
					else {
						File file = files[ref.mChildIndex];
						if (!file.isDirectory()) {
							// scan
							mMediaScannerConnection.scanFile(file.getAbsolutePath(), null);
							isRunning = true;
						} else
						// is a directory
						{
							if (!mRecursive) {
								// skip this child
								isRunning = scanNextChild();
							} else {
								// switch to this child
								ref = new FileRef(ref, file.getAbsolutePath());
								// Pushes the subdirectory and starts at its first child; an empty
								// one pops straight back through scanChild.
								isRunning = scanFirstChild();
							}

						}
					}
					return isRunning;
				}

				/**
				 * Each finished file moves the walk forward; when it ends, the connection is
				 * closed and completion announced. Exceptions are only logged, because this runs
				 * as a scanner callback with no request to report to.
				 */
				public void onScanCompleted(String path, Uri uri) {
					try {
						if (scanNextChild() == false) {
							mMediaScannerConnection.disconnect();
							mMediaScannerConnection = null;

							// send broadcast that the scan has completed
							Intent completeIntent = new Intent("com.dell.sync.COMPLETED");
							mContext.sendBroadcast(completeIntent);

							Log.i(LOG_TAG, "Media scanner completed");
						}
					} catch (Exception ex) {
						Log.w(LOG_TAG, "onScanCompleted() failed due to an exception:", ex);
					}
				}
			}
			/**
			 * Execution start
			 */
			Client client = new Client(path);
			// The result of start() is ignored, so a missing path does nothing and reports
			// nothing.
			client.start();
		} catch (Exception ex) {
			// Setup failures are logged, never thrown to the RPC caller.
			Log.w(LOG_TAG, "triggerMediaScanner() failed due to an exception:", ex);
		}
	}
	
    private static final int IO_BUFFER_SIZE = 4096;

    /**
     * Reads until in.read returns -1 and writes only the count actually read each time; neither
     * stream is flushed or closed here.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }	
	
}
