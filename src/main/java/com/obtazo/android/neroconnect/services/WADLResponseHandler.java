package com.obtazo.android.neroconnect.services;

import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.annotation.WebParam.Mode;
import com.obtazo.android.neroconnect.annotation.WebParam.Type;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.neroconnect.services.exception.ServiceInternalErrorException;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * WADL descriptor service protected methods.
 */
public class WADLResponseHandler {

    // XML namespace
    protected static final String XMLNS                 = "http://research.sun.com/wadl/2006/10";

    /** XMLNS prefix is written with the application attribute. */
    protected static final String PREFIX_XSI            = "xsi";

    /** Corresponding constant for XMLNS entry of the W3C XSI schema awareness namespace. */
    protected static final String XMLNS_XSI             = "http://www.w3.org/2001/XMLSchema-instance";

    /** XMLNS prefix is written with the application attribute. */
    protected static final String PREFIX_XSD            = "xsd";

    /** Corresponding constant for XMLNS entry of the W3C XSD schema namespace to be written with the WADL file. */
    protected static final String XMLNS_XSD             = "http://www.w3.org/2001/XMLSchema";

    /** XMLNS prefix is written with the application attribute. */
    protected static final String PREFIX_WS             = "ws";

    /** Corresponding constant for XMLNS entry of the NeroConnect service namespace to be written with the WADL file. */
    protected static final String XMLNS_WS              = "urn:android.obtazo.com:xsd";

    /** XMLNS prefix is written with the application attribute. */
    protected static final String PREFIX_HTML           = "html";

    /** Corresponding constant for XMLNS entry of the XHTML namespace. */
    protected static final String XMLNS_HTML            = "http://www.w3.org/1999/xhtml";

    /** Corresponding constant for the schemaLocation entry. Always prefixed with the 'xsi' standard identifier. */
    protected static final String XSI_SCHEMALOCATION    = "http://research.sun.com/wadl wadl.xsd";

    /**
     * Returns WADL defining requested services (exported services) as the wadl xml
     *
     * @return WADL document describing the services
     * @param serverBaseUrl Service container base URL.
     * @param service Service instance (or array of service instances) to be described.
     * @throws ServiceException
     */
    public static Document describeService(String serverBaseUrl, Object service) throws ServiceException {
    	// A single service object is wrapped so both cases go through the same builder.
    	if (service.getClass().isArray()) {
    		return createWadl(serverBaseUrl, (Object[])service);
    	} else {
    		return createWadl(serverBaseUrl, new Object[]{service});
    	}
    }

