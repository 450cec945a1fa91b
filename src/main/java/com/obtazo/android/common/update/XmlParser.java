package com.obtazo.android.common.update;

import android.sax.RootElement;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parser for Nero Update Service.
 * 
 *
 */
public class XmlParser {

	private static final String LOG_TAG = XmlParser.class.getSimpleName();

	/** Static factory instance of SAX parser. */
	private static SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
	static {
		// The RootElement handlers match by namespace and local name.
		saxParserFactory.setNamespaceAware(true);
	}
	
	/**
	 * Reads given input stream and parses the SAX information into application objects.
	 * 
	 * @param input Input stream containing SAX xml information.
	 * @return All applications associated with the SAX information. May return <code>null</code>
	 *   in case of parser failures!
	 */
	public static Map<String, XmlApplication> parseVersionInfo(InputStream input) {
		Map<String, XmlApplication> result = null;
		XmlApplicationFactory factoryApps = new XmlApplicationFactory();
		try {
			// A new parser is created per call; only the factory is shared.
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			// do not resolve external entities of the downloaded feed
			try {
				// Unsupported features only log a warning, and parsing continues with the reader's
				// defaults.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				Log.w(XmlParser.LOG_TAG, "Could not disable external entities", e);
			}
			RootElement root = factoryApps.getElement();
			if (root != null) {
				xmlReader.setContentHandler(root.getContentHandler());
				// The stream is not closed here; closing it is up to the caller.
				xmlReader.parse(new InputSource(input));
			}
			// Reached only after a complete parse; a feed without entries gives an empty map,
			// while any exception leaves null.
			result = factoryApps.getApplications();
		} catch (SAXException e) {
			Log.e(XmlParser.LOG_TAG, "Could not parse feed", e);
		} catch (IOException e) {
			Log.e(XmlParser.LOG_TAG, "Could not read feed", e);
		} catch (ParserConfigurationException e) {
			Log.e(XmlParser.LOG_TAG, "Could not instance SAX parser", e);
		}
		return result;
	}

}
