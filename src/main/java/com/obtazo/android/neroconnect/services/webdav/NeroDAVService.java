/*
 * Serves WebDAV-style requests under a URL prefix built from the @WebService name, mapping each
 * HTTP method to a file operation on the part of the path after that prefix. GET and POST only
 * echo the method and relative path. PUT writes the request body through FileAccess, replacing the
 * target. DELETE removes a java.io.File at the relative path. COPY reads a local file through
 * FileAccess and streams it with an HTTP PUT to another device's dav.svc, reached through a proxy
 * URL on a registrar host. The registrar and the optional HTTP proxy are read from shared
 * preferences.
 */
package com.obtazo.android.neroconnect.services.webdav;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.obtazo.android.neroconnect.R;
import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;
import com.obtazo.android.neroconnect.filehelper.FileAccess;
import com.obtazo.android.neroconnect.services.RegisteredService;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.webdavserver.WebDAVXmlElements;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.logging.Logger;

/**
 * Nero DAV Service
 *
 */
@WebService(name="dav.svc")
public class NeroDAVService implements RegisteredService {
	public static Logger log = Logger.getLogger(NeroDAVService.class
			.getSimpleName());
	protected final Context mContext;
	private FileAccess mFileAccess;
	/**
	 * The prefix is "/" plus the annotation name, so with "dav.svc" it is "/dav.svc", and
	 * mUrlPrefixLen is 8.
	 */
	private String mUrlPrefix;
	private int mUrlPrefixLen;
	private SharedPreferences mPreferences;

