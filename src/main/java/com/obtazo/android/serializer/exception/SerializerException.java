/*
 * Checked base exception for serializer errors; each constructor just forwards message and cause
 * to Exception, so one catch handles every subtype.
 */
package com.obtazo.android.serializer.exception;

public class SerializerException extends Exception {
	public SerializerException() {
		super();
	}

	public SerializerException(String detailMessage) {
		super(detailMessage);
	}

	public SerializerException(Throwable throwable) {
		super(throwable);
	}

	public SerializerException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
