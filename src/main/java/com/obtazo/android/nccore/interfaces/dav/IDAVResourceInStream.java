package com.obtazo.android.nccore.interfaces.dav;

/**
 * Describe a remote DAV resource stream.
 */
public interface IDAVResourceInStream {
	/**
	 * @return the DAV resource object value read from the stream
	 */
	IDAVResource ReadDAVObject();

	/**
	 * Ends reading. Call it when no further ReadDAVObject calls are needed.
	 */
	void Close();
}
