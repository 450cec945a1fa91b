/*
 * Base exception for the content provider service, carrying a message and a cause up to
 * ServiceException.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.exceptions;

import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class ContentProviderServiceException extends ServiceException {

	public ContentProviderServiceException(
			final String	detailMessage,
			final Throwable	throwable) {
		super(detailMessage, throwable);
	}

}