    /**
     * Builds the WADL document for the given services.
     *
     * @param serverBaseUrl Service container base URL.
     * @param services Service instances to be described.
     * @return WADL document describing the services
     * @throws ServiceException
     */
	protected static Document createWadl(String serverBaseUrl, Object[] services) throws ServiceException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document wadlDocument = builder.newDocument();
			// Elements are created without a namespace. The namespace declarations below are plain
			// attributes, so they only show up in the serialized text and do not change the DOM
			// namespace of any element.
			Element wadlRootNode = wadlDocument.createElementNS(null, "application");
			wadlDocument.appendChild(wadlRootNode);
            wadlRootNode.setAttribute("xmlns:" + PREFIX_XSI, XMLNS_XSI);
            wadlRootNode.setAttribute("xmlns:" + PREFIX_XSD, XMLNS_XSD);
            wadlRootNode.setAttribute("xmlns:" + PREFIX_WS, XMLNS_WS);
            wadlRootNode.setAttribute("xmlns:" + PREFIX_HTML, XMLNS_HTML);
            wadlRootNode.setAttribute("xmlns", XMLNS);
            // Written as a literal prefixed name; it relies on the xmlns:xsi declaration set
            // above.
            wadlRootNode.setAttribute(PREFIX_XSI +":schemaLocation", XSI_SCHEMALOCATION);
			Element wadlGrammarsNode = wadlDocument.createElementNS(null, "grammars");
			for (Object service : services) {
				ServiceRPCHelper.getRPCServiceName(service.getClass());
				Element wadlSchemaIncludeNode = wadlDocument.createElementNS(null, "include");
				// Each service adds an include, and all of them point at the same schema, e.g.
				// base "/svc" gives "/svc/types.xsd".
				wadlSchemaIncludeNode.setAttributeNS(null, "href", new StringBuilder().append(serverBaseUrl).append("/types.xsd").toString());
				wadlGrammarsNode.appendChild(wadlSchemaIncludeNode);
			}
			// grammars is appended before resources so it comes first in document order.
			wadlRootNode.appendChild(wadlGrammarsNode);
			Element wadlResourcesNode = wadlDocument.createElementNS(null, "resources");
			wadlResourcesNode.setAttributeNS(null, "base", serverBaseUrl);
			wadlRootNode.appendChild(wadlResourcesNode);
			for (Object service : services) {
				// Service resources appear in the order of the services array.
				describeService(wadlDocument, wadlResourcesNode, serverBaseUrl, service.getClass());
			}
			return wadlDocument;
		} catch (DOMException e) {
			// DOM and parser setup errors are rethrown as internal service errors, so callers only
			// deal with ServiceException.
			throw new ServiceInternalErrorException("DOM error while creating XML document", e);
		} catch (ParserConfigurationException e) {
			throw new ServiceInternalErrorException("Configuration error while creating XML document", e);
		}
    }

    /**
     * Describes a service as a WADL resource within the resources node.
     *
     * @param wadlDoc Parent WADL document.
     * @param wadlResourcesNode Resources container node within the WADL document (base address and children).
     * @param serverBaseUrl Server base URL.
     * @param serviceClass Service class to be described.
     * @throws ServiceException
     */
    protected static void describeService(Document wadlDoc, Element wadlResourcesNode, String serverBaseUrl, Class<?> serviceClass) throws ServiceException {
        String serviceName = ServiceRPCHelper.getRPCServiceName(serviceClass);
        // The service path is the bare service name, relative to the base attribute of resources.
        String serviceBaseUrl = serviceName;
        Element wadlResourceNode = wadlDoc.createElementNS(null, "resource");
        wadlResourceNode.setAttributeNS(null, "path", serviceBaseUrl);
        wadlResourcesNode.appendChild(wadlResourceNode);
        // getMethods() includes inherited public methods, and reflection guarantees no order, so
        // method resources may appear in any order.
        for (Method method : serviceClass.getMethods()) {
            // Use only web methods of the bean
            if (method.isAnnotationPresent(WebMethod.class)) {
            	describeServiceMethod(wadlDoc, wadlResourceNode, serviceName, serviceBaseUrl, method);
            }
        }
    }

	/**
	 * Describes a web method as a nested WADL resource with its method, request and response.
	 *
	 * @param wadlDoc Parent WADL document.
	 * @param wadlResourcesNode Service resource node the method resource is appended to.
	 * @param serviceName RPC service name.
	 * @param serviceBaseUrl Service base URL.
	 * @param method Web method to be described.
	 * @throws ServiceException
	 */
	private static void describeServiceMethod(Document wadlDoc,
			Element wadlResourcesNode, String serviceName, String serviceBaseUrl, Method method) throws ServiceException {

		WebMethod methodAnnotation = method.getAnnotation(WebMethod.class);
		String methodName = ServiceRPCHelper.getRPCMethodName(method);
		// The method path is the bare method name, nested under the service resource.
		String methodBaseUrl = methodName;
		Element wadlResourceNode = wadlDoc.createElementNS(null, "resource");
		wadlResourceNode.setAttributeNS(null, "path", methodBaseUrl);
		wadlResourcesNode.appendChild(wadlResourceNode);

		String httpMethodVerb = null;
		// HEAD, POST, PUT and DELETE map to their own verbs; GET and any other value of method()
		// are written as GET.
		switch(methodAnnotation.method()) {
		case HEAD:
			httpMethodVerb = "HEAD";
			break;
		case POST:
			httpMethodVerb = "POST";
			break;
		case PUT:
			httpMethodVerb = "PUT";
			break;
		case DELETE:
			httpMethodVerb = "DELETE";
			break;
		default:
			httpMethodVerb = "GET";
			break;
		}

		Element wadlMethodNode = wadlDoc.createElementNS(null, "method");
		wadlMethodNode.setAttributeNS(null, "name", httpMethodVerb);
		wadlMethodNode.setAttributeNS(null, "id", methodName);
		wadlResourceNode.appendChild(wadlMethodNode);

        // Describe method parameters
        Annotation[][] paramAnnotations = method.getParameterAnnotations();
        Class<?>[] paramTypes = method.getParameterTypes();
        // Only methods with parameters get a request element
        if (paramTypes != null && paramTypes.length > 0) {
        	// Describe request parameter declaring structure
			Element wadlRequestNode = wadlDoc.createElementNS(null, "request");
			wadlMethodNode.appendChild(wadlRequestNode);
			// Describe parameters
	        for(int k = 0; k < paramTypes.length; k++) {
	        	Class<?> paramType = paramTypes[k];
	        	// paramAnnotations is indexed in parallel with paramTypes, one array per
	        	// parameter.
	        	describeServiceMethodParam(wadlDoc, wadlRequestNode, paramType, paramAnnotations[k]);
	        }
        }
        // Describe result code definitions
        if (!void.class.equals(method.getReturnType())) {
        	Element wadlResponseNode = wadlDoc.createElementNS(null, "response");
        	wadlMethodNode.appendChild(wadlResponseNode);
        	// Check for the XML root element annotation
        	Class<?> resultType = method.getReturnType();
            // The return type's XmlRootElement takes precedence over one on the method.
            XmlRootElement xmlRootAnnotation = resultType.getAnnotation(XmlRootElement.class);
            if (xmlRootAnnotation == null) {
                xmlRootAnnotation = method.getAnnotation(XmlRootElement.class);
            }

            Element wadlRepresentationNode = wadlDoc.createElementNS(null, "representation");
            // The media type always comes from the helper, whether or not a root element is known.
            String mediaType = ServiceRPCHelper.getRPCMethodResponseContentType(method);
            wadlRepresentationNode.setAttributeNS(null, "mediaType", mediaType);
            wadlResponseNode.appendChild(wadlRepresentationNode);
            // Append XML root element to complete the description
            if (xmlRootAnnotation != null) {
                String xsdElementName = XSDResponseHandler.getSchemaElementName(resultType, method.getAnnotations());
                wadlRepresentationNode.setAttributeNS(null, "element", xsdElementName);
            }
        }
	}

	private static void describeServiceMethodParam(Document wadlDoc, Element wadlRequestNode, Class<?> paramType, Annotation[] paramAnnotations) throws ServiceException {
        // Collect the WebParam and XmlRootElement annotations of the parameter
        WebParam webParamAnnotation = null;
        XmlRootElement xmlRootAnnotation = null;
        for (Annotation annotation: paramAnnotations) {
            if (annotation instanceof WebParam) {
                webParamAnnotation = (WebParam)annotation;
            } else  if (annotation instanceof XmlRootElement) {
                xmlRootAnnotation = (XmlRootElement)annotation;
            }
        }
        // A parameter-level XmlRootElement takes precedence over one on the parameter's type.
        if (xmlRootAnnotation == null) {
            xmlRootAnnotation = paramType.getAnnotation(XmlRootElement.class);
        }

        // Parameters without a WebParam annotation are not described
        if (webParamAnnotation == null) {
            return;
        }
        // Serialize parameter to the target param element
        String paramName = webParamAnnotation.name();
        String paramTypeName = XSDResponseHandler.getSchemaElementName(paramType, paramAnnotations);
        // This check must stay ahead of the generic HEADER branch below; OUT header parameters get
        // no element at all.
        if (webParamAnnotation.mode() == Mode.OUT && webParamAnnotation.type() == Type.HEADER) {
            // Bypass the OUT header parameters
        	ServiceManager.log.info("Describing ServiceMethod parameter with: WebParam.Mode.OUT + WebParam.Type.HEADER - skipping parameter.");
        } else if (webParamAnnotation.type() == Type.BODY) {
            // Each BODY parameter adds its own representation.
            Element wadlRepresentationNode = wadlDoc.createElementNS(null, "representation");
            wadlRequestNode.appendChild(wadlRepresentationNode);
            // An XML root element makes the body XML; streams and byte or char arrays are
            // octet-stream; anything else is plain text.
            if (xmlRootAnnotation != null) {
                wadlRepresentationNode.setAttributeNS(null, "mediaType", "application/xml");
                wadlRepresentationNode.setAttributeNS(null, "element", paramTypeName);
            } else if (InputStream.class.equals(paramType) || byte[].class.equals(paramType) || char[].class.equals(paramType)) {
                // Raw binary request body
                wadlRepresentationNode.setAttributeNS(null, "mediaType", "application/octet-stream");
            } else {
                wadlRepresentationNode.setAttributeNS(null, "mediaType", "text/plain");
            }
        } else if (webParamAnnotation.type() == Type.FORM) {
        	Element wadlRepresentationNode;
        	// Obtaining form content representation
        	NodeList nodes = wadlRequestNode.getElementsByTagNameNS(null, "representation");
        	if (nodes != null && nodes.getLength() > 0) {
        		wadlRepresentationNode = (Element) nodes.item(0);
        	} else {
	            wadlRepresentationNode = wadlDoc.createElementNS(null, "representation");
	            wadlRepresentationNode.setAttributeNS(null, "mediaType", "multipart/form-data");
	            wadlRequestNode.appendChild(wadlRepresentationNode);
        	}
        	Element wsdlParamNode = wadlDoc.createElementNS(null, "param");
        	// An empty name leaves the name attribute out.
        	if (paramName != null && paramName.length() > 0) {
            	wsdlParamNode.setAttributeNS(null, "name", paramName);
        	}
            wsdlParamNode.setAttributeNS(null, "type", paramTypeName);
            wsdlParamNode.setAttributeNS(null, "style", "plain");
            // required is only written for non-optional params; leaving it out means not required.
            if (!webParamAnnotation.optional()) {
                wsdlParamNode.setAttributeNS(null, "required", "true");
            }
            // Annotation values cannot be null, so an empty defaultValue stands for no default.
            if (webParamAnnotation.defaultValue().length() > 0) {
                wsdlParamNode.setAttributeNS(null, "default", webParamAnnotation.defaultValue());
            }
            wadlRepresentationNode.appendChild(wsdlParamNode);
        } else
        // Query/header parameters
        if (webParamAnnotation.type() == Type.QUERY || webParamAnnotation.type() == Type.HEADER) {
            String paramStyle;
            if (webParamAnnotation.type() == Type.HEADER) {
                paramStyle = "header";
            } else {
                paramStyle = "query";
            }
            Element wsdlParamNode = wadlDoc.createElementNS(null, "param");
        	if (paramName != null && paramName.length() > 0) {
            	wsdlParamNode.setAttributeNS(null, "name", paramName);
        	}
            wsdlParamNode.setAttributeNS(null, "type", paramTypeName);
            wsdlParamNode.setAttributeNS(null, "style", paramStyle);
            if (!webParamAnnotation.optional()) {
                wsdlParamNode.setAttributeNS(null, "required", "true");
            }
            if (webParamAnnotation.defaultValue().length() > 0) {
                wsdlParamNode.setAttributeNS(null, "default", webParamAnnotation.defaultValue());
            }
            wadlRequestNode.appendChild(wsdlParamNode);
        } else if (webParamAnnotation.type() == Type.PATH) {
        	Element wsdlParamNode = wadlDoc.createElementNS(null, "param");
            // Path params always write their name, because the name is also inserted into the
            // resource path.
            wsdlParamNode.setAttributeNS(null, "name", paramName);
            wsdlParamNode.setAttributeNS(null, "type", paramTypeName);
            wsdlParamNode.setAttributeNS(null, "style", "template");
            wadlRequestNode.appendChild(wsdlParamNode);
            // Obtaining corresponding resource instance node to modify its path
            Node node = wadlRequestNode.getParentNode();
            // Walks up from the request to the nearest resource element. Since request sits under
            // method, which sits under the method's resource, this is the method's resource, not
            // the service's.
            while (node != null && (!(node instanceof Element) || !"resource".equals(((Element)node).getTagName()))) {
            	node = node.getParentNode();
            }
            if (node == null) {
        		throw new ServiceException("<resource> is not found for the " + paramName);
            }
            // Modifying resource path with the template parameter refinement
            Element resourceElement = (Element)node;
            String sPath = resourceElement.getAttributeNS(null, "path");
            // Standard DOM returns "" for a missing attribute; this also covers implementations
            // that return null.
            if (sPath == null) {
            	sPath = "";
            }
            // Each PATH parameter appends one template segment in parameter order, e.g. path
            // "getItem" with params id then name gives "getItem/{id}/{name}".
            resourceElement.setAttributeNS(null, "path", new StringBuilder().
            		append(sPath).
            		append("/{").
            		append(paramName).
            		append("}").toString());
        }
    }
}