	public NeroDAVService(AbstractBackgroundService bgService) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(bgService);
		mContext = bgService;
		String serviceName = this.getClass().getAnnotation(
				WebService.class).name();
		mUrlPrefix = (new StringBuffer()).append("/").append(serviceName)
				.toString();
		mUrlPrefixLen = mUrlPrefix.length();
		mFileAccess = new FileAccess(bgService);
		WebDAVXmlElements.registerElements();
	}

	@Override
	public void onRegister() {
		// Nothing to do
	}

	@Override
	public void onUnregister() {
		// Nothing to do
	}

	@WebMethod(method = WebMethod.Method.GET, name = "*")
	public String handleGET(@WebParam(name = "path", type = WebParam.Type.PATH) String path)
			throws ServiceException {
		// The path is expected to begin with the prefix, so "/dav.svc/a.txt" gives "/a.txt". A
		// path shorter than 8 characters throws StringIndexOutOfBoundsException.
		String relPath = path.substring(mUrlPrefixLen);
		return ("GET " + relPath);
	}

	@WebMethod(method = WebMethod.Method.POST, name = "*")
	public String handlePOST(@WebParam(name = "path", type = WebParam.Type.PATH) String path)
			throws ServiceException {
		String relPath = path.substring(mUrlPrefixLen);
		return ("POST " + relPath);
	}

	@WebMethod(method = WebMethod.Method.PUT, name = "*")
	public void handlePUT(@WebParam(name = "path", type = WebParam.Type.PATH) String path,
			@WebParam(name = "body", type = WebParam.Type.BODY) InputStream body)
			throws ServiceException {
		String relPath = path.substring(mUrlPrefixLen);

		try {
			// IOException from the write is wrapped in ServiceException so it reaches the RPC
			// layer as a declared error.
			mFileAccess.write(relPath, FileAccess.WRITE_MODE_REPLACE, body);
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}

	@WebMethod(method = WebMethod.Method.DELETE, name = "*")
	public String handleDELETE(@WebParam(name = "path", type = WebParam.Type.PATH) String path)
			throws ServiceException {
		boolean bSuccess = false;
		String relPath = path.substring(mUrlPrefixLen);

		try{
			// Unlike PUT, this path goes straight to java.io.File rather than through FileAccess,
			// so "/a.txt" names that file from the filesystem root.
			File file = new File(relPath);
			// Any exception, or a false result from delete, yields "failure".
			bSuccess = file.delete();
		} catch (Exception e) {
		}

		return bSuccess ? "Success":"failure";
	}

	@WebMethod(method = WebMethod.Method.COPY, name = "*")
	public void handleCOPY(
			@WebParam(name = "path", type = WebParam.Type.PATH) String sSrcPath,
			@WebParam(name = "Destination", type = WebParam.Type.HEADER) String sTargetPath,
			@WebParam(name = "X-NC-DestinationDevice", type = WebParam.Type.HEADER) String sDeviceID)
	{
		log.fine("COPY is received");

		InputStream inputStream = null;
		HttpURLConnection conn = null;
		OutputStream outputStream = null;
		String relPath = "";

		try {
			relPath = sSrcPath.substring(mUrlPrefixLen);

			// Reading starts at offset 0, with Integer.MAX_VALUE passed as the length argument.
			inputStream = mFileAccess.read(relPath, 0L, Integer.MAX_VALUE);

			String httpProxyAddr = mPreferences.getString(mContext.getString(R.string.libneroconnect_pref_httpProxyAddr_key),
			   										  mContext.getString(R.string.libneroconnect_pref_httpProxyAddr_default));
			String sHttpProxyPort = mPreferences.getString(mContext.getString(R.string.libneroconnect_pref_httpProxyPort_key),
					mContext.getString(R.string.libneroconnect_pref_httpProxyPort_default));

			// An empty stored port falls back to 3128. A non-numeric value makes parseInt throw,
			// and the catch below turns that into a RuntimeException.
			if (TextUtils.isEmpty(sHttpProxyPort)) {
				sHttpProxyPort = "3128";  //default value
			}

			int iHttpProxyPort = Integer.parseInt(sHttpProxyPort);
			String registrarAddr = mPreferences.getString(mContext.getString(R.string.libneroconnect_pref_registrarHost_key),
					  mContext.getString(R.string.libneroconnect_pref_registrarHost_default));

			String sRegistrarPort = mPreferences.getString(mContext.getString(R.string.libneroconnect_pref_registrarPort_key),
					mContext.getString(R.string.libneroconnect_pref_registrarPort_default));
			if (TextUtils.isEmpty(sRegistrarPort)) {
				sRegistrarPort = "80";
			}

			int iRegistrarPort = Integer.parseInt(sRegistrarPort);

			URL url;

			url = new URL("http://" + registrarAddr + (iRegistrarPort == 80 ? "" : ":" + String.valueOf(iRegistrarPort)) + "/proxy.svc/request/343321sc/" + sDeviceID + "/dav.svc" + sTargetPath);

			log.fine("PUT file " + relPath + " to " + url.toString());

			// An empty proxy address connects directly. Otherwise the request goes through an HTTP
			// proxy at that address and the parsed port.
			conn = (TextUtils.isEmpty(httpProxyAddr) ? (HttpURLConnection)url.openConnection() :
				(HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(httpProxyAddr, iHttpProxyPort))));

			conn.setDoOutput(true);
			conn.setDoInput(false); // do not need an server input
			// Chunked streaming lets the body be sent without knowing its length in advance, in
			// chunks of 512 bytes.
			conn.setChunkedStreamingMode(512);
			conn.setRequestMethod("PUT");
			conn.connect();

			outputStream = conn.getOutputStream();
			 byte[] buffer = new byte[512];
			 int iRead;
			 // Each buffer is flushed as it is written, so data moves to the connection while the
			 // file is still being read.
			 while ((iRead = inputStream.read(buffer))!= -1) {
				 outputStream.write(buffer, 0, iRead);
				 outputStream.flush();
			 }

			// These explicit closes run on success. The finally block closes the same objects
			// again and ignores any exception from that second close.
			outputStream.close();
			conn.disconnect();
			inputStream.close();


			log.fine("finished PUTting file " + relPath + " to " + url.toString());

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
