package com.obtazo.android.webdavserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.HttpResponseException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Base for elements that can be the document element of a request body. deserialize returns one of
 * these, returns null for a null stream, or throws.
 */
public abstract class WebDAVRootXmlElement extends WebDAVXmlElement {
	/**
	 * One factory and one builder are created when the class loads and are shared by every
	 * deserialize call.
	 */
	private final static DocumentBuilderFactory mXmlDocFactory = setupDocumentBuilderFactory();
	private final static DocumentBuilder mXmlDocBuilder = setupDocumentBuilder(mXmlDocFactory);

	/**
	 * Setup XML document builder factory
	 * 
	 * @return
	 */
	public static DocumentBuilderFactory setupDocumentBuilderFactory() {
		DocumentBuilderFactory xmlDocFactory;

		xmlDocFactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness keeps the namespace URI, such as DAV:, separate from whatever prefix
		// the client used.
		xmlDocFactory.setNamespaceAware(true);
		xmlDocFactory.setIgnoringComments(true);
		xmlDocFactory.setIgnoringElementContentWhitespace(true);
		xmlDocFactory.setValidating(false);
		// Do not resolve external entities of request bodies
		try {
			xmlDocFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlDocFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ex) {
			// Feature not supported by this parser.
		}

		// Reached even when a feature could not be set; the parser then keeps its own default for
		// that feature.
		return xmlDocFactory;
	}

	/**
	 * Create an XML document builder by the document builder factory which is used to realize the XML stream parsing.
	 * 
	 * @param documentBuilderFactory
	 * @return
	 */
	private static DocumentBuilder setupDocumentBuilder(DocumentBuilderFactory documentBuilderFactory) {
		DocumentBuilder builder = null;
		try {
			// If the configuration is rejected, the builder stays null.
			builder = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException ex) {
			// Do nothing.
		}
		return builder;
	}

	/**
	 * Parse input stream as a XML stream and convert it to a WebDAV data structure which fits the XML element.
	 * Note: The return data structure will be determined at runtime.
	 * 
	 * @param is The input input stream
	 * @param webDAVXmlElementClass The class type of the return data structure
	 * @return The converted WebDAV data structure
	 * @throws HttpResponseException Handle exception
	 */
	@SuppressWarnings("unchecked")
	public static <T extends WebDAVRootXmlElement> T deserialize(InputStream is, Class<T> webDAVXmlElementClass) throws HttpResponseException {
		Document document;

		// A missing body gives a null element, not an exception.
		if (is == null)
			return null;

		try {
			// Both read errors and malformed XML are reported as HTTP 404 with a "Format error"
			// message.
			synchronized (WebDAVRootXmlElement.class) {
				document = mXmlDocBuilder.parse(is);// Parse input stream as a document
			}
		} catch (IOException e) {
			throw new HttpResponseException(HttpURLConnection.HTTP_NOT_FOUND, "Format error: " + ((e != null) ? e.getMessage() : ""));
		} catch (SAXException e) {
			throw new HttpResponseException(HttpURLConnection.HTTP_NOT_FOUND, "Format error: " + ((e != null) ? e.getMessage() : ""));
		}

		return (T) deserialize(document, webDAVXmlElementClass);
	}

	/**
	 * Parse XML document as a WebDAV data structure with specified return data structure type.
	 * 
	 * @param xmlDoc The input XML document
	 * @param webDAVXmlElementClass The specified return data structure type
	 * @return The converted WebDAV data structure
	 * @throws HttpResponseException Handle exception
	 */
	@SuppressWarnings("unchecked")
	private static <T extends WebDAVRootXmlElement> T deserialize(Document xmlDoc, Class<T> webDAVXmlElementClass) throws HttpResponseException {
		WebDAVXmlElement result;
		Element xmlRootNode = xmlDoc.getDocumentElement();// Get the XML document element node
		result = deserialize(xmlRootNode);
		// isAssignableFrom also accepts subclasses. Any other root type, such as a
		// PropfindXmlElement where a LockinfoXmlElement was asked for, is also reported as 404.
		if (!webDAVXmlElementClass.isAssignableFrom(result.getClass())) {
			throw new HttpResponseException(HttpURLConnection.HTTP_NOT_FOUND, "Deserialize " + result.getClass().getSimpleName() + " while " + webDAVXmlElementClass.getSimpleName() + " was expected.");
		}
		return (T) result;
	}
}
