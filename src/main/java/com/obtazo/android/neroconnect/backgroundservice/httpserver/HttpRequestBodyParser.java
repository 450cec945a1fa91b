/*
 * Turns a request body into the root XML element or reports why it could not. Null comes back in
 * three cases: a multipart body (boundary given), for which nothing is parsed and the response is
 * untouched; a missing stream, answered with 406; and an I/O or XML parse failure, also answered
 * with 406 "Malformed request body.". Callers cannot tell from null alone whether an error
 * response was already written.
 */
package com.obtazo.android.neroconnect.backgroundservice.httpserver;

import android.util.Log;

import com.obtazo.android.common.HttpUtils;
import com.obtazo.android.neroconnect.xmlhelper.XmlDocument;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class HttpRequestBodyParser {
	public static Element parseXmlBody(final HttpResponse httpResponse, final InputStream inputStream,
			final String boundaryString) {
		// Any non-null boundary marks the body as multipart; its value is not inspected.
		final boolean isMultipart = (boundaryString != null);

		Element request = null;

		if (isMultipart) {
			// Multipart bodies are not parsed as XML.
		} else if (inputStream == null) {
			// Send reply and abort the request
			HttpUtils.sendErrorResponse(httpResponse, HttpStatus.SC_NOT_ACCEPTABLE,
					"Request body content could not be parsed.");
		} else {

			try {
				// Each checked exception from parsing ends in the same 406 reply and a null
				// result.
				request = XmlDocument.createRootFromDocument(inputStream);
			} catch (IOException e) {
				Log.w(HttpServer.class.getSimpleName(), String.format("IOException parsing request body: %s",
						e.getMessage()));
				e.printStackTrace();
				HttpUtils.sendErrorResponse(httpResponse, HttpStatus.SC_NOT_ACCEPTABLE, "Malformed request body.");
				request = null;
			} catch (ParserConfigurationException e) {
				Log.w(HttpServer.class.getSimpleName(), String
						.format("ParserConfigurationException IOException parsing request body: %s", e.getMessage()));
				e.printStackTrace();
				HttpUtils.sendErrorResponse(httpResponse, HttpStatus.SC_NOT_ACCEPTABLE, "Malformed request body.");
				request = null;
			} catch (SAXException e) {
				Log.w(HttpServer.class.getSimpleName(), String.format("SAXException parsing request body: %s",
						e.getMessage()));
				e.printStackTrace();
				HttpUtils.sendErrorResponse(httpResponse, HttpStatus.SC_NOT_ACCEPTABLE, "Malformed request body.");
				request = null;
			}
		}

		return request;
	}
}
