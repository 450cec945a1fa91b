/*
 * Serializer error subtype for a missing node; it adds no state, and its constructors forward
 * message and cause to SerializerException, so catching the base also catches it.
 */
package com.obtazo.android.serializer.exception;

public class SerializerMissingNodeException extends SerializerException {
	public SerializerMissingNodeException() {
		super();
	}

	public SerializerMissingNodeException(String detailMessage) {
		super(detailMessage);
	}

	public SerializerMissingNodeException(Throwable throwable) {
		super(throwable);
	}

	public SerializerMissingNodeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
