package com.obtazo.android.neroconnect.xmlhelper;

import android.util.Xml;

import com.obtazo.android.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * This helper class creates a DOM document.
 *  
 */
@SuppressWarnings("restriction")
public class XmlDocument {

    /**
     * Creates a DOM document
     * @param rootName
     * 			Name of the root element
     * @param namespace
     * 			Namespace of the root element (may be null or empty)
     * @return
     * 			New document
     */
	public static Document createDocument(String rootName, String namespace) {
		
		Document doc = null;
		String versionId = rootName;
		String publicId = null;
	    String systemId = null;
	    
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
		    
		    DOMImplementation impl = db.getDOMImplementation();
		    DocumentType attVersionId = impl.createDocumentType (versionId, publicId, systemId);
		    
		    if(namespace == null || namespace.length() == 0)
		    {
		    	doc = impl.createDocument(namespace, versionId, attVersionId);
		    }
		    else
		    {
		    	doc = impl.createDocument(namespace, versionId, attVersionId);
		    	Element root = doc.getDocumentElement();
		    	root.setAttribute("xmlns", namespace);
		    }
		    
		} catch (ParserConfigurationException pce) {
		    // Parser with specified options can't be built
		    pce.printStackTrace();
		}

		return doc;
	}
	
    /**
     * Creates a DOM document
     * @param rootName
     * 			Name of the root element
     * @param value
     * 			Value of the root element
     * @return
     * 			New element (for nested create)
     */
	public static Element createDocumentRoot(String rootName, String value) {
		Element root = null;
		
		String versionId = rootName;
		String publicId = null;
	    String systemId = null;
	    
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
		    
		    DOMImplementation impl = db.getDOMImplementation();
		    DocumentType attVersionId = impl.createDocumentType
		      (versionId, publicId, systemId);
		    Document doc = impl.createDocument("urn:android.obtazo.com:xsd", versionId,
		      attVersionId);
		    
		    root = doc.getDocumentElement();
		    
		    
			if(value != null) {
				Node textNode = doc.createTextNode(value);
				root.appendChild(textNode);
			}

		} catch (ParserConfigurationException pce) {
		    // Parser with specified options can't be built
		    pce.printStackTrace();
		}

		return root;
	}

    /**
     * Parses a DOM document from the stream
     * @return
     * 			Root element of the parsed document
     */
	public static Element createRootFromDocument(InputStream input) throws ParserConfigurationException, SAXException, IOException {
		Element result = null;
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
	    
		Document document = null;
		
		document = db.parse(input);
		result = document.getDocumentElement();

		return result;
	}

    /**
     * Creates a new element
     * @param parent
     * 			Parent element
     * @param name
     * 			Name of the new element
     * @param value
     * 			Value of the new element
     * @return
     * 			New element (for nested create)
     */
	public static Element createChild(Element parent, String name, String value) {
		Element el = null;
		
		if(parent == null) {
			el = createDocumentRoot(name, value);
		} 
		else {
			Document parentDoc = parent.getOwnerDocument();
			el = parentDoc.createElement(name);
			parent.appendChild(el);
			
			if(value != null) {
				setElementValue(el, value);
			}
		}
	
		return el;
	}
	
	/**
	 * Sets the value of an element
	 * @param el
	 * 			Element with which the operation is made
	 * @param value
	 * 			Text value to append to the element
	 */
	public static void setElementValue(Element el, String value){
		Document doc = el.getOwnerDocument();
		Node textNode = doc.createTextNode(value);
		el.appendChild(textNode);
	}

	/**
	 * Gets the value of an element
	 * @param el
	 * 			Element with which the operation is made
	 */
	public static String getElementValue(Element el)
	throws XmlException {
		String result = null;

		
		// Loop through the whole NodeList of children
		NodeList nodeList = el.getChildNodes();
		
		for(int i=nodeList.getLength(); i>0; i--) 
		{
			Node childNode = nodeList.item(i-1);
			
			if( isIgnorableTextNode(childNode) )
			{
				// Skip Text nodes that only contain tabs, spaces, newlines, etc.
			}
			else if( ! (childNode instanceof Text) )
			{
				throw new XmlException("Parsing XML: Expected Text node for Element value.");
			}
			else 
			{
				result = childNode.getNodeValue();
			}
		}
		return result;
	}
	
	/**
	 * A whitespace-only Text node is considered ignorable.
	 * @param node	a non-null Node object
	 * @return true if the node is a Text node and only consists of whitespace
	 * characters, such as spaces, tabs, LFs, and CRs
	 */
	public static boolean isIgnorableTextNode(Node node) {
		boolean isWhiteSpace = true;
		
		if( ! (node instanceof Text) ) 
		{
			// Not a Text node
			isWhiteSpace = false;
		}
		else 
		{
			String nodeVal = node.getNodeValue();
			if( nodeVal == null ) 
			{
				// Null string is always ignorable
				isWhiteSpace = true;
			}
			else 
			{
				// See if the node value contains non-whitespace characters
				String[] lines = StringUtils.splitString(nodeVal, "\n");
				for( String line : lines )
				{
					line = line.trim();
					if( ! line.equals("") ) {
						if( ! line.equals("\n") ) {
							isWhiteSpace = false;
						}
					}
				}

			}		
		}
		
		return isWhiteSpace;
	}

   /**
     * Writes the DOM document
     * @param domElement 
     * 			Element whose owner document is written
     *  @param writer
     * 			Writer to use
     */
	public static void write(Element domElement, Writer writer)
	throws XmlException {
		Document doc;
		
		if(domElement == null)
		{
			throw new XmlException("domElement is null");
		}
		
		try {
			doc = domElement.getOwnerDocument();
	        
			String namespace = null;
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument(null, Boolean.valueOf(true));
		
			NodeList childNodeList = doc.getChildNodes();
			int childNodeCount = childNodeList.getLength();
			for(int i=0;i<childNodeCount;i++)
			{
				Node nextChild = childNodeList.item(i);  
				serializeNode(serializer, namespace, nextChild);
			}
			serializer.endDocument();	
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new XmlException(e.getMessage(), e);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new XmlException(e.getMessage(), e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new XmlException(e.getMessage(), e);
		}
	}
	
 /**
     * Writes the DOM document to string
     * @param domElement 
     * 			Element whose owner document is written
     */
	public static String write(Element domElement) 
	throws XmlException {
		 	StringWriter writer = new StringWriter();
	        write(domElement, writer);
	        return writer.toString();
	}
	
	private static void serializeNode(XmlSerializer serializer, String namespace, Node node) 
	throws IllegalArgumentException, IllegalStateException, IOException {
		short nodetype;

		nodetype = node.getNodeType();
		switch (nodetype) {
			case Node.ELEMENT_NODE:
			{
				serializer.startTag(namespace, node.getNodeName());
				if(node.hasAttributes())
				{
					NamedNodeMap nodeAttrs = node.getAttributes();
					int nodeAttrLen = nodeAttrs.getLength();
					for(int attLoop=0;attLoop<nodeAttrLen;attLoop++)
					{
						Node attribute = nodeAttrs.item(attLoop);
						
						String attributeName = attribute.getNodeName();
						String attributeValue = attribute.getNodeValue();
						
						if(attributeName != null && attributeValue != null) {
							serializer.attribute(namespace, attribute.getNodeName(), attribute.getNodeValue());
						}
					}
				}
					
				// write out children
				Node child = node.getFirstChild();
				while(child != null) {
					serializeNode(serializer, namespace, child);
					try {
						child =  child.getNextSibling();
					} catch (java.lang.IndexOutOfBoundsException ex) {
						child = null;
					}
				}
				
				serializer.endTag(namespace, node.getNodeName());	
				break;
			}

			case Node.COMMENT_NODE:
			{
				Comment commentNode = (Comment) node;
				serializer.comment(commentNode.getData());
				break;
			}

			case Node.CDATA_SECTION_NODE:
			{
				CDATASection cdataNode = (CDATASection) node;
				serializer.text(cdataNode.getData());
				break;
			}
			case Node.TEXT_NODE :
			{
				Text textNode = (Text) node;
				serializer.text(textNode.getNodeValue());
				break;
			}
			case Node.PROCESSING_INSTRUCTION_NODE:
			{
				ProcessingInstruction pINode = (ProcessingInstruction) node;
				StringBuffer processingBuffer = new StringBuffer();
				processingBuffer.append(pINode.getNodeName());
				processingBuffer.append(" ");
				processingBuffer.append(pINode.getData());
				serializer.processingInstruction(processingBuffer.toString());
				break;
			}
			
			default:
			{
	            break;
			}
		}
	}
}
