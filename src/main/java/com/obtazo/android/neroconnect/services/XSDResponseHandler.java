/*
 * Builds an XML Schema DOM document that describes the parameter and return types of every
 * WebMethod-annotated public method on one or more service objects. createXsd walks those methods
 * and hands each type to describeType, which recurses through arrays, annotated collections and
 * bean-like classes. Those are handled by describeArray, describeCollection and
 * describeComplexType, and the last calls describeXmlElement for each serializable field and
 * getter. One HashSet of "complexType:" and "element:" keys is shared by the whole walk, so each
 * named type or root element is written only once. The nameCache map is passed through untouched
 * to XmlSerializeHelper for name lookups.
 */
package com.obtazo.android.neroconnect.services;

import android.text.TextUtils;

import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.neroconnect.services.exception.ServiceInternalErrorException;
import com.obtazo.android.serializer.XmlSerializeHelper;
import com.obtazo.android.serializer.annotation.XmlAttribute;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;
import com.obtazo.android.serializer.annotation.XmlValue;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * XSD generator for RPC services
 */
public class XSDResponseHandler {
    /**
     * Namespace URIs and their prefixes are declared on the schema root, and every generated type
     * reference uses them: simple types as "xsd:" and generated types as "ws:".
     */
    protected static final String XMLNS_WSDL = "http://schemas.xmlsoap.org/wsdl/";
    protected static final String XMLNS_SOAPENC = "http://schemas.xmlsoap.org/soap/encoding/";
    protected static final String XMLNS_XSD = "http://www.w3.org/2001/XMLSchema";
    protected static final String XMLNS_TNS = "urn:android.obtazo.com:xsd";
    protected static final String PREFIX_TNS = "ws";
    protected static final String PREFIX_WSDL = "wsdl";
    protected static final String PREFIX_XSD = "xsd";
    protected static final String PREFIX_SOAPENC = "SOAP-ENC";


    /**
     * A service given as an array is described as several services in one schema; any other object
     * is wrapped in a one-element array, so both paths reach createXsd.
     */
    public static Document describeService(String serverBaseUrl, Object service, Map<String, String> nameCache) throws ServiceException {
        if (service.getClass().isArray()) {
            return createXsd(serverBaseUrl, (Object[]) service, nameCache);
        } else {
            return createXsd(serverBaseUrl, new Object[]{service}, nameCache);
        }
    }

    /**
     * Output is one xsd:schema root, with complexType and element children appended in the order
     * the type walk first meets them. DOM and parser-configuration failures are rethrown as
     * ServiceInternalErrorException, so callers only need to handle ServiceException.
     */
    protected static Document createXsd(String serverBaseUrl, Object[] services, Map<String, String> nameCache) throws ServiceException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document xsdDoc = builder.newDocument();

