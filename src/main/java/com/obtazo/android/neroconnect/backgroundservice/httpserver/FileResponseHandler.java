/*
 * Serves the /filesystem/ URL prefix by mapping the rest of the request path onto an absolute
 * device path: GET streams that file back with a MIME type guessed from its extension, and POST
 * overwrites an existing file with the request body. response returns false for other prefixes so
 * the caller can offer the request elsewhere. Failures leave as HttpResponseException carrying a
 * status: 400 for an unparsable URI, 404 when read or write raise ServiceException, 409 when the
 * POST body cannot be obtained, 500 for an encoding failure; methods other than GET and POST raise
 * MethodNotSupportedException.
 */
package com.obtazo.android.neroconnect.backgroundservice.httpserver;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;

/**
 * Process any HTTP related to file access.
 * 
 */
public class FileResponseHandler {
	private static final String HANDLER_PATH = "/filesystem/";

	WeakReference<Context> mContext;

	public FileResponseHandler(Context context) {
		this.mContext = new WeakReference<Context>(context);
	}

	public boolean response(final HttpRequest httpRequest, final HttpResponse httpResponse,
			final HttpContext httpContext) throws HttpResponseException, MethodNotSupportedException {

		boolean handled = false;
		StringEntity body;

		try {
			// getPath returns the decoded path, so percent-escapes in the URL become literal
			// characters of the file path.
			URI requestUri = new URI(httpRequest.getRequestLine().getUri());
			String path = requestUri.getPath();

			if (!path.startsWith(HANDLER_PATH)) {
				return false;
			}
			handled = true;
			// Strips the prefix and forces a leading slash, e.g. "/filesystem/sdcard/a.txt"
			// becomes "sdcard/a.txt" and then "/sdcard/a.txt".
			path = path.substring(HANDLER_PATH.length());
			if (!path.startsWith("/"))
				path = "/" + path;

			// Locale.ENGLISH keeps upper-casing independent of the device locale, where for
			// example a Turkish locale would change the letter i.
			final String method = httpRequest.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
			if (method.equals("GET")) {
				InputStream inputStream = read(path);
				// Length -1 tells HttpCore the content length is unknown; the body is streamed
				// from the open file.
				InputStreamEntity iStream = new InputStreamEntity(inputStream, -1);

				MimeTypeMap map = MimeTypeMap.getSingleton();
				String extension = MimeTypeMap.getFileExtensionFromUrl(path);
				// getMimeTypeFromExtension returns null for an extension it has no mapping for.
				String mimeType = map.getMimeTypeFromExtension(extension);
				if (iStream != null) {
					iStream.setContentType(mimeType);
				}

				httpResponse.setStatusCode(HttpStatus.SC_OK);
				httpResponse.setEntity(iStream);
			} else if (method.equals("POST")) {
				// The body of a POST is read through the entity-enclosing view of the request.
				HttpEntityEnclosingRequest enclosingRequest = (HttpEntityEnclosingRequest) httpRequest;
				try {
					InputStream inputStream = enclosingRequest.getEntity().getContent();
					// append is false, so the file is overwritten from its start rather than
					// extended.
					write(path, false, inputStream);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					throw new HttpResponseException(HttpStatus.SC_CONFLICT, "Conflict");
				} catch (IOException e) {
					e.printStackTrace();
					throw new HttpResponseException(HttpStatus.SC_CONFLICT, "Conflict");
				}
				// Success answers 200 with an empty text/html body.
				body = new StringEntity("");
				httpResponse.setStatusCode(HttpStatus.SC_OK);
				body.setContentType("text/html; charset=UTF-8");
				httpResponse.setEntity(body);
				Log.i(HttpServer.class.getSimpleName(), String.format("Send respond for requestUri %s", requestUri
						.toString()));
			} else {
				throw new MethodNotSupportedException(method + " method not supported");
			}
		} catch (URISyntaxException e) {
			throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "Bad Request");
		} catch (ServiceException e) {
			throw new HttpResponseException(HttpStatus.SC_NOT_FOUND, "Not Found");
		} catch (UnsupportedEncodingException e) {
			throw new HttpResponseException(HttpStatus.SC_INTERNAL_SERVER_ERROR, "Internal Server Error");
		}
		return handled;
	}

	/**
	 * A missing file is rejected before opening so it surfaces as 404; open failures such as
	 * missing permission (FileNotFoundException or SecurityException) are wrapped in
	 * ServiceException the same way. The caller owns the returned stream.
	 */
	private static InputStream read(String path) throws ServiceException {
		File source = new File(path);
		if (!source.exists()) {
			throw new ServiceException(String.format("Could not read \"%s\". File does not exist.", path), null);
		}

		InputStream io = null;
		try {
			// Throws FileNotFoundException if no access.
			io = new FileInputStream(source);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new ServiceException(String.format("Could not read \"%s\":\n%s", path, e.getMessage()), e);
		} catch (SecurityException e) {
			e.printStackTrace();
			throw new ServiceException(String.format("Could not read \"%s\":\n%s", path, e.getMessage()), e);
		}

		return io;
	}

	// Write input to output. Close the output stream, when done.
	private static void write(String path, boolean append, InputStream io) throws ServiceException {
		// Only existing files may be written: a missing target is rejected before any stream is
		// opened, so a POST cannot create new files.
		File target = new File(path);

		if (!target.exists()) {
			throw new ServiceException(String.format("Could not write \"%s\". File does not exist.", path), null);
		}

		if (io == null) {
			throw new ServiceException(String.format("Could not write \"%s\". No input data.", path), null);
		}

		FileOutputStream target_io = null;
		try {
			// Throws FileNotFoundException if no access.
			target_io = new FileOutputStream(target, append);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new ServiceException(String.format("Could not write \"%s\":\n%s", path, e.getMessage()), e);
		} catch (SecurityException e) {
			e.printStackTrace();
			throw new ServiceException(String.format("Could not write \"%s\":\n%s", path, e.getMessage()), e);
		}

		byte[] b = new byte[4068];

		try {
			int count = 0;
			// The loop ends when read returns -1 at end of input or 0; the input stream is not
			// closed here.
			while ((count = io.read(b)) > 0) {
				target_io.write(b, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServiceException(String.format("Could not write \"%s\":\n%s", path, e.getMessage()), e);
		} finally {
			// The output file is closed even after a failed copy; a close failure is only printed.
			try {
				target_io.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
};
