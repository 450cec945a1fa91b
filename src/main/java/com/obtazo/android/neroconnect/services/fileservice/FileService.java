/*
 * Publishes file-system operations as annotated web methods on an RPC service. Metadata, listings
 * and browsing go to FileBrowser, byte reads and writes go to FileAccess, and file and directory
 * changes go to FileTools' static helpers. readRange turns an HTTP Range header into an offset and
 * limit and hands them to read. read sets the Content-Type out-header from the path's extension,
 * and readRange then fills Content-Range. getEnvironmentInfo reports Android storage directories
 * and volumes, reusing volume IDs remembered in mVolumeIDs across calls. scanExternalSDCard
 * broadcasts a media-mounted intent for external storage.
 */
package com.obtazo.android.neroconnect.services.fileservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.obtazo.android.common.VolumeInfo;
import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebMethod.Method;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.annotation.WebParam.Mode;
import com.obtazo.android.neroconnect.annotation.WebParam.Type;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;
import com.obtazo.android.neroconnect.filehelper.FileAccess;
import com.obtazo.android.neroconnect.services.RPCService;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@WebService
public class FileService extends RPCService {
	public static Logger log = Logger.getLogger(FileService.class.getSimpleName());
	/**
	 * Matches a single "bytes=start-end" range with either side allowed to be empty and leading
	 * whitespace allowed; a list such as "bytes=0-9,20-29" does not match.
	 */
	private static final Pattern rangePattern = Pattern.compile("\\s*bytes=(\\d*)-(\\d*)");
	
	@XmlRootElement(name = "FSStats", namespace = "urn:android.obtazo.com:xsd")
	public static class FSStats {
		public int availableBlocks;
		public int blockCount;
		public int blockSize;
		public int freeBlocks;
	}

	private FileBrowser mFileBrowser;
	private FileAccess mFileAccess;
	/**
	 * Used only to send the broadcast in scanExternalSDCard.
	 */
	private Context mContext;

	public FileService(AbstractBackgroundService bgService) {
		// The background service serves as the Context for both helpers and for broadcasts.
		mFileBrowser = new FileBrowser(bgService);
		mFileAccess = new FileAccess(bgService);
		mContext = bgService;
	}

	@Override
	public void onRegister() {
		
	}

	@Override
	public void onUnregister() {
		
	}

	@WebMethod(readOnly=false)
	public FSStats getFSStats(@WebParam(name="path") String path) throws ServiceException {
		FSStats fsStats = new FSStats();
		StatFs statFs = new StatFs(path);
		if (statFs == null) {
			throw new ServiceException("Could not read status for path "+ path);
		}
		fsStats.availableBlocks = statFs.getAvailableBlocks();
		fsStats.blockCount = statFs.getBlockCount();
		fsStats.blockSize = statFs.getBlockSize();
		fsStats.freeBlocks = statFs.getFreeBlocks();
		return fsStats;
	}
	
	@WebMethod(readOnly=false)
	public File getFileInfo(@WebParam(name="path") String path) throws ServiceException {
		return mFileBrowser.getFileInfo(path);
	}

	@WebMethod(readOnly=false)
	public FileAttributes getFileAttibutes(@WebParam(name="path") String path) throws ServiceException {
		return mFileBrowser.getFileAttributes(path);
	}

	@WebMethod(readOnly=false)
	public FilePathInfo getFilePathInfo(@WebParam(name="path") String path) throws ServiceException {
		return mFileBrowser.getFilePathInfo(path);
	}
	
	@WebMethod(readOnly=false)
	public FileUriInfo getFileUriInfo(@WebParam(name="path") String path) throws ServiceException {
		return mFileBrowser.getFileUriInfo(path);
	}

	@WebMethod(readOnly=false)
	public DirectoryList listDirectory(@WebParam(name="path") String path) throws ServiceException {
		return mFileBrowser.listDirectory(path);
	}

