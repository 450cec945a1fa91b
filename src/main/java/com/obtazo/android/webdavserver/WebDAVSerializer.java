package com.obtazo.android.webdavserver;

import android.util.Log;

import biz.source_code.base64Coder.Base64Coder;

import com.obtazo.android.serializer.exception.SerializerException;

import java.io.IOException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.client.HttpResponseException;

/**
 * Writes a WebDAVXmlElement tree to a Writer as one XML document.
 */
public class WebDAVSerializer {
	private static final String LOG_TAG = WebDAVSerializer.class.getSimpleName();

	public static class Namespaces {
		/**
		 * Maps each namespace URI to its one-letter prefix. serialize makes a new instance per
		 * call, so prefixes restart at 'A' for every document.
		 */
		final HashMap<String, String> mNamespaces = new HashMap<String, String>();

		/**
		 * Add a namespace and generate the prefix for it.
		 * Prefixes are the single letters 'A' to 'Z' in the order the namespaces are added.
		 * @param namespace Specified namespace
		 * @return Prefix name
		 * @throws HttpResponseException Handle exception
		 */
		String addNamespace(String namespace) throws HttpResponseException {
			String prefix;

			// Callers look the namespace up first. Adding one that is already present fails with
			// 500.
			if (mNamespaces.get(namespace) != null) {
				throw new HttpResponseException(HttpURLConnection.HTTP_INTERNAL_ERROR, "Duplicate namespace definition.");
			}

			// Size 26 means 'A' to 'Z' are all taken, so the 27th namespace fails. For example,
			// the third namespace added gets "C".
			if (mNamespaces.size() > ('Z' - 'A')) {
				throw new HttpResponseException(HttpURLConnection.HTTP_INTERNAL_ERROR, "To many namespaces.");
			}

			prefix = Character.toString((char) ('A' + mNamespaces.size()));

			mNamespaces.put(namespace, prefix);

			return prefix;
		}
	}

	public static boolean serialize(Writer writer, WebDAVXmlElement object) throws SerializerException, HttpResponseException {
		Namespaces namespaces = new Namespaces();
		boolean result;
		// Maps element names to their prefixed node names for the whole document.
		HashMap<String, String> davnames = new HashMap<String, String>();

		// Check input data
		object.checkValues();

		try {
			Log.v(LOG_TAG, "Start serialization: " + object.getClass().getSimpleName());

			// Append XML declaration to the beginning of XML document
			writer.append("<?xml version='1.0' standalone='yes' ?>\n");

			// Serialize the WebDAV data structure starting from a node specified by the object parameter
			result = serializeWebDAVNode(writer, object, namespaces, davnames);

		} catch (IOException ex) {
			// Writer failures surface as SerializerException, with the IOException as the cause.
			throw new SerializerException(ex.getMessage(), ex);

		} finally {
			Log.v(LOG_TAG, "Finish serialization: " + object.getClass().getSimpleName());
		}

		return result;
	}

