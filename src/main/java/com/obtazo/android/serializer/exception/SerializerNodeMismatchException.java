/*
 * Serializer error subtype for a node mismatch; it adds no state, and its constructors forward
 * message and cause to SerializerException, so catching the base also catches it.
 */
package com.obtazo.android.serializer.exception;

public class SerializerNodeMismatchException extends SerializerException {
	public SerializerNodeMismatchException() {
		super();
	}

	public SerializerNodeMismatchException(String detailMessage) {
		super(detailMessage);
	}

	public SerializerNodeMismatchException(Throwable throwable) {
		super(throwable);
	}

	public SerializerNodeMismatchException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
