/*
 * Serves one HTTP exchange on a socket that has already been accepted. run reads and parses one
 * request with Apache HttpCore, asks the ResponseBuilder for a response, writes it back, and then
 * closes the socket in every case. readRequest and sendResponse catch and log their own I/O and
 * protocol errors, so a failed parse yields null and nothing is sent. Both methods build fresh
 * buffers over the same socket and share the parameters set in the constructor.
 */
package com.obtazo.android.common.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestFactory;
import org.apache.http.HttpResponse;
import org.apache.http.conn.EofSensorInputStream;
import org.apache.http.impl.DefaultHttpRequestFactory;
import org.apache.http.impl.entity.EntitySerializer;
import org.apache.http.impl.entity.LaxContentLengthStrategy;
import org.apache.http.impl.io.HttpRequestParser;
import org.apache.http.impl.io.HttpResponseWriter;
import org.apache.http.impl.io.SocketInputBuffer;
import org.apache.http.impl.io.SocketOutputBuffer;
import org.apache.http.io.HttpTransportMetrics;
import org.apache.http.message.BasicLineFormatter;
import org.apache.http.message.BasicLineParser;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Handles one HTTP connection
 * 
 */
public class SocketHttpHandler implements Runnable {
	/** Debug tag */
	private final static String LOG_TAG = SocketHttpHandler.class.getSimpleName();

	/** HTTP parameters for using in the server */
	private HttpParams mParams = null;

	/** HTTP request parameter factory */
	private static final HttpRequestFactory DEFAULT_FACTORY = new DefaultHttpRequestFactory();

	/** The socket handled by this handler */
	private Socket mSocket = null;

	/** THe buffer size for sending and receiving HTTP messages */
	private static final int BUFFER_SIZE = 100000;

	/** Responsible for building a response to a HTTP request */
	private ResponseBuilder mResponseBuilder = null;

	/**
	 * Constructor
	 * 
	 * @param socket
	 *            The socket to handle.
	 * @param responseBuilder
	 *            Responsible for building a response to a HTTP request
	 */
	public SocketHttpHandler(Socket socket, ResponseBuilder responseBuilder) {
		mSocket = socket;
		mResponseBuilder = responseBuilder;
		mParams = new BasicHttpParams();
		// The ASCII element charset is used both to decode the request line and headers and to
		// encode the response status line and headers.
		HttpProtocolParams.setHttpElementCharset(mParams, "ASCII");
	}

	/**
	 * Handle the request in the socket
	 */
	@Override
	public void run() {
		try {
			HttpRequest request = readRequest();
			HttpResponse response = null;
			// A null request comes from a closed connection or a parse error. In that case, or
			// with no builder, no response is built, and a null response means nothing is written.
			if (request != null && mResponseBuilder != null) {
				response = mResponseBuilder.buildResponse(request);
			}
			if (response != null) {
				sendResponse(response);
			}
		} finally {
			try {
				// Because this is in finally, the socket is also closed when buildResponse throws
				// a runtime exception; that exception still propagates after the close.
				mSocket.close();
			} catch (IOException e) {
				Log.w(LOG_TAG, "Failed to close socket", e);
			}
		}
	}

	/**
	 * Reads and parses a HTTP request from the socket.
	 * 
	 * @return The read and parsed HTTP request
	 */
	private HttpRequest readRequest() {
		Log.v(LOG_TAG, "Read HTTP request from socket " + mSocket.getInetAddress() + ":" + mSocket.getPort());
		HttpRequest request = null;
		try {
			// Reads block only as long as the socket's read timeout allows. A timeout is an
			// IOException, so it is logged below and null is returned.
			SocketInputBuffer inBuffer = new SocketInputBuffer(mSocket, BUFFER_SIZE, mParams);
			HttpRequestParser requestParser = new HttpRequestParser(inBuffer, BasicLineParser.DEFAULT, DEFAULT_FACTORY,
					mParams);
			request = (HttpRequest) requestParser.parse();
		} catch (ConnectionClosedException ex) {
			Log.d(LOG_TAG, "Connection closed on incoming HTTP request: " + ex.getMessage());
		} catch (IOException ex) {
			Log.e(LOG_TAG, "Could not parse incoming HTTP request", ex);
		} catch (HttpException ex) {
			Log.e(LOG_TAG, "Could not parse incoming HTTP request", ex);
		}
		return request;
	}

	/**
	 * Send a response to the socket.
	 * 
	 * @param response
	 *            The response to send.
	 */
	private void sendResponse(HttpResponse response) {
		Log.v(LOG_TAG, "Send HTTP response to socket " + mSocket.getInetAddress() + ":" + mSocket.getPort());
		HttpEntity entity = response.getEntity();
		SocketOutputBuffer outBuffer = null;
		try {
			outBuffer = new SocketOutputBuffer(mSocket, BUFFER_SIZE, mParams);
			HttpResponseWriter responseWriter = new HttpResponseWriter(outBuffer, BasicLineFormatter.DEFAULT, mParams);
			// The writer emits only the status line and headers. The body is written separately by
			// the EntitySerializer, which picks chunked or Content-Length framing from the
			// response headers.
			responseWriter.write(response);
			if (entity != null) {
				EntitySerializer entityserializer = new EntitySerializer(new LaxContentLengthStrategy());
				entityserializer.serialize(outBuffer, response, entity);
			}
			// The buffer holds up to BUFFER_SIZE bytes, so without this flush a small response
			// could still be buffered when run closes the socket.
			outBuffer.flush();
		} catch (SocketException ex) {
			HttpTransportMetrics metrics = null;
			if (outBuffer != null) {
				metrics = outBuffer.getMetrics();
			}
			String errorMessage = "Could not send HTTP response: " + ex.getMessage();
			if (metrics != null) {
				errorMessage = "Forced to stop sending HTTP response after " + metrics.getBytesTransferred()
						+ " bytes: " + ex.getMessage();
			}
			Log.d(LOG_TAG, errorMessage);
		} catch (IOException ex) {
			Log.e(LOG_TAG, "Could not send HTTP response", ex);
		} catch (HttpException ex) {
			Log.e(LOG_TAG, "Could not send HTTP response", ex);
		} catch (IllegalStateException ex) {
			Log.v(LOG_TAG, "Could not flush output buffer.", ex);
		} finally {
			// The entity content is released whether or not sending succeeded. An
			// EofSensorInputStream is aborted first so the connection behind it is dropped rather
			// than drained.
			if (entity != null) {
				try {
					InputStream contentStream = entity.getContent();
					if (contentStream instanceof EofSensorInputStream) {
						EofSensorInputStream eofStream = (EofSensorInputStream) contentStream;
						eofStream.abortConnection();
					}
					contentStream.close(); // Makes sure the connection is freed.
				} catch (IOException ex) {
					Log.w(LOG_TAG, "Could not close input stream for response", ex);
				} catch (IllegalStateException ex) {
					Log.v(LOG_TAG, "Could not close input stream for response", ex);
				}
			}
		}
	}
}
