package com.obtazo.android.nccore.interfaces.dav;

import java.io.InputStream;

/**
 * 
 * interface for direct remote file operations using DAV protocol 
 */

public interface IDAVFileService
{
	/**
	 * Browses a remote folder
	 * 
	 * @param remoteFolderPath to query
	 * @return resource in stream to iterate the list of files
	 */
	IDAVResourceInStream BrowseAsync(String remoteFolderPath, String mimeType,
			int maxResults, NCDAVPropertyType[] properties);

	/**
	 * Fetches the listed properties of a single resource rather than a folder listing.
	 */
	IDAVResource QueryAdvProperties(String resource, NCDAVPropertyType[] properties);

	IDAVResource.DAVProperty[] GetAdvPropertyNames(String resource);

	/**
	 * Sets one property. SetProperties takes an array to set several on the same resource in one
	 * call.
	 */
	void SetProperty(String resource, IDAVResource.DAVProperty property);

	void SetProperties(String resource, IDAVResource.DAVProperty[] properties);

	void DeleteProperties(String resource, IDAVResource.DAVProperty[] properties);

	/**
	 * Property ids are passed here as shorts from NCDAVPropertyType. Results are written to
	 * outStream instead of being returned as an in-stream.
	 */
	void BrowseAsync(String remoteFolderPath, String mimeType, int maxResults,
			short[] properties, IDAVResourceOutStream outStream);

	/**
	 * Downloads a remote file
	 * 
	 * @param fromRemoteFile
	 *            path to the remote file
	 * @param rangeOffset
	 *            the number of bytes to start download from
	 * @param rangeLength
	 *            the number of bytes to download
	 * @param returnContentTypeAndSize
	 *            specify if the content size & type is needed
	 * @return the raw stream
	 */
	InputStream DownloadFile(String fromRemoteFile, long rangeOffset, long rangeLength, boolean returnContentTypeAndSize);

	/**
	 * Uploads a file to remote folder
	 * 
	 * @param fileFullName
	 *            full path of the file
	 * @param data
	 *            the raw stream read from the file
	 */
	void UploadFile(String fileFullName, InputStream data);

	/**
	 * Uploads a part of file to remote folder
	 * 
	 * @param fileFullName
	 *            full path of the file
	 * @param data
	 *            the data to append to remote file
	 * @param offset
	 *            file pos of the data
	 * @param timeout
	 */
	void UploadPartialFile(String fileFullName, InputStream data, long offset, long timeout);

	/**
	 * Deletes a remote file or folder
	 * 
	 * @param fullRemotePath
	 *            to the remote file or folder
	 */
	void Delete(String fullRemotePath);

	/**
	 * Move some resource to a new destination.
	 * 
	 * @param resource
	 *            to move
	 * @param destinationPath
	 *            destination
	 * @param overwrite
	 */
	void Move(String resource, String destinationPath, boolean overwrite);
	
	/**
	 * Copy some resource to a new destination
	 * @param resource to Copy
	 * @param destinationPath
	 * @param overwrite
	 */
	void Copy(String resource, String destinationPath, boolean overwrite);
	
	/**
	 * Unlike Copy, the source is given by a path plus fromIpAddress. override carries the meaning
	 * that overwrite has in Copy and Move.
	 */
	void CopyRemote(String fullpathFrom, String fromIpAddress, String dstPath, boolean override);

	/**
	 * Creates a new collection. 
	 * @param resource URI where the collection has to be created
	 */
	void CreateDir(String resource);
}
