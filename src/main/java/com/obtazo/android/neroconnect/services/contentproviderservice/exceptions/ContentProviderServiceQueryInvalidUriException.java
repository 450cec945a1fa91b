/*
 * Query exception for a URI that cannot be used; it adds nothing beyond its parent.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.exceptions;

public class ContentProviderServiceQueryInvalidUriException extends ContentProviderServiceQueryException {

	public ContentProviderServiceQueryInvalidUriException(
			final String		detailMessage,
			final Exception	e) {
		super(detailMessage, e);
	}

}
