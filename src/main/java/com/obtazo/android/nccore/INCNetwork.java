package com.obtazo.android.nccore;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Sends requests to remote devices and returns their responses.
 */
public interface INCNetwork {
	/**
	 * Accepts any Apache HttpClient request type, such as HttpGet or HttpPost.
	 */
	public HttpResponse sendRequest(HttpRequestBase request);
}
