package com.obtazo.android.nccore.interfaces.dav;

public interface IDAVResourceOutStream {
	/**
	 * write the DAV resource object value to the stream
	 * @param davResource
	 */
	void WriteDAVObject(IDAVResource davResource);
	/**
	 * Ends writing. No WriteDAVObject calls should follow it.
	 */
	void Close();
}
