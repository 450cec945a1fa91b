/*
 * Exception for failed content provider queries, taking an Exception rather than any Throwable as
 * its cause.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.exceptions;

public class ContentProviderServiceQueryException extends ContentProviderServiceException {

	public ContentProviderServiceQueryException(
			final String		detailMessage,
			final Exception	e) {
		super(detailMessage, e);
	}

}
