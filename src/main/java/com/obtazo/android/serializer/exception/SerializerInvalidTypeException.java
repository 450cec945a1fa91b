/*
 * Serializer error subtype for an invalid type; it adds no state, and its constructors forward
 * message and cause to SerializerException, so catching the base also catches it.
 */
package com.obtazo.android.serializer.exception;

public class SerializerInvalidTypeException extends SerializerException {
	public SerializerInvalidTypeException() {
		super();
	}

	public SerializerInvalidTypeException(String detailMessage) {
		super(detailMessage);
	}

	public SerializerInvalidTypeException(Throwable throwable) {
		super(throwable);
	}

	public SerializerInvalidTypeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
