package com.obtazo.android.serializer;

import com.obtazo.android.serializer.exception.SerializerException;
import com.obtazo.android.serializer.exception.SerializerInvalidTypeException;

/**
 * Converts the text of request parameters and XML values into typed (boxed) values.
 */
public class StringSerializer {

	/**
	 * Deserializes the given text into a value of the given type.
	 * 
	 * @param value
	 *            The text to convert
	 * @param type
	 *            The type of the value to create (String, StringBuffer, StringBuilder, char[],
	 *            primitives and their wrappers or an enum)
	 * 
	 * @return The converted value, primitives are returned boxed
	 * 
	 * @throws SerializerException
	 *             Throws a SerializerException if the text cannot be parsed or the type is not
	 *             supported
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object deserialize(String value, Class<?> type) throws SerializerException {

		if (type.equals(String.class)) {
			return value;
		}
		if (type.equals(StringBuffer.class)) {
			return new StringBuffer(value);
		}
		if (type.equals(StringBuilder.class)) {
			return new StringBuilder(value);
		}
		if (type.equals(char[].class)) {
			return value.toCharArray();
		}

		// Numbers and booleans may be surrounded by white space, e.g. in XML text nodes
		final String trimmed = value.trim();
		try {
			if (type.equals(boolean.class) || type.equals(Boolean.class)) {
				if (trimmed.equalsIgnoreCase("true")) {
					return Boolean.TRUE;
				}
				if (trimmed.equalsIgnoreCase("false")) {
					return Boolean.FALSE;
				}
				throw new SerializerException(String.format("Invalid boolean value \"%s\"", value));
			}
			if (type.equals(int.class) || type.equals(Integer.class)) {
				return Integer.valueOf(trimmed);
			}
			if (type.equals(long.class) || type.equals(Long.class)) {
				return Long.valueOf(trimmed);
			}
			if (type.equals(short.class) || type.equals(Short.class)) {
				return Short.valueOf(trimmed);
			}
			if (type.equals(byte.class) || type.equals(Byte.class)) {
				return Byte.valueOf(trimmed);
			}
			if (type.equals(float.class) || type.equals(Float.class)) {
				return Float.valueOf(trimmed);
			}
			if (type.equals(double.class) || type.equals(Double.class)) {
				return Double.valueOf(trimmed);
			}
			if (type.equals(char.class) || type.equals(Character.class)) {
				if (value.length() != 1) {
					throw new SerializerException(String.format("Invalid character value \"%s\"", value));
				}
				return Character.valueOf(value.charAt(0));
			}
			if (type.isEnum()) {
				return Enum.valueOf((Class) type, trimmed);
			}
		}
		catch (IllegalArgumentException e) {
			// NumberFormatException is an IllegalArgumentException, so is an unknown enum constant
			throw new SerializerException(String.format("Cannot convert \"%s\" to %s", value, type.getName()), e);
		}

		throw new SerializerInvalidTypeException(String.format("Unsupported type %s", type.getName()));
	}
}