            // The root is created with the schema namespace, and each child node created later
            // uses the same namespace.
            Element xsdSchemaNode = xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":schema");
            xsdDoc.appendChild(xsdSchemaNode);

            // The xmlns declarations are set as plain attributes so that the prefixes used in
            // "type" and "base" attribute values resolve when the document is serialized.
            xsdSchemaNode.setAttribute("xmlns:" + PREFIX_XSD, XMLNS_XSD);
            xsdSchemaNode.setAttribute("xmlns:" + PREFIX_TNS, XMLNS_TNS);
            xsdSchemaNode.setAttribute("xmlns:" + PREFIX_WSDL, XMLNS_WSDL);
            xsdSchemaNode.setAttribute("xmlns:" + PREFIX_SOAPENC, XMLNS_SOAPENC);
            xsdSchemaNode.setAttribute("targetNamespace", XMLNS_TNS);
            // With "qualified", local elements declared inside the generated complex types belong
            // to the target namespace, not to no namespace.
            xsdSchemaNode.setAttribute("elementFormDefault", "qualified");

            // Shared deduplication set, passed down through every recursive describe call. Keys
            // are "complexType:Name" or "element:Name", so a type and an element with the same
            // name do not collide.
            HashSet<String> setXsdElements = new HashSet<String>();

            for (Object service : services) {
                ServiceRPCHelper.getRPCServiceName(service.getClass());

                // getMethods returns only public methods, including inherited ones, and only those
                // carrying WebMethod are described.
                for (Method method : service.getClass().getMethods()) {
                    if (method.isAnnotationPresent(WebMethod.class)) {
                        Annotation[][] paramsAnnotations = method.getParameterAnnotations();

                        Class<?>[] mParameters = method.getParameterTypes();
                        for (int i = 0, n = mParameters.length; i < n; ++i) {
                            // Each parameter's own annotations (for example XmlRootElement or
                            // XmlElements on the parameter) are passed with its type, so they take
                            // precedence over annotations on the class itself.
                            describeType(xsdDoc, xsdSchemaNode, setXsdElements, mParameters[i], paramsAnnotations[i], nameCache);
                        }

                        // The return type is described with the method's annotations, which play
                        // the role of the parameter annotations above.
                        describeType(xsdDoc, xsdSchemaNode, setXsdElements, method.getReturnType(), method.getAnnotations(), nameCache);
                    }
                }
            }
            return xsdDoc;

        } catch (DOMException e) {
            throw new ServiceInternalErrorException("DOM error while creating XML document", e);
        } catch (ParserConfigurationException e) {
            throw new ServiceInternalErrorException("Configuration error while creating XML document", e);
        }
    }

    /**
     * Retrieves xsd type for simple types (e.g. strings, numbers) by a java object type
     *
     * @param parameterType type to get xsd for
     * @return String xsd simple type in a logical representation
     */
    private static String getSimpleTypeName(final Class<?> parameterType) throws ServiceException {
        // Stays null for any type not listed below, and callers treat that null as "complex type".
        String paramTypeString = null;
        // The three character-sequence types map to the same schema string type, and so does
        // char[] further down.
        if (parameterType.equals(String.class) || parameterType.equals(StringBuffer.class) || parameterType.equals(CharSequence.class)) {
            paramTypeString = PREFIX_XSD + ":string";
        } else if (parameterType.equals(Boolean.class) || parameterType.equals(boolean.class)) {
            paramTypeString = PREFIX_XSD + ":boolean";
        } else if (parameterType.equals(Integer.class) || parameterType.equals(int.class)) {
            paramTypeString = PREFIX_XSD + ":int";
        } else if (parameterType.equals(Long.class) || parameterType.equals(long.class)) {
            paramTypeString = PREFIX_XSD + ":long";
        } else if (parameterType.equals(Float.class) || parameterType.equals(float.class)) {
            paramTypeString = PREFIX_XSD + ":float";
        } else if (parameterType.equals(Double.class) || parameterType.equals(double.class)) {
            paramTypeString = PREFIX_XSD + ":double";
        } else if (parameterType.equals(char[].class)) {
            paramTypeString = PREFIX_XSD + ":string";
        } else if (parameterType.equals(byte[].class)) {
            paramTypeString = PREFIX_XSD + ":base64Binary";
        } else if (parameterType.equals(InputStream.class)) {
            paramTypeString = PREFIX_XSD + ":base64Binary";
        }

        return paramTypeString;
    }

    /**
     * Retrieves xsd complex type name for a java type.
     *
     * @param parameterType the java object type
     * @return String xsd complex type name
     */
    private static String getComplexTypeName(final Class<?> parameterType, Annotation[] externalAnnotations) {
        // first try to find if it's specified using annotation
        XmlElements xmlElements = null;
        // If several XmlElements annotations were passed, the last one in the array wins.
        if (externalAnnotations != null) {
            for (Annotation annotation : externalAnnotations) {
                if (annotation instanceof XmlElements) {
                    xmlElements = (XmlElements) annotation;
                }
            }
        }

        // generate it instead
        String name = null;
        if (TextUtils.isEmpty(name)) {
            // Arrays are checked before XmlElements, so an XmlElements annotation on an
            // array-typed member does not affect its name. Nested arrays recurse: a String[][]
            // becomes "ArrayOfArrayOf" followed by the name given for String.
            if (parameterType.isArray()) {
                Class<?> component = parameterType.getComponentType();
                // The component is named with null annotations, so only the component class itself
                // decides its part of the name.
                String componentName = getComplexTypeName(component, null);
                name = "ArrayOf" + componentName;
            } else if (xmlElements != null) {
                name = "CollectionOf";
                for (XmlElement element : xmlElements.value()) {
                    name += getComplexTypeName(element.type(), new Annotation[]{element});
                }
            } else {
                // The plain class name comes from XmlSerializeHelper, so the naming rule for
                // ordinary classes lives there.
                name = XmlSerializeHelper.getClassName(parameterType);
            }
        }

        return name;
    }

    /**
     * Returns a prefixed type reference for use in "type" or "base" attributes. For example,
     * int.class gives "xsd:int", while an unmapped class gives "ws:" plus its generated complex
     * name.
     */
    private static String getSchemaTypeName(final Class<?> classType, Annotation[] externalAnnotations) throws ServiceException {
        // process simple types
        String paramTypeString = getSimpleTypeName(classType);

        // process custom complex types
        if (paramTypeString == null || paramTypeString.length() == 0) {
            paramTypeString = PREFIX_TNS + ":" + getComplexTypeName(classType, externalAnnotations);
        }

        return paramTypeString;
    }


    /**
     * Retrieves xsd element type for a java object.
     * This function expects parameterType to correspond to serializable java objects
     *
     * @param classType the java object type which has to be introspected
     * @return String xsd name for the inspected type
     */
    public static String getSchemaElementName(final Class<?> classType, Annotation[] externalAnnotations) throws ServiceException {
        String paramTypeString = null;

        if (TextUtils.isEmpty(paramTypeString)) {
            String rootname = XmlSerializeHelper.getXmlRootElementName(classType, externalAnnotations);
            if (rootname != null) {
                paramTypeString = PREFIX_TNS + ":" + rootname;
            }
        }

        // process simple types
        if (TextUtils.isEmpty(paramTypeString)) {
            paramTypeString = getSimpleTypeName(classType);
        }

        return paramTypeString;
    }

    /**
     * True for every type getSimpleTypeName does not map, including arrays other than char[] and
     * byte[], and all collection and bean classes.
     */
    protected static boolean isComplexType(final Class<?> classType) throws ServiceException {
        return getSimpleTypeName(classType) == null;
    }

    /**
     * Parent annotations are read first, and the class's own annotations only fill slots that are
     * still null, so a parameter- or field-level XmlRootElement or XmlElements overrides one
     * declared on the class.
     */
    private static void describeType(Document xsdDoc, Element xsdSchemaNode, HashSet<String> setXsdElements, Class<?> objectType, Annotation[] parentAnnotations, Map<String, String> nameCache) throws ServiceException {
        // prepare annotations
        XmlRootElement xmlRoot = null;
        XmlElements xmlElements = null;
        XmlElement xmlElement = null;
        XmlValue xmlValue = null;
        if (parentAnnotations != null) {
            for (Annotation annotation : parentAnnotations) {
                if (annotation instanceof XmlRootElement) {
                    xmlRoot = (XmlRootElement) annotation;
                } else if (annotation instanceof XmlElements) {
                    xmlElements = (XmlElements) annotation;
                } else if (annotation instanceof XmlValue) {
                    xmlValue = (XmlValue) annotation;
                } else if (annotation instanceof XmlElement) {
                    xmlElement = (XmlElement) annotation;
                }
            }
        }

        Annotation[] typeAnnotations = objectType.getAnnotations();
        for (Annotation annotation : typeAnnotations) {
            if (annotation instanceof XmlRootElement && xmlRoot == null) {
                xmlRoot = (XmlRootElement) annotation;
            } else if (annotation instanceof XmlElements && xmlElements == null) {
                xmlElements = (XmlElements) annotation;
            } else if (annotation instanceof XmlValue && xmlValue == null) {
                xmlValue = (XmlValue) annotation;
            } else if (annotation instanceof XmlElement && xmlElement == null) {
                xmlElement = (XmlElement) annotation;
            }
        }


        // The complex check and the type name are computed before any nodes are written. The name
        // is used both as the dedupe key and as the "ws:" type reference on the root element
        // below.
        boolean bIsComplexObject = isComplexType(objectType);

        // prepare type
        String xsdTypeName = getComplexTypeName(objectType, parentAnnotations);

        // generate complex type
        if (bIsComplexObject && !setXsdElements.contains("complexType:" + xsdTypeName)) {

            // The key is added before recursing into components or members. Because of that, a
            // type that refers to itself directly or through a cycle finds its key already present
            // and stops, instead of recursing forever.
            setXsdElements.add("complexType:" + xsdTypeName);

            if (objectType.isArray()) {
                Class<?> component = objectType.getComponentType();
                // The component is described first, so that its complexType, when complex, exists
                // in the schema before the array type that references it.
                describeType(xsdDoc, xsdSchemaNode, setXsdElements, component, objectType.getAnnotations(), nameCache);
                describeArray(xsdDoc, xsdSchemaNode, xsdTypeName, component, nameCache);

            } else if (xmlElements != null) {
                XmlElement[] subs = xmlElements.value();
                for (XmlElement sub : subs) {
                    Class<?> cls = sub.type();
                    // Each listed element type is described with its own XmlElement as the only
                    // annotation, and then one collection complexType lists all of them.
                    describeType(xsdDoc, xsdSchemaNode, setXsdElements, cls, new Annotation[]{sub}, nameCache);
                }
                describeCollection(xsdDoc, xsdSchemaNode, xsdTypeName, subs, nameCache);

            } else if (isComplexType(objectType)) {
                describeComplexType(xsdDoc, xsdSchemaNode, setXsdElements, xsdTypeName, objectType, parentAnnotations, nameCache);

            }
        }

        // generate root element
        if (xmlRoot != null) {
            // A root element is written only when an XmlRootElement was found on the parent or the
            // class. Its name comes from XmlSerializeHelper using the parent annotations.
            String xsdElementName = XmlSerializeHelper.getXmlRootElementName(objectType, parentAnnotations);

            if (!setXsdElements.contains("element:" + xsdElementName)) {
                setXsdElements.add("element:" + xsdElementName);
                // Complex types get a named element pointing at their "ws:" complexType.
                if (bIsComplexObject) {
                    Element xsdElementNode = xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":element");
                    xsdElementNode.setAttributeNS(null, "name", xsdElementName);
                    xsdElementNode.setAttributeNS(null, "type", PREFIX_TNS + ":" + xsdTypeName);
                    xsdSchemaNode.appendChild(xsdElementNode);

                } else {
                    // A simple type cannot be an element's complex content directly, so it is
                    // wrapped in an anonymous complexType with simpleContent extending the mapped
                    // simple type. For an int, the extension base would be "xsd:int".
                    Element xsdElementNode = xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":element");
                    xsdElementNode.setAttributeNS(null, "name", xsdElementName);

                    Element xsdComplexTypeNode = xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":complexType");
                    Element xsdSimpleContentNode = xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":simpleContent");
                    Element xsdExtensionNode = xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":extension");
                    xsdExtensionNode.setAttributeNS(null, "base", getSimpleTypeName(objectType));

                    xsdSimpleContentNode.appendChild(xsdExtensionNode);
                    xsdComplexTypeNode.appendChild(xsdSimpleContentNode);
                    xsdElementNode.appendChild(xsdComplexTypeNode);

                    xsdSchemaNode.appendChild(xsdElementNode);
                }
            }
        }
    }

    /**
     * Collects member nodes into three buckets from public fields and then public getters, and
     * only then builds the complexType. Nested types found while collecting are appended to the
     * schema first, so this type's node is appended after them.
     */
    private static void describeComplexType(Document xsdDoc, Element xsdSchemaNode, HashSet<String> setXsdElements, String xsdTypeName, Class<?> objectType, Annotation[] parentAnnotations, Map<String, String> nameCache) throws ServiceException {
        ArrayList<Node> attributeNodes = new ArrayList<Node>(); // <xsd:attribute>
        ArrayList<Node> elementNodes = new ArrayList<Node>(); // <xsd:element>
        ArrayList<Node> contentNodes = new ArrayList<Node>(); // <xsd:complexContent> or <xsd:simpleContent>

        // read fields
        for (Field xmlField : objectType.getFields()) {
            // Which fields and getters count is decided by XmlSerializeHelper. Only public members
            // are seen, because getFields and getMethods return public ones only.
            if (XmlSerializeHelper.isSerializableField(xmlField)) {
                Annotation[] xmlAnnotations = xmlField.getAnnotations();
                // Field and property names go through the shared nameCache, so repeated lookups
                // for the same member can reuse earlier results.
                String xmlName = XmlSerializeHelper.getFieldName(xmlField, xmlAnnotations, nameCache);
                Class<?> xmlType = xmlField.getType();
                describeXmlElement(xsdDoc, xsdSchemaNode, setXsdElements, attributeNodes, elementNodes, contentNodes, xmlName, xmlType, xmlAnnotations, nameCache);
            }
        }

        // read properties
        for (Method xmlMethod : objectType.getMethods()) {
            if (XmlSerializeHelper.isSerializableMethod(xmlMethod) && XmlSerializeHelper.isGetterMethod(xmlMethod)) {
                Class<?> xmlType = xmlMethod.getReturnType();
                Annotation[] xmlAnnotations = xmlMethod.getAnnotations();
                String xmlName = XmlSerializeHelper.getPropertyName(xmlMethod, xmlAnnotations, nameCache);
                describeXmlElement(xsdDoc, xsdSchemaNode, setXsdElements, attributeNodes, elementNodes, contentNodes, xmlName, xmlType, xmlAnnotations, nameCache);
            }
        }

        // generate code
        // create a complex type
        Element xsdTypeNode = xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":complexType");
        xsdTypeNode.setAttributeNS(null, "name", xsdTypeName);

        // check special node types
        if (contentNodes.size() > 0) {
            // A value member becomes the type's simpleContent or complexContent, so there can be
            // only one, and it cannot be combined with child elements. Either conflict throws.
            if (contentNodes.size() > 1) {
                throw new ServiceInternalErrorException("XML element cannot contain multiple value nodes!");

            } else if (elementNodes.size() > 0) {
                throw new ServiceInternalErrorException("XML element cannot contain both value and element nodes in " + xsdTypeName + "!");
            }
            Node contentNode = contentNodes.get(0);
            // describeXmlElement gives each content node exactly one child, its extension, and
            // attributes are moved inside that extension as content extensions require.
            Node extensionNode = contentNode.getFirstChild();
            xsdTypeNode.appendChild(contentNode);

            for (Node attrNode : attributeNodes) {
                extensionNode.appendChild(attrNode);
            }

        } else {

            //check elements
            if (elementNodes.size() > 0) {
                // remove all duplicate elements <xsd:element> and use only first of them
                Element xsdSequenceNode = xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":all");
                HashMap<String, String> elementsIndexer = new HashMap<String, String>();
                for (Node node : elementNodes) {
                    if (node instanceof Element) {
                        Element xsdElement = (Element) node;
                        String sName = xsdElement.getAttributeNS(null, "name");
                        String sType = xsdElement.getAttributeNS(null, "type");
                        if (sName != null && sType != null) {
                            String sKnownType = elementsIndexer.get(sName);
                            if (sKnownType != null) {
                                if (!sKnownType.equals(sType)) {
                                    throw new ServiceInternalErrorException("The same element name with the different types; name: " + sName + " types: " + sKnownType + ", " + sType);
                                }
                                continue;
                            } else {
                                elementsIndexer.put(sName, sType);
                            }
                        }
                    }
                    xsdSequenceNode.appendChild(node);
                }
                // The xsd:all wrapper is added only when it actually received children.
                if (xsdSequenceNode.getChildNodes().getLength() > 0) {
                    xsdTypeNode.appendChild(xsdSequenceNode);
                }
            }

            //check attributes
            for (Node attrNode : attributeNodes) {
                xsdTypeNode.appendChild(attrNode);
            }
        }

        xsdSchemaNode.appendChild(xsdTypeNode);
    }

    /**
     * Adds one node to exactly one bucket: an attribute, a content extension, or an element. It
     * then recurses into the member's type, so nested complex types are described no matter which
     * bucket was used.
     */
    private static void describeXmlElement(Document xsdDoc, Element xsdSchemaNode, HashSet<String> setXsdElements, List<Node> attributeNodes, List<Node> elementNodes, List<Node> contentNodes, String xmlName, Class<?> xmlType, Annotation[] xmlAnnotations, Map<String, String> nameCache)
            throws ServiceException {

        // prepare annotations
        XmlElement xmlElement = null;
        XmlAttribute xmlAttribute = null;
        XmlValue xmlValue = null;
        // If a member carries several of these annotations, XmlAttribute is checked first below,
        // then XmlValue. An XmlElement alone only affects required and nillable.
        for (Annotation annotation : xmlAnnotations) {
            if (annotation instanceof XmlElement) {
                xmlElement = (XmlElement) annotation;
            } else if (annotation instanceof XmlAttribute) {
                xmlAttribute = (XmlAttribute) annotation;
            } else if (annotation instanceof XmlValue) {
                xmlValue = (XmlValue) annotation;
            }
        }

        // prepare type
        String xmlTypeName = getSchemaTypeName(xmlType, xmlAnnotations);
        boolean bIsXmlComplexType = isComplexType(xmlType);

        // generate element
        if (xmlAttribute != null) {
            Element xsdChildElementNode = xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":attribute");
            xsdChildElementNode.setAttributeNS(null, "name", xmlName);
            xsdChildElementNode.setAttributeNS(null, "type", xmlTypeName);
            // "use" is written for every attribute: "optional" or "required".
            if (!xmlAttribute.required()) {
                xsdChildElementNode.setAttributeNS(null, "use", "optional");
            } else {
                xsdChildElementNode.setAttributeNS(null, "use", "required");
            }
            attributeNodes.add(xsdChildElementNode);

        } else if (xmlValue != null) {
            // A complex value type extends through complexContent and a simple one through
            // simpleContent. Either way, the single extension child is what describeComplexType
            // later uses.
            Element xsdContentNode = bIsXmlComplexType ? xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":complexContent") : xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":simpleContent");
            Element xsdExtensionNode = xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":extension");
            xsdExtensionNode.setAttributeNS(null, "base", xmlTypeName);
            xsdContentNode.appendChild(xsdExtensionNode);
            contentNodes.add(xsdContentNode);

        } else {
            // Members without XmlElement are optional (minOccurs 0) and not nillable.
            boolean required = xmlElement != null ? xmlElement.required() : false;
            boolean nillable = xmlElement != null ? xmlElement.nillable() : false;
            Element xsdChildElementNode = xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":element");
            xsdChildElementNode.setAttributeNS(null, "name", xmlName);
            xsdChildElementNode.setAttributeNS(null, "type", xmlTypeName);
            if (nillable) {
                xsdChildElementNode.setAttributeNS(null, "nillable", "true");
            }
            if (!required) {
                xsdChildElementNode.setAttributeNS(null, "minOccurs", "0");
            }
            elementNodes.add(xsdChildElementNode);

        }

        // introspects sub type
        describeType(xsdDoc, xsdSchemaNode, setXsdElements, xmlType, xmlAnnotations, nameCache);
    }


    /**
     * Writes the array's complexType as a sequence of zero or more repeated component elements.
     * The element name comes from XmlSerializeHelper, and the element type comes from the
     * component's own annotations.
     */
    private static void describeArray(Document xsdDoc, Element xsdSchemaNode, String xsdTypeName, Class<?> componentType, Map<String, String> nameCache) throws ServiceException {
        String componentName = XmlSerializeHelper.getArrayComponentName(componentType, nameCache);
        String componentTypeName = getSchemaTypeName(componentType, componentType.getAnnotations());

        Element xsdTypeNode = xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":complexType");
        xsdTypeNode.setAttributeNS(null, "name", xsdTypeName);
        Element xsdSequenceNode = xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":sequence");
        Element wsdlChildElementNode = xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":element");
        wsdlChildElementNode.setAttributeNS(null, "name", componentName);
        wsdlChildElementNode.setAttributeNS(null, "type", componentTypeName);
        wsdlChildElementNode.setAttributeNS(null, "minOccurs", "0");
        wsdlChildElementNode.setAttributeNS(null, "maxOccurs", "unbounded");
        xsdSequenceNode.appendChild(wsdlChildElementNode);
        xsdTypeNode.appendChild(xsdSequenceNode);
        xsdSchemaNode.appendChild(xsdTypeNode);
    }

    /**
     * With one listed type, the sequence holds a single element repeated zero or more times. With
     * two or more, the elements go into an unbounded choice, so items of the listed types may
     * appear in any mix and order.
     */
    private static void describeCollection(Document xsdDoc, Element xsdSchemaNode, String xsdTypeName, XmlElement[] componentTypes, Map<String, String> nameCache) throws ServiceException {
        Element xsdTypeNode = xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":complexType");
        xsdTypeNode.setAttributeNS(null, "name", xsdTypeName);

        Element xsdSequenceNode = xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":sequence");

        Element xsdChoiceNode = null;
        if (componentTypes.length > 1) {
            xsdChoiceNode = xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":choice");
            xsdChoiceNode.setAttributeNS(null, "minOccurs", "0");
            xsdChoiceNode.setAttributeNS(null, "maxOccurs", "unbounded");

            xsdSequenceNode.appendChild(xsdChoiceNode);
        }
        for (XmlElement element : componentTypes) {
            Class<?> cls = element.type();
            // Each entry's element name is resolved from its class and its XmlElement annotation,
            // and its type reference uses the same annotation, matching how describeType described
            // it.
            String componentName = XmlSerializeHelper.getIterableComponentName(cls, element, nameCache);
            String componentTypeName = getSchemaTypeName(cls, new Annotation[]{element});
            Element xsdNode = xsdDoc.createElementNS(XMLNS_XSD, PREFIX_XSD + ":element");
            xsdNode.setAttributeNS(null, "name", componentName);
            xsdNode.setAttributeNS(null, "type", componentTypeName);

            if (xsdChoiceNode != null) {
                xsdChoiceNode.appendChild(xsdNode);
            } else {
                xsdNode.setAttributeNS(null, "minOccurs", "0");
                xsdNode.setAttributeNS(null, "maxOccurs", "unbounded");

                xsdSequenceNode.appendChild(xsdNode);
            }
        }

        xsdTypeNode.appendChild(xsdSequenceNode);
        xsdSchemaNode.appendChild(xsdTypeNode);
    }
}