	/**
	 * Write and escape a XML string which can be used in plain XML document.
	 * The character entity references are defined for four predefined entities:
	 * 	EntityRef 	Character 	Unicode codepoint
	 * 	&amp; 	& 	U+0026
	 * 	&lt; 	< 	U+003C
	 * 	&gt; 	> 	U+003E
	 * 	&quot; 	" 	U+0022
	 * Characters outside #x20 to #x7f are written as numeric character references.
	 * @param xml Specified writer
	 * @param value Specified value
	 * @return
	 * @throws IOException Handle exception
	 */
	protected static boolean writeEscapedXmlString(Writer xml, CharSequence value) throws IOException {
		int len;
		int i;
		int j;
		char ch;

		len = value.length();
		i = 0;
		j = 0;

		// First pass: j counts the leading characters that need no escaping and stops at the first
		// that does.
		while (i < len) {
			ch = value.charAt(i);
			// #x20 to #x7f except '"', '&', '<' and '>' can be written as it is
			if ((ch < 0x20) || (ch > 0x7f) || (ch == 0x22) || (ch == 0x26) || (ch == 0x3c) || (ch == 0x3e)) {
				break;
			}
			i++;
			j++;
		}

		// For example, "abc" is written unchanged, while "a<b" writes "a", then "&lt;", then "b".
		if (j == len) {
			xml.append(value);// No conversion is needed, the string can be used as it is.

		} else {// Escape the string
			if (j > 0) {
				xml.append(value.subSequence(0, j));
			}

			for (i = j; i < len; i++) {
				ch = value.charAt(i);

				// Characters outside #x20 to #x7f become numeric character references
				if ((ch < 0x20) || (ch > 0x7f)) {
					// Decimal reference of the code point, one for a surrogate pair. For example,
					// tab (9) becomes "&#9;" and 'é' (233) becomes "&#233;". Control characters
					// other than tab, newline and carriage return are not allowed in XML 1.0 and
					// are dropped.
					int codePoint = Character.codePointAt(value, i);
					i += Character.charCount(codePoint) - 1;
					if (ch > 0x7f || ch == 0x9 || ch == 0xA || ch == 0xD) {
						xml.append("&#").append(Integer.toString(codePoint)).append(";");
					}

				} else {
					switch (ch) {// Format the string
						case '"':
							xml.append("&quot;");// U+0022
							// continue moves on to the next character, so no case falls through.
							continue;
						case '&':
							xml.append("&amp;");// U+0026
							continue;
						case '<':
							xml.append("&lt;");// U+003C
							continue;
						case '>':
							xml.append("&gt;");// U+003E
							continue;
						default:
							xml.append(ch);
							continue;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Check an object is Java basic type which can be converted to string.
	 * Others will be treated as a complex object.
	 * 
	 * @param object Specified object
	 * @param objectType Specified object type
	 * @return
	 *			true: Simple type
	 *			false: Complex type
	 */
	protected static boolean isSimpleType(Object object, Class<?> objectType) {
		// An enum constant's class is its own enum type, not Enum.class, so the instanceof test is
		// what matches real enum values.
		if (objectType.equals(String.class) || objectType.equals(StringBuffer.class) || objectType.equals(char[].class) || objectType.equals(byte[].class) || objectType.isPrimitive() || objectType.equals(Boolean.class) || objectType.equals(Integer.class) || objectType.equals(Long.class) || objectType.equals(Double.class) || objectType.equals(Float.class) || objectType.equals(Enum.class) || (object instanceof Enum)) {
			return true;
		}
		return false;
	}

	/**
	 * Write object as Java basic type string
	 * 
	 * @param xml Specified writer
	 * @param object Specified object
	 * @param objectType Specified object type
	 * @return
	 *			true: Write succeed
	 *			false: Write failed
	 * @throws IOException Handle exception
	 */
	protected static boolean writeSimpleType(Writer xml, Object object, Class<?> objectType) throws IOException {
		if (objectType.equals(String.class)) {
			return writeEscapedXmlString(xml, (String) object);// Escape string then write

		} else if (objectType.equals(StringBuffer.class)) {
			return writeEscapedXmlString(xml, object.toString());// Escape string then write

		} else if (objectType.equals(char[].class)) {
			return writeEscapedXmlString(xml, new String((char[]) object));// Escape string then write

		} else if (objectType.equals(byte[].class)) {
			return writeBase64(xml, (byte[]) object);// Encode binary data as Base64

		} else if (objectType.isPrimitive()) {
			// Numbers and booleans are written without escaping because their toString output,
			// e.g. "1.0E10" or "NaN", holds no XML special characters.
			xml.write(object.toString());

		} else if (objectType.equals(Boolean.class)) {
			xml.write(((Boolean) object).toString());

		} else if (objectType.equals(Integer.class)) {
			xml.write(((Integer) object).toString());

		} else if (objectType.equals(Long.class)) {
			xml.write(((Long) object).toString());

		} else if (objectType.equals(Double.class)) {
			xml.write(((Double) object).toString());

		} else if (objectType.equals(Float.class)) {
			xml.write(((Float) object).toString());

		} else if (objectType.equals(Enum.class) || (object instanceof Enum)) {
			return writeEscapedXmlString(xml, object.toString());

		} else {
			return false;// Convert failed
		}
		return true;
	}

	/**
	 * Any exception from the encoder is swallowed and reported as false.
	 */
	private static boolean writeBase64(Writer xml, byte[] object) throws IOException {
		boolean succeed = false;
		try {
			xml.write(Base64Coder.encode(object));
			succeed = true;

		} catch (Exception ex) {
			// Do nothing.
		}

		return succeed;
	}

	/**
	 * Serialize object into a xml node, including its value or its children
	 * 
	 * @param xml Specified writer
	 * @param object Specified object
	 * @param namespaces Specify custom name space
	 * @param davnames Cache of object names and their node names
	 * @return
	 *			true: Write succeed
	 *			false: Write failed
	 * @throws SerializerException Handle exception
	 * @throws IOException Handle exception
	 */
	protected static boolean serializeWebDAVNode(Writer xml, WebDAVXmlElement object, Namespaces namespaces, HashMap<String, String> davnames) throws SerializerException, IOException {
		String objectName = object.getName();// Get the object name which will be its node name
		String namespaceDecl = null;
		String nodeName = null;

		String namespace = object.getNamespace();

		// Reuse the cached node name (namespace prefix plus node name) for DAV: elements.
		if ("DAV:".equals(namespace)) {
			nodeName = davnames.get(objectName);
		}

		// The DAV: declaration is written only on the element where that namespace is first added,
		// the root. Any other namespace is declared on each element that uses it, since an element
		// does not see the declarations of its siblings.
		if (nodeName == null) {
			// Get the prefix from custom name space
			String pf = namespaces.mNamespaces.get(namespace);

			if (pf == null || !"DAV:".equals(namespace)) {
				try {// Add the namespace to the prefix and its definition
					if (pf == null) {
						pf = namespaces.addNamespace(namespace);
					}
				} catch (HttpResponseException e) {
					throw new SerializerException(e);
				}
				// For example, if "DAV:" is the first namespace, this builds ` xmlns:A="DAV:"`.
				namespaceDecl = new StringBuffer().append(" xmlns").append(":").append(pf).append("=\"").append(namespace).append("\"").toString();// Build the namespace declaration
			}

			if (namespace == null) {// If the namespace is not given use the name directly
				nodeName = objectName;

			} else {// else insert namespace prefix
				nodeName = new StringBuffer(pf).append(":").append(objectName).toString();
			}
			if ("DAV:".equals(namespace)) {
				davnames.put(objectName, nodeName);// Add the object name and node name (namespace_prefix:node_name) pair
			}
		}

		// Append node for the object
		xml.append("<").append(nodeName);
		if (namespaceDecl != null) {
			xml.append(namespaceDecl);
		}
		xml.append(">");

		try {
			String value;
			Vector<WebDAVXmlElement> childs;

			value = object.getValue();
			// A non-null value wins, and the children are then not written. The finally block
			// still closes the element.
			if (value != null) {
				writeEscapedXmlString(xml, value);// string
				return true;
			}

			childs = object.getChilds();
			if (childs != null) {
				for (WebDAVXmlElement element : childs) {
					if (!serializeWebDAVNode(xml, element, namespaces, davnames)) {
						return false;
					}
				}
			}

		} finally {
			// Runs on every exit, including an early return false, so each opened element gets its
			// closing tag, e.g. "</A:prop>\n".
			xml.append("</").append(nodeName).append(">\n");
		}
		return true;
	}
}
