package com.obtazo.android.neroconnect.services.contentproviderservice;

import com.obtazo.android.neroconnect.services.contentproviderservice.exceptions.ContentProviderServiceException;
import com.obtazo.android.serializer.annotation.XmlAttribute;
import com.obtazo.android.serializer.annotation.XmlRootElement;
import com.obtazo.android.serializer.annotation.XmlValue;

import java.io.IOException;

import net.iharder.Base64;

/**
 * A single named value, serialized as e.g.
 * <entry name="_id" type="">111</entry>
 */
@XmlRootElement(name = "entry", namespace = "urn:android.obtazo.com:xsd")
public class Entry {

	@XmlAttribute(name = "name")
	public String mName;

	@XmlAttribute(name = "type")
	public String mType;

	@XmlValue
	// becomes the element value
	public String mValue;

	/**
	 * String entries carry a null type. Any type other than "b" counts as not a blob.
	 */
	protected static final String VALUE_TYPE_STRING = null;
	protected static final String VALUE_TYPE_BASE64BLOB = "b";

	/**
	 * Simply create an entry from a String value.
	 * 
	 * @param columnName
	 *            The name of the object.
	 * @param string
	 *            The string to be included as a text value.
	 * @return an entry with the requested values. The element will be set to
	 *         VALUE_TYPE_STRING
	 */
	public static Entry createString(String columnName, String string) {
		Entry entry = new Entry();
		entry.mName = columnName;
		entry.mValue = string;
		entry.mType = VALUE_TYPE_STRING;
		return entry;
	}

	/**
	 * Helper function to convert a blob to our own entry type.
	 * 
	 * @param columnName
	 *            The name of the Blob.
	 * @param blob
	 *            the blob data.
	 * @return an entry with the requested values. The element will be set to
	 *         VALUE_TYPE_BASE64BLOB
	 */
	public static Entry createBlob(String columnName, byte[] blob) {
		Entry entry = new Entry();
		entry.mName = columnName;
		// A null blob leaves the value null, but the entry is still typed as a blob.
		entry.mValue = null;
		if (blob != null) {
			entry.mValue = Base64.encodeBytes(blob);
		}
		entry.mType = VALUE_TYPE_BASE64BLOB;
		return entry;
	}

	/**
	 * Get this entry as a string.
	 * 
	 * @return The string value of this entry.
	 */
	public String getString() throws ContentProviderServiceException {
		return mValue;
	}

	/**
	 * Get this entry as a byte array.
	 * 
	 * @return The byte array with the data.
	 */
	public byte[] getBlob() throws ContentProviderServiceException {
		try {
			// A null value gives a null blob. Otherwise the value must hold Base64 text. A decode
			// IOException is rethrown with the cause attached.
			if (mValue == null) {
				return null;
			}
			return Base64.decode(mValue);
		} catch (IOException e) {
			throw new ContentProviderServiceException(
					"Could not decode base64 blob.", e);
		}
	}

	/**
	 * Check if this entry represents a Blob entry.
	 * 
	 * @return true if it is a blob, false otherwise.
	 */
	public boolean isBlob() {
		// The null check comes first, so a string entry with a null type returns false instead of
		// throwing.
		return (mType != null) && mType.equals(VALUE_TYPE_BASE64BLOB);
	}
}