	@WebMethod(readOnly=false)
	public FileNames listFiles(@WebParam(name="path") String path) throws ServiceException {
		return mFileBrowser.listFiles(path);
	}

	@WebMethod(readOnly=false)
	public File browseByUri(@WebParam(name="uri") String uri) throws ServiceException {
		return mFileBrowser.browseByURI(uri);
	}

	@WebMethod(readOnly=false)
	public File browseByPath(@WebParam(name="path") String path) throws ServiceException {
		return mFileBrowser.browse(path);
	}

	@WebMethod(readOnly=false)
	public File browseRoots() throws ServiceException {
		return mFileBrowser.browseRoots();
	}

	@WebMethod(readOnly=false)
    public InputStream read(
			@WebParam(name="path") String path,
			@WebParam(optional=true, defaultValue="0", name="offset") long offset,
			@WebParam(optional=true, defaultValue=Long.MAX_VALUE+"", name="limit") long limit,
			@WebParam(name="content-Type", mode=Mode.OUT, type=Type.HEADER) StringBuffer contentType
		) throws ServiceException {
		
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// The extension is lowercased so that "PHOTO.JPG" is looked up the same way as
		// "photo.jpg".
		String fileExt = MimeTypeMap.getFileExtensionFromUrl(path);
		if (fileExt != null) {
			fileExt = fileExt.toLowerCase();
		}
		// The out-buffer is cleared first so it holds only this value; unknown extensions fall
		// back to application/octet-stream.
		contentType.delete(0, contentType.length());
		String mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExt);
		contentType.append(mimeType != null ? mimeType : "application/octet-stream");
		try {
			// With the default limit of Long.MAX_VALUE the stream runs to the end of the file.
			return mFileAccess.read(path, offset, limit);
		} catch (IOException e) {
			throw new ServiceException(e);
		}
		
	}

	@WebMethod(readOnly=false)
	public InputStream readRange(
			@WebParam(name="path", type=Type.QUERY) String path,
			@WebParam(name="Range", type=Type.HEADER, optional=true) String range,
			@WebParam(name="Content-Type", mode=Mode.OUT, type=Type.HEADER) StringBuffer contentType,
			@WebParam(name="Content-Range", mode=Mode.OUT, type=Type.HEADER) StringBuffer contentRange
		) throws ServiceException {
		
		// Stays -1 when attributes are unavailable; suffix ranges and Content-Range both need a
		// known length.
		long lTotalLength = -1;
		FileAttributes fas = mFileBrowser.getFileAttributes(path);
		if (fas != null) {
			lTotalLength = fas.mLength;
		}
		
		InputStream in;
		long offset = 0;
		long limit = Long.MAX_VALUE;
		
		if (!TextUtils.isEmpty(range)) {
			Matcher matcher = rangePattern.matcher(range);
			boolean bSuccess = false;
			if (matcher.matches() && (matcher.groupCount() == 2)) {
				String sOffsetBegin = matcher.group(1);
				String sOffsetEnd = matcher.group(2);
				// Example: "bytes=100-199" gives offset 100 and limit 100. "bytes=100-" sets
				// offset 100 but leaves limit unbounded and bSuccess false, so it is logged as
				// invalid while the read still starts at 100.
				if (!TextUtils.isEmpty(sOffsetBegin)) {
					try {
						offset = Long.parseLong(sOffsetBegin);
						if (TextUtils.isEmpty(sOffsetEnd) == false) {
							long lOffsetEnd = Long.parseLong(sOffsetEnd);
							// If the end is before the start, the parsed offset is kept but the
							// limit stays unbounded.
							if (lOffsetEnd >= offset) {
								limit = lOffsetEnd - offset + 1;
								bSuccess = true;
							}
						}
					} catch (NumberFormatException exp) {
						log.severe(exp.toString());
					}
				} else {
					// Suffix form: "bytes=-500" on a 2000-byte file gives offset 1500 and limit
					// 500; it applies only when the length is known and at least the suffix.
					if (!TextUtils.isEmpty(sOffsetEnd)) {
						long lOffsetEnd = Long.parseLong(sOffsetEnd);
						if (lTotalLength >= lOffsetEnd) {
							offset = lTotalLength - lOffsetEnd;
							limit = lOffsetEnd;
							bSuccess = true;
						}
					}
				}
			}

			// A failed or partly parsed range is only logged, and reading goes ahead with whatever
			// offset and limit were set, which defaults to the whole file.
			if (!bSuccess) {
				log.warning("Invalid range (" + range + ") in the request url (" + path + ")");
			}
		}
		
		in = read(path, offset, limit, contentType);
		
		if (in != null) {
			// fill in content-range
			if (contentRange != null) {
				contentRange.delete(0, contentRange.length());
				contentRange.append("bytes ");
				if (lTotalLength > 0) {
					contentRange.append(offset);
					contentRange.append("-");
					// Example: offset 100, limit 100, length 1000 gives "bytes 100-199/1000"; min
					// clamps an overrun, so offset 900 and limit 500 give "bytes 900-999/1000".
					if ((limit > 0) && (limit < Long.MAX_VALUE)) {
						contentRange.append(Math.min(offset + limit - 1, lTotalLength - 1));
					} else {
						contentRange.append(lTotalLength - 1);
					}
					contentRange.append("/").append(lTotalLength);
				} else {
					// FIXME: if instance-length is unknown, it should still work for content-range...
					log.warning("the unknown instance-length is not implemented for content-range");
				}
			}
		}
		
		return in;
	}

	@WebMethod(readOnly=false, method=Method.POST)
	public void write(
			@WebParam(name="path") String path,
			@WebParam(optional=true, defaultValue="false", name="append") boolean append,
			@WebParam(optional=true, name="data", type=Type.BODY) InputStream data
		) throws ServiceException {
		try {
			// append selects forced-append mode; otherwise the file's content is replaced.
			mFileAccess.write(path, (append ? FileAccess.WRITE_MODE_FORCED_APPEND : FileAccess.WRITE_MODE_REPLACE), data);
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}

	@WebMethod(readOnly=false, method=Method.POST)
	public void upload(
			@WebParam(name="path") String path,
			@WebParam(name="file", optional=true, type=Type.BODY) InputStream file
		) throws ServiceException {
		try {
			// Uses create mode, unlike write, which uses replace or forced append.
			mFileAccess.write(path, FileAccess.WRITE_MODE_CREATE, file);
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}

	@WebMethod(readOnly=false, method=Method.POST)
	public void formUpload(
			@WebParam(name="path") String path,
			@WebParam(name="file", type=Type.FORM) InputStream file
		) throws ServiceException {
		try {
			// Same create-mode write as upload, but the stream comes from a form field.
			mFileAccess.write(path, FileAccess.WRITE_MODE_CREATE, file);
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}

	@WebMethod(readOnly=false)
	public void create(@WebParam(name="path") String path) throws ServiceException {
		FileTools.create(path);
	}

	@WebMethod(readOnly=false)
	public void createAlways(@WebParam(name="path") String path) throws ServiceException {
		java.io.File file = new java.io.File(path);

		// Only an existing regular file is removed so that create can make it anew; if a directory
		// sits at the path, creation then fails.
		if(file.isFile() && file.exists())
		{
			file.delete();
		}

		FileTools.create(path);
	}
	
	@WebMethod(readOnly=false)
	public void mkdir(@WebParam(name="path") String path) throws ServiceException {
		FileTools.mkdir(path);
	}
	
	@WebMethod(readOnly=false)
	public void mkdirs(@WebParam(name="path") String path) throws ServiceException {
		FileTools.mkdirs(path);
	}
	
	@WebMethod(readOnly=false)
	public void rename(
			@WebParam(name="path") String path,
			@WebParam(name="dest") String dest) throws ServiceException {
		FileTools.rename(path, dest);
	}
	
	@WebMethod(readOnly=false)
	public void delete(@WebParam(name="path") String path) throws ServiceException {
		FileTools.delete(path);
	}

	@WebMethod(readOnly=false)
	public void setLastModified(@WebParam(name="path") String path, @WebParam(name="time") long time) throws ServiceException {
		FileTools.setLastModified(path, time);
	}

	@WebMethod(readOnly=false)
	public void setReadOnly(@WebParam(name="path") String path) throws ServiceException {
		FileTools.setReadOnly(path);
	}

	@WebMethod(readOnly=true)
	public EnvironmentInfo getEnvironmentInfo() {
		EnvironmentInfo info = new EnvironmentInfo();
		java.io.File env;
		// Each Environment directory is reported as an absolute path string.
		env = Environment.getDataDirectory();
		info.dataDirectory = env.getAbsolutePath();
		env = Environment.getDownloadCacheDirectory();
		info.downloadCacheDirectory = env.getAbsolutePath();
		env = Environment.getExternalStorageDirectory();
		info.externalStorageDirectory = env.getAbsolutePath();
		info.storageState = Environment.getExternalStorageState();
		env = Environment.getRootDirectory();
		info.rootDirectory = env.getAbsolutePath();

		List<VolumeInfo> volumes = VolumeInfo.getVolumes();
		// With no volumes, info.volumes stays null and is serialized as nil.
		if ((volumes != null) && (volumes.size() > 0)) {
			info.volumes = new Volume[volumes.size()];
			int i = 0;
			for (VolumeInfo volume : volumes) {
				// Each Volume gets the shared map so it can record its ID or reuse one seen
				// earlier.
				info.volumes[i++] = new Volume(volume, mVolumeIDs);
			}
		}
		return info;
	}

	@XmlRootElement(name = "EnvironmentInfo", namespace = "urn:android.obtazo.com:xsd")
	public static class EnvironmentInfo {
		public String dataDirectory;
		public String downloadCacheDirectory;
		public String externalStorageDirectory;
		public String rootDirectory;

		public String storageState;
		@XmlElements(value={@XmlElement(type=Volume.class)})
		@XmlElement(nillable=true)
		public Volume[] volumes;
		
	}

    public static class Volume {

		public String mountPoint;
		public String label;
		public String name;
		public String cid;
		public long size;
		public String nVolumeID;

		/**
		 * Writes into the passed map; if no ID was ever seen for the mount point, nVolumeID stays
		 * null.
		 */
		Volume(VolumeInfo volumeInfo, Map<String, String> mVolumeIDs) {
			label = volumeInfo.getLabel();
			mountPoint = volumeInfo.getMountPoint();
			name = volumeInfo.getName();
			cid = volumeInfo.getCid();
			size = volumeInfo.getSize();
            nVolumeID = volumeInfo.getNVolumeID();

            // remember known volume IDs per mount point and reuse them when missing
            if (nVolumeID == null) {
                nVolumeID = mVolumeIDs.get(mountPoint);
            } else {
                mVolumeIDs.put(mountPoint, nVolumeID);
            }
		}
    }

	/**
	 * Keyed by mount point and kept for the life of this service instance, so IDs carry over
	 * between getEnvironmentInfo calls.
	 */
	private Map<String, String> mVolumeIDs = new HashMap<String, String>();

	@WebMethod(readOnly=false)
	@XmlRootElement(name = "scanPathResult", namespace = "urn:android.obtazo.com:xsd")
	public boolean scanExternalSDCard(){
		boolean success;
		try{
			java.io.File sdCardPath;
			sdCardPath = Environment.getExternalStorageDirectory();
			Intent scanIntent = new Intent(
					Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + sdCardPath)
			);
			mContext.sendBroadcast(scanIntent);
			success = true;
		} catch (Exception any){
			log.fine(any.getMessage());
			success = false;
		}
		return success;
	}
}
