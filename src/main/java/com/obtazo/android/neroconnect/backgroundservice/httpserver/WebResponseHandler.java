/*
 * Serves files from the app's assets for paths equal to /web or under /web/, returning true with
 * status 200 and the asset as a streamed entity; other paths return false. An unparsable URI
 * becomes an HttpResponseException with 400, and a missing or unreadable asset one with 404.
 */
package com.obtazo.android.neroconnect.backgroundservice.httpserver;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

public class WebResponseHandler {
	WeakReference<Context> mContext;
	
	public WebResponseHandler(Context ctx) {
		mContext = new WeakReference<Context>(ctx);
	}

	public boolean response(final HttpRequest request, final HttpResponse response,
			final HttpContext context) throws HttpResponseException {
		try {
			URI requestURI = new URI(request.getRequestLine().getUri());
	
			boolean handled = false;
			String rPath = requestURI.getPath();
			// Dropping the leading slash maps /web/index.html to the asset "web/index.html".
			if (rPath.equals("/web") || rPath.startsWith("/web/")) {
				// Serve the file from the app assets
				InputStream stream = mContext.get().getAssets().open(rPath.substring(1));
				// Length -1 marks the content length as unknown, so the entity streams until the
				// asset ends.
				InputStreamEntity entity = new InputStreamEntity(stream, -1);
	
				MimeTypeMap mimes = MimeTypeMap.getSingleton();
				// The MIME type comes from the path's extension, e.g. /web/app.js gives "js"; an
				// unknown extension yields null, which is then set as the content type.
				String ext = MimeTypeMap.getFileExtensionFromUrl(rPath);
				String mime = mimes.getMimeTypeFromExtension(ext);
		        if(entity != null) {
		            entity.setContentType(mime);
		        }
				response.setStatusCode(HttpStatus.SC_OK);
				response.setEntity(entity);
				handled = true;
			}
			
			return handled;
		} catch (URISyntaxException ex) {
			throw new HttpResponseException(HttpStatus.SC_BAD_REQUEST, "Bad Request");
		} catch (IOException ex) {
			throw new HttpResponseException(HttpStatus.SC_NOT_FOUND, "Not Found");
		}
	}
}
