package com.obtazo.android.serializer;

import android.text.TextUtils;
import android.util.Log;

import biz.source_code.base64Coder.Base64Coder;

import com.obtazo.android.serializer.annotation.XmlAttribute;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlValue;
import com.obtazo.android.serializer.exception.SerializerException;
import com.obtazo.android.serializer.exception.SerializerMissingNodeException;
import com.obtazo.android.serializer.exception.SerializerNodeMismatchException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML Serialization and Deserialization utilities helping
 * to serialize XML into class hierarchy and back again.
 * 
 */
public class XmlSerializer {

	/** Local log cat classifier */
	private static final String LOG_TAG = XmlSerializer.class.getSimpleName();	
	
	// ***********************************************************************
	// *
	// * PRIMARY CLASSES
	// * 
	// ***********************************************************************

	private static Set<Class> sPrimaryClasses = new HashSet<Class>();
	
	/**
	 * Populate the primary class name lookup.
	 */
	static {
		sPrimaryClasses.add(String.class);
		sPrimaryClasses.add(StringBuffer.class);
		sPrimaryClasses.add(char[].class);
		sPrimaryClasses.add(Boolean.class);
		sPrimaryClasses.add(Integer.class);
		sPrimaryClasses.add(Long.class);
		sPrimaryClasses.add(Double.class);
		sPrimaryClasses.add(Float.class);
	}

	/** XML Document Builder object (create empty XML document) */
	private final DocumentBuilderFactory mXmlDocFactory = 
		DocumentBuilderFactory.newInstance();
	/** XML parser for given one */
	private final DocumentBuilder mXmlDocBuilder;
	
	// ***********************************************************************
	// *
	// * NON-STATIC CONSTRUCTOR METHODS
	// * 
	// ***********************************************************************
	
	/**
	 * Default constructor.
	 * @throws ParserConfigurationException on error creating XML document
	 */
	public XmlSerializer() throws ParserConfigurationException {
		// Namespace awareness makes getNamespaceURI and getLocalName return values. The root check
		// and the array name matching both rely on them.
		mXmlDocFactory.setNamespaceAware(true);
		// Keeps comments out of the tree, so the first child of an @XmlValue element is its text
		// and text values have no comment children to reject.
		mXmlDocFactory.setIgnoringComments(true);
		mXmlDocFactory.setIgnoringElementContentWhitespace(true);
		mXmlDocFactory.setValidating(false);
		
		// Do not resolve external entities or DTDs of parsed documents
		disableFeature("http://xml.org/sax/features/external-general-entities");
		disableFeature("http://xml.org/sax/features/external-parameter-entities");
		disableFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd");
		
		// This builder is reused by every deserialize call on this instance. DocumentBuilder is
		// not thread-safe, so one instance must not parse on two threads at once.
		mXmlDocBuilder = mXmlDocFactory.newDocumentBuilder();
	}

	/**
	 * Switch off the given parser feature if the parser supports it.
	 * @param feature URI of the feature to disable
	 */
	private void disableFeature(final String feature) {
		try {
			// Parsers that do not know a feature throw here. This is ignored so the serializer can
			// still be built on them.
			mXmlDocFactory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}


	// ***********************************************************************
	// *
	// * SERIALIZATION
	// * 
	// ***********************************************************************

	// *******************************************
	// NON/STATIC METHODS: GENERIC
	// *******************************************
	
	/**
	 * Serialize the given object into an XML document.
	 * 
	 * @param qualifiedName name of the root element
	 * @param namespace namespace of the XML document
	 * @param object object instance to serialize
	 * @param objectType class of object to serialize
	 * @param parentAnnotations annotation on the root level
	 * @param nameCache cache to store all unique names for classes, 
	 * 		methods, fields and property names
	 * @return the given document with populated values
	 * @throws SerializerException  on error serializing the object
	 */
	public Document serialize(
			final String qualifiedName,
			final String namespace,
			final Object object, final Class<?> objectType,
			final Annotation[] parentAnnotations,
			/* OPTIONAL ARGUMENTS */
			final Map<String, String> nameCache)
	throws SerializerException {
		
		// 1) PREAMBLE
		
		Log.v(LOG_TAG, "Start serialization: " + qualifiedName);
		
		// 2) PREPARE PROCESSING
		
		// A) Create new empty XML document (with expected root node)
		DOMImplementation impl = mXmlDocBuilder.getDOMImplementation();
		// The document type carries only the root name, with no public or system id.
		DocumentType docType = impl.createDocumentType(qualifiedName, null, null);
		
		Document xmlDoc;
		// Null and an empty namespace both create a document without a namespace.
		if(TextUtils.isEmpty(namespace)) {
			xmlDoc = impl.createDocument(null, qualifiedName, docType);
		} else {
			xmlDoc = impl.createDocument(namespace, qualifiedName, docType);
			// Writes the namespace as a plain attribute as well, which deserialize reads back when
			// the parsed root reports no namespace URI.
			xmlDoc.getDocumentElement().setAttribute("xmlns", namespace);
		}

		// 3) PROCESSING
		
		// B) Serialize instance state into the document
		Element xmlRootNode = xmlDoc.getDocumentElement();
		// Without a caller cache, a fresh map serves this one call only.
		serializeNode(
				xmlDoc, xmlRootNode, object, 
				objectType, parentAnnotations,
				null,
				/* OPTIONAL ARGUMENTS */
				nameCache == null? new HashMap<String, String>() : nameCache);
		
		// 4) POSTAMBLE
		Log.v(LOG_TAG, "Finish serialization: " + qualifiedName);		
		
		// x) RETURN
		return xmlDoc;
	}

	/**
	 * Serialize the given primitive value to the given XML document.
	 * 
	 * @param doc XML document to serialize the object into
	 * @param parentNode parent node of given object
	 * @param value effective string value to store in XML node
	 * @param attributeName name of parent node attribute (optional - can be null)
	 * @return always true on success, otherwise throws exception
	 * @throws SerializerException on error serializing the object
	 */
	protected static boolean serializeTextValue(
			final Document doc, 
			final Element parentNode,
			final String value, final String attributeName)
	throws SerializerException {

		// A null value writes neither an attribute nor a text node.
		if(value != null) {
			if(attributeName != null) {
				// A non-null but empty attribute name is an error, not a request for text content.
				if(attributeName.length() == 0) {
					throw new SerializerException("Invalid AttributeName for XML Node.");
				}
				
				parentNode.setAttribute(attributeName, value);
			} else {
				parentNode.appendChild(doc.createTextNode(value));
			}
		}
		
		// x) RETURN
		
		return true;
	}

	/**
	 * Serialize the given object of given element type to the given document.
	 * This method automatically caters for creating the XML node and finding
	 * out the right parent node and method to apply to an existing XML document.
	 * 
	 * @param doc XML document to serialize the object into
	 * @param parentNode parent node of given object
	 * @param object object instance to serialize
	 * @param objectType class of object to serialize (useful to use super types while still casting to actual types)
	 * @param parentAnnotations annotations defined on the field or method holding the object
	 * @param attributeName name of parent node attribute (optional - can be null)
	 * @param nameCache cache to store all name lookups
	 * @return true when the object was serialized successfully
	 * @throws SerializerException on error serializing the object
	 */
	protected static boolean serializeNode(
			final Document doc, final Element parentNode,
			final Object object, final Class<?> objectType,
			final Annotation[] parentAnnotations,
			/* OPTIONAL VALUES */
			final String attributeName,
			final Map<String, String> nameCache)
	throws SerializerException {
		
		boolean bResult;
		
		// 3) PROCESSING

		try {
			if(objectType.equals(String.class)) {
				bResult = serializeTextValue(
						doc, parentNode, 
						(String) object, attributeName);
				
			} else if(objectType.equals(StringBuffer.class)) {
				bResult = serializeTextValue(
						doc, parentNode,
						object.toString(), attributeName);
				
			// NOTE: for char[] we need to check that first (before primitive check!)
			} else if(objectType.equals(char[].class)) {
				bResult = serializeTextValue(
						doc, parentNode, 
						new String((char[]) object), 
						attributeName);
				
			// NOTE: byte[] is written as one Base64 text, as deserialize reads it
			} else if(objectType.equals(byte[].class)) {
				bResult = serializeTextValue(
						doc, parentNode,
						new String(Base64Coder.encode((byte[]) object)),
						attributeName);
				
			} else if(objectType.isPrimitive()) {
				// The value arrives boxed, so the wrapper's toString gives the text.
				bResult = serializeTextValue(
						doc, parentNode,
						object.toString(), attributeName);
				
			} else if(objectType.equals(Boolean.class)) {
				bResult = serializeTextValue(
						doc, parentNode,
						((Boolean) object).toString(), attributeName);
				
			} else if(objectType.equals(Integer.class)) {
				bResult = serializeTextValue(
						doc, parentNode,
						((Integer) object).toString(), attributeName);
				
			} else if(objectType.equals(Long.class)) {
				bResult = serializeTextValue(
						doc, parentNode,
						((Long) object).toString(), attributeName);
				
			} else if(objectType.equals(Double.class)) {
				bResult = serializeTextValue(
						doc, parentNode,
						((Double) object).toString(), attributeName);
				
			} else if(objectType.equals(Float.class)) {
				bResult = serializeTextValue(
						doc, parentNode,
						((Float) object).toString(), attributeName);
				
			} else if(objectType.equals(Enum.class) ||
					// OR AS THE CLASS MIGHT BE CUSTOM
					(object instanceof Enum)) {
				// NOTE: as Java always places enum members in static final values
				//       we do not need to do any special wrap up here for "normal"
				//       enum types.
				bResult = serializeTextValue(
						doc, parentNode,
						object.toString(), attributeName);
				
			} else {
				
				// Everything below needs child elements, so an attribute name here means an
				// attribute was put on a complex type.
				if(attributeName != null) {
					throw new SerializerException(String.
							format(
									"XmlAttribute may only be defined for basic types.\n" +
									"Found for XmlAttribute \"%s\" in \"%s\" of type \"%s\"",
									attributeName,
									parentNode.getNodeName(),
									objectType.getSimpleName()));
				}
				
				if(objectType.isArray()) {
					final Class<?> componentType = objectType.getComponentType();
					
					bResult = serializeArrayNode(
							doc, parentNode, 
							object, objectType,
							componentType,
							parentAnnotations, 
							/* OPTIONAL ARGUMENTS */
							nameCache);
					
				} else {
					// An Iterable is only written through an @XmlElements annotation, which
					// supplies the element name for each item. The first such annotation found is
					// used.
					if (object instanceof Iterable) {
						/* We need to cope with XML Element annotation */
						for(final Annotation annotation:parentAnnotations) {
							if(annotation instanceof XmlElements) {
								
								final XmlElements xmlArrayAnnotation = (XmlElements) annotation;
								
								final XmlElement[] xmlElementAnnotation = xmlArrayAnnotation.value();
								
								return serializeXmlArrayNode(
										doc, parentNode,
										object, objectType,
										xmlElementAnnotation,
										nameCache);
							}
						}

						// x) NO @XmlElements ANNOTATION FOUND
						throw new SerializerException(String.
								format("Iteratable object %s required @XmlElements annotation",
										objectType.getName()));
					}
					
					bResult = serializeObjectNode(
							doc, parentNode, object, 
							objectType,
							parentAnnotations, 
							attributeName,
							/* OPTIONAL VARIABLES */
							nameCache);
				}
			}
		} catch (NullPointerException e) {			
			// Any null hit while writing a value ends up here. An example is a required
			// @XmlAttribute of a wrapper type with a null value. A null String writes nothing
			// instead.
			e.printStackTrace();
			throw new SerializerException("Failed to serialize child for " + parentNode.getNodeName());
		}

		// x) RETURN
		return bResult;
	}

	/**
	 * Serialize the given array object to an XML document. This is different
	 * from serialize object node as it looks up the component inside the array
	 * for the so individual serialization.
	 * 
	 * @param doc XML document to serialize the object into
	 * @param parentNode parent node to store object data into
	 * @param object array (of objects) instance to be serialized
	 * @param objectType exact type of the array field parameter
	 * @param componentType component type of the array to serialize
	 * @param fieldAnnotations annotations on the current field
	 * @param nameCache cache to store all name lookups
	 */
	protected static boolean serializeArrayNode(
			final Document doc, 
			final Element parentNode,
			final Object object, final Class<?> objectType,
			final Class<?> componentType,
			final Annotation[] fieldAnnotations,
			/* OPTIONAL ARGUMENTS */
			final Map<String, String> nameCache)
	throws SerializerException {

		// Populate each sibling node inside parensNode with the right tag name.
		//	  This happens regardless whether it is a primitive value, object or
		//    another array.
		final int length = Array.getLength(object);
		// The element name comes from the declared component type, but each item is written using
		// its runtime class. Null items are skipped, so the array read back is shorter and later
		// indexes shift.
		final String componentName = XmlSerializeHelper.
			getArrayComponentName(componentType, nameCache);
		
		for(int ielement=0; ielement<length; ielement++) {
			final Object listElement = Array.get(object, ielement);
			if(listElement == null) {
				continue;
			}

			final Element listElementNode = doc.createElement(componentName);
			serializeNode(
					doc, listElementNode, 
					listElement, listElement.getClass(),
					null,
					/* OPTIONAL ARGUMENTS */
					null, nameCache);
			parentNode.appendChild(listElementNode);
		}

		// x) RETURN
		return true;
	}
	
	/**
	 * Serializes the given iterable into child nodes of the parent node. Each
	 * item is written with the name of the first @XmlElement annotation whose
	 * type matches the item.
	 * 
	 * @param doc XML document to serialize the object into
	 * @param parentNode parent node to store the items into
	 * @param list iterable instance to serialize
	 * @param listType class of the iterable to serialize
	 * @param xmlElementAnnotations element annotations taken from @XmlElements
	 * @param nameCache cache to store all name lookups
	 * @return true if the iterable was serialized successfully
	 * @throws SerializerException  on error serializing the object
	 */
	protected static boolean serializeXmlArrayNode(
			final Document doc, 
			final Element parentNode,
			final Object list, final Class<?> listType,
			final XmlElement[] xmlElementAnnotations,
			/* OPTIONAL ARGUMENTS */
			final Map<String, String> nameCache)
	throws SerializerException {

		// A) For all items create an XML Node with proper naming
		final Iterable<?> iterable = (Iterable<?>) list;
		// Null items are skipped and leave no element.
		for (final Object listItem:iterable) {
			
			// A) Get type of item and check against the given annotation
			if (listItem == null) {
				continue;
			}
			
			final Class<?> listItemType = listItem.getClass(); 
			
			boolean bSerialized = false;
			for(int iarg=0; iarg<xmlElementAnnotations.length; iarg++) {
				
				final XmlElement xmlElementAnnotation = xmlElementAnnotations[iarg];

				// isInstance also matches subclasses, and the first matching entry wins. List
				// subclass entries in @XmlElements before their superclass, or the superclass name
				// is written for them.
				if(xmlElementAnnotation.type().isInstance(listItem)) {
				
					final String componentName = XmlSerializeHelper.
							getIterableComponentName(
									listItemType, 
									xmlElementAnnotation,
									nameCache);
	
					final Element listElementNode = doc.createElement(componentName);
					bSerialized = serializeNode(
							doc,
							listElementNode,
							listItem, listItem.getClass(),
							null,
							/* OPTIONAL ARGUMENTS */
							null, nameCache);
					parentNode.appendChild(listElementNode);
					
					// x) EMERGENCY BREAK
					break;
				}
			}
			
			// An item matching no @XmlElement entry stops the whole serialization.
			if(!bSerialized) {
				throw new SerializerNodeMismatchException(
						String.format(
								"Content of iterable \"%s\" doesn't match " +
								"the annotation \"%s\" in \"%s\".",
								listItemType.toString(),
								listType.toString(),
								listType.getName()));
			}
		}

		// x) RETURN
		return true;
	}
	
	/**
	 * Serializes the given object instance to the XML document. The method
	 * also caters for recursively serializing all parent classes first.
	 * 
	 * @param doc XML document to serialize the object into
	 * @param parentNode parent node to store object data into
	 * @param object object instance to serialize
	 * @param objectType class of object to serialize
	 * @param parentAnnotations annotations defined on the parent XML value node
	 * @param attributeName name of the attribute if @XmlAttribute was defined
	 * @param nameCache object name cache (will be populated if not yet found)
	 * @return true if object serialized successfully
	 * @throws SerializerException  on error serializing the object
	 */
	protected static boolean serializeObjectNode(
			final Document doc, final Element parentNode,
			final Object object, final Class<?> objectType,
			final Annotation[] parentAnnotations,
			/* OPTIONAL ARGUMENTS */
			final String attributeName,
			final Map<String, String> nameCache) 
	throws SerializerException {

		// A) Serialize parent class first (if any is set)
		final Class<?> superClass = objectType.getSuperclass();
		// Superclass fields and getters are written first, so inherited values precede the
		// subclass's own in the element. Recursion stops at Object.
		if((superClass != null) &&
				(!superClass.equals(Object.class)) &&
				// guard against a class reporting itself as its super class
				(!superClass.equals(objectType))) {
			serializeObjectNode(
					doc, parentNode, object, superClass,
					parentAnnotations,
					/* OPTIONAL ARGUMENTS */
					null, nameCache);
		}
		
		// B) For all fields (public) create an XML Node with proper naming
		final Field[] fields = objectType.getDeclaredFields();
		// Within one class, fields come before getters. The order inside each group follows
		// getDeclaredFields and getDeclaredMethods, which promise no fixed order.
		for(Field field:fields) {
			
			// A) Filter all fields that are not serializable per default
			if(!XmlSerializeHelper.isSerializableField(field) || 
					// NOTE: enums are always declared as static final values
					field.isEnumConstant() || 
					// NOTE: we do not want to deal with fields generated by the compiler
					field.isSynthetic() ||
					// NOTE: we want to prevent from processing singleton from serializing
					(field.getModifiers() & Modifier.STATIC) != 0) {
				continue;
			}
			
			// B) Obtain annotations and XML name of the field
			final Annotation[] fieldAnnotations = field.getAnnotations();
			final String fieldName = XmlSerializeHelper.
					getFieldName(field, fieldAnnotations, nameCache);

			// C) Obtain field value and serialize it
			
			try {
				final Object fieldValue = field.get(object);
				final Class<?> fieldType = field.getType();
				
				serializeObjectValueNode(
						doc, parentNode, fieldName, 
						fieldValue, fieldType,
						fieldAnnotations,
						nameCache);
			} catch (IllegalAccessException e) {
				// NOTE: this should not happen as we filter in the highest level.
				final String msg = String.format("Failed to access public field: %s of type %s in %s", 
						field.getName(), field.getClass().getName(), objectType.getName());
				Log.w(LOG_TAG, msg);
				throw new SerializerException(msg, e);
			}
		}
		
		// C) For all methods (public) create an XML node with proper naming
		final Method[] methods = objectType.getDeclaredMethods();
		for(Method method:methods) {
			
			// A) Filter all methods that are not serializable getters
			if((!XmlSerializeHelper.isGetterMethod(method)) ||
					(!XmlSerializeHelper.isSerializableMethod(method))) {
				continue;
			}
			
			// B) Obtain annotations, return type and XML name of the property
			final Annotation[] methodAnnotations = method.getAnnotations();
			final Class<?> returnType = method.getReturnType();
			
			final String propertyName = XmlSerializeHelper.
					getPropertyName(method, methodAnnotations, nameCache);

			// C) Obtain getter value and serialize it
			
			try {
				// Getters are called without arguments. An exception thrown by the getter arrives
				// as InvocationTargetException.
				final Object returnValue = method.invoke(object, (Object[]) null);					
				serializeObjectValueNode(
						doc, parentNode, propertyName,
						returnValue, returnType,
						methodAnnotations,
						nameCache);
			} catch (SecurityException e) {
				throw new SerializerException(String.format(
						"Failed to access public getter: %s of type %s in %s", 
						method.getName(), method.getClass().getName(), objectType.getName()), e);
			} catch (IllegalArgumentException e) {
				throw new SerializerException(String.format(
						"Failed to access public getter: %s of type %s in %s", 
						method.getName(), method.getClass().getName(), objectType.getName()), e);
			} catch (IllegalAccessException e) {
				throw new SerializerException(String.format(
						"Failed to access public getter: %s of type %s in %s", 
						method.getName(), method.getClass().getName(), objectType.getName()), e);
			} catch (InvocationTargetException e) {
				throw new SerializerException(String.format(
						"Internal error accessing getter method: %s of type %s in %s: %s", 
						method.getName(), method.getClass().getName(), objectType.getName(),
						e.getMessage()), e);
			} catch (SerializerException e) {
				// Rethrown as is, so errors from nested values are not wrapped a second time by
				// the catch-all below.
				throw e;
			} catch (Exception e) {
				throw new SerializerException(String.format(
						"Internal error: %s ", e.getMessage()), e);
			}
		}

		// x) RETURN
		return true;
	}
	
	/**
	 * Serialize the object value node into the parent node (which must have name
	 * as defined in the <code>fieldName</code> parameter).
	 * 
	 * @param doc XML document to serialize the object into
	 * @param parentNode parent node to store object data into
	 * @param fieldName field name of current object
	 * @param fieldValue value of the current field as obtained from actual object
	 * @param fieldType type of the current field
	 * @param fieldAnnotations annotations defined on the current field or method
	 * @param nameCache to store all name lookups
	 * @throws SerializerException  on error serializing the object
	 */
	protected static void serializeObjectValueNode(
			final Document doc, final Element parentNode,
			final String fieldName,
			final Object fieldValue, final Class<?> fieldType,
			final Annotation[] fieldAnnotations,
			/* OPTIONAL ARGUMENTS */
			final Map<String, String> nameCache)
	throws SerializerException {
		
		// A) Get the most important annotation first
		XmlElement xmlElementAnnotation = null;
		XmlAttribute xmlAttributeAnnotation = null;
		XmlValue xmlValueAnnotation = null;
		
		// At most one of @XmlElement, @XmlAttribute and @XmlValue may be present. Other
		// annotations are ignored in the count.
		int countAnnotations = 0;
		for(int iannotation=0; iannotation<fieldAnnotations.length; iannotation++) {
			final Annotation annotation = fieldAnnotations[iannotation];
			if(annotation instanceof XmlElement) {
				countAnnotations++;
				xmlElementAnnotation = (XmlElement) annotation;
			} else if(annotation instanceof XmlAttribute) {
				countAnnotations++;
				xmlAttributeAnnotation = (XmlAttribute) annotation;
			} else if(annotation instanceof XmlValue) {
				countAnnotations++;
				xmlValueAnnotation = (XmlValue) annotation;
			}
		}
		
		if(countAnnotations > 1) {
			throw new SerializerException(String.format(
					"The annotations @XmlElement, @XmlAttribute and @XmlValue are mutually exclusive! (%s.%s)", 
					parentNode.getNodeName(), fieldName));
		}
		
		// B) Handle all different XML annotations
		
		// NOTE: we need to carefully monitor and control the order in which we
		//       serialize both parent AND child attributes into the sub tree.
		Element fieldNode;
		
		// An @XmlValue is written straight into the parent as text, with no element of its own, so
		// fieldName is not used here.
		if(xmlValueAnnotation != null) {
			serializeNode(doc, parentNode, fieldValue, fieldType, fieldAnnotations, null, nameCache);
		} else if(xmlAttributeAnnotation != null) {
			// An optional attribute with a null value is left out. A required one is passed on
			// even when null.
			if(xmlAttributeAnnotation.required() ||
					(fieldValue != null)) {
				serializeNode(doc, parentNode, fieldValue, fieldType, fieldAnnotations, fieldName, nameCache);
			}
		} else {
			// NOTE: in anycase we proceed with our default process
	
			// B.1) Get annotation attributes from annotation (if set) - use default:
			
			boolean isRequired;
			if(xmlElementAnnotation != null) {
				isRequired = xmlElementAnnotation.required();
			} else {
				isRequired = false; // by default non-required
			}
			
			boolean isNillable;			
			if(xmlElementAnnotation != null) {
				isNillable = xmlElementAnnotation.nillable();
			} else {
				isNillable = false; // by default non-nillable
			}
			
			// B.2) Handle all different combinations of "required" and "nillable"
			
			if(fieldValue != null) {
				// DEFAULT CASE(S)
				// IF REQUIRED & NILLABLE => SERIALIZE REGARDLESS
				// IF REQUIRED & NOT-NILLABLE => SERIALIZE REGARDLESS
				// IF NOT-REQUIRED & NILLABLE => SERIALIZE REGARDLESS
				// IF NOT-REQUIRED & NOT-NILLABE => SERIALIZE REGARDLESS
				fieldNode = doc.createElement(fieldName);
				// The child element is filled before it is appended, and only appended if its
				// value serialized without an exception.
				serializeNode(
						doc, fieldNode, fieldValue, fieldType, fieldAnnotations, null, nameCache);
				parentNode.appendChild(fieldNode);
			} else {
				// For a null value: required but not nillable fails. Nillable writes an empty
				// element marked xsi:nil="true". Neither required nor nillable writes nothing.
				if(isRequired && !isNillable) {
					throw new SerializerException(String.format(
							"Element %s is must not be NULL as it is neither optional nor nillable.", fieldName));
				} else {
					if(isNillable) {
						fieldNode = doc.createElement(fieldName);
						fieldNode.
							setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:nil", "true");
						parentNode.appendChild(fieldNode);
						// Binds the xsi prefix used on the nil attribute at the document root, so
						// the written XML declares it once. Setting it again for later nil fields
						// only overwrites the same value.
						doc.getDocumentElement().
							setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
					}
				}
			}
		}
	}
	
	// *******************************************
	// NON-STATIC METHODS: DESERIALIZATION
	// *******************************************

	/**
	 * Deserialize the given input stream to an object instance of the
	 * given type.
	 * 
	 * @param stream input stream to obtain XML data
	 * @param qualifiedName of the root element (of root node to parse in input stream)
	 * @param namespace of the XML document
	 * @param objectType class of object to serialize
	 * @param parentAnnotations annotation on the root level
	 * @param nameCache cache to store all unique names for classes, methods, fields
	 * 		and property names
	 * @return deserialized object instance
	 * @throws SerializerException  on error deserializing the object
	 */
	public Object deserialize(
			final InputStream stream,
			final String qualifiedName, final String namespace,
			final Class<?> objectType,
			final Annotation[] parentAnnotations,
			/* OPTIONAL ARGUMENTS */
			final Map<String, String> nameCache)
	throws SerializerException {
		Document xmlDoc;
		try {
			// Read and parse errors are both rethrown as SerializerException with the original as
			// cause.
			xmlDoc = mXmlDocBuilder.parse(stream);
		} catch (IOException e) {
			throw new SerializerException(e.getMessage(), e);
		} catch (SAXException e) {
			throw new SerializerException(e.getMessage(), e);
		}
		
		return deserialize(
				xmlDoc, qualifiedName, namespace, 
				objectType, parentAnnotations, nameCache);
	}
	
	/**
	 * Deserialize the given String to an object instance of the
	 * given type.
	 * 
	 * @param xml XML data as string
	 * @param qualifiedName of the root element (of root node to parse in input stream)
	 * @param namespace of the XML document
	 * @param objectType class of object to serialize
	 * @param parentAnnotations annotation on the root level
	 * @param nameCache cache to store all unique names for classes, methods, fields
	 * 		and property names
	 * @return deserialized object instance
	 * @throws SerializerException  on error deserializing the object
	 */
	public Object deserialize(
			final String xml,
			final String qualifiedName, final String namespace,
			final Class<?> objectType,
			final Annotation[] parentAnnotations,
			/* OPTIONAL ARGUMENTS */
			final Map<String, String> nameCache)
	throws SerializerException {
		Document xmlDoc;
		try {
			// NOTE: the string holds the XML content itself, not a URI
			xmlDoc = mXmlDocBuilder.parse(
					new InputSource(new StringReader(xml)));
		} catch (IOException e) {
			throw new SerializerException(e.getMessage(), e);
		} catch (SAXException e) {
			throw new SerializerException(e.getMessage(), e);
		}
		
		return deserialize(
				xmlDoc, qualifiedName, namespace, 
				objectType, parentAnnotations, nameCache);
	}

	/**
	 * Deserialize the given XML document to an object instance of the
	 * given type.
	 * 
	 * @param xmlDoc XML document to deserialize
	 * @param qualifiedName of the root element (of root node to parse in input stream)
	 * @param namespace of the XML document
	 * @param objectType class of object to serialize
	 * @param parentAnnotations annotation on the root level
	 * @param nameCache cache to store all unique names for classes, methods, fields
	 * 		and property names
	 * @return deserialized object instance
	 * @throws SerializerException  on error deserializing the object
	 */
	public Object deserialize(
			final Document xmlDoc,
			final String qualifiedName, final String namespace,
			final Class<?> objectType,
			final Annotation[] parentAnnotations,
			/* OPTIONAL ARGUMENTS */
			final Map<String, String> nameCache)
	throws SerializerException {
		
		final Element xmlRootNode = xmlDoc.getDocumentElement();
		// A document without a root element cannot be mapped to any type.
		if(xmlRootNode == null) {
			throw new SerializerException(String.format("Missing root node."));
		}

		// 2) POLICY
		final String xmlNodeName = xmlRootNode.getNodeName();
		String xmlNamespace = xmlRootNode.getNamespaceURI();
		if(TextUtils.isEmpty(xmlNodeName)) {
			throw new SerializerException(String.format("Missing root node name."));
		}
		// Falls back to a literal xmlns attribute, which serialize writes, for when the parsed
		// root reports no namespace URI.
		if(TextUtils.isEmpty(xmlNamespace)) {
			if(xmlRootNode.hasAttribute("xmlns")) {
				xmlNamespace = xmlRootNode.getAttribute("xmlns");
			}
		}
		// Turns an empty namespace into null, so a document without one still equals a null
		// namespace argument in the comparison below.
		if(TextUtils.isEmpty(xmlNamespace)) {
			xmlNamespace = null;
		}		
		
		// getNodeName includes any prefix, so a root written as <p:root> only matches a
		// qualifiedName of "p:root". A null namespace here matches a document with no namespace.
		if((!TextUtils.equals(qualifiedName, xmlNodeName)) ||
			(!TextUtils.equals(xmlNamespace, namespace))) {
			throw new SerializerException("Document name and namespace do not match target type.");
		}
		
		// 3) PROCESSING
		final Map<String, String> wNameCache = nameCache == null? 
				new HashMap<String, String>() : nameCache;
		
		// A) Simply call recursive deserialization
		return deserializeNode(
				xmlRootNode, 
				/* OPTIONAL VALUES:*/ 
				null, objectType, 
				parseParentAnnotations(parentAnnotations), 
				wNameCache);
	}

	// *******************************************
	// STATIC METHODS: DESERIALIZATION
	// *******************************************

	private static class MetaAnnotations {
		/**
		 * Filled by parseAnnotations. lookupXmlValueNode gives an attribute precedence over a
		 * value, and a value over a child element.
		 */
		public XmlAttribute xmlAttributeAnnotation;
		public XmlElement xmlElementAnnotation;
		public XmlValue xmlValueAnnotation;
	}
	
	private static class MetaParentAnnotation {
		public Vector<MetaXmlArrayElement> xmlElementsArray = null;
		public XmlElement xmlElement = null;
		public boolean xmlElementNilable = false;
	}
	
	private static class MetaXmlArrayElement {
		/**
		 * componentType and componentName are filled on first use and then reused. These objects
		 * live in the static caches, so this happens once per property.
		 */
		public XmlElement xmlElementAnnotation = null;
		public Class<?> componentType = null;
		public String componentName = null;
	}
	
	private static class FieldInfo {
		/**
		 * Built once per class name and kept in sObjectFields.
		 */
		public Field field;
		public String fieldName;
		public Class<?> fieldType;
		public MetaAnnotations fieldAnnotations = null;
		public MetaParentAnnotation parentAnnotation = null;
		public boolean bRequired = false;
	}
	
	private static class MethodInfo {
		public Method method;
		public String propertyName;
		public Class<?> propertyType;
		public MetaAnnotations methodAnnotations = null;
		public MetaParentAnnotation parentAnnotation = null;
		public boolean bRequired = false;
	}
	
	/**
	 * Filled on first deserialization of a type and never cleared. Names resolved at that point
	 * through nameCache stay fixed for all later calls, whatever cache those calls pass.
	 */
	private static Map<String, Vector<FieldInfo>> sObjectFields = new ConcurrentHashMap<String, Vector<FieldInfo>>();
	private static Map<String, Vector<MethodInfo>> sObjectMethods = new ConcurrentHashMap<String, Vector<MethodInfo>>();
	
	/**
	 * Deserialize the given XML node into a value of the given type
	 * (primitive value, byte array, array, collection or object).
	 * 
	 * @param node current XML node to parse
	 * @param object instance to populate (optional - a new one is created if null)
	 * @param objectType to instantiate and return
	 * @param parentAnnotations meta data of the annotations on the parent field or method
	 * @param nameCache cache to store all name lookups
	 * @return deserialized value of the XML node
	 * @throws SerializerException  on error deserializing the object
	 */
	protected static Object deserializeNode(
			final Node node,
			// OPTIONAL PARAMETERS
			final Object object,
			final Class<?> objectType,
			final MetaParentAnnotation parentAnnotations, 
			final Map<String, String> nameCache)
	throws SerializerException {
		
		//   * Primitive value
		if(objectType.isPrimitive() || sPrimaryClasses.contains(objectType) || objectType.isEnum()) {
			// Text-like types, enums among them, are read here. byte[] is tested next, ahead of the
			// generic array branch, so it is read as one Base64 text and not as an element per byte.
			return deserializeTextValue(node, objectType);
		} if (objectType.equals(byte[].class)) {
			// NOTE: special handling for byte[]
			return deserializeBase64Value(node, objectType);
		} else {
			// Arrays, collections and objects need a child element. An attribute or text node
			// mapped to such a type is rejected.
			if(!(node instanceof Element)) {
				throw new SerializerNodeMismatchException("XML node is not an element: " + node.toString());
			}
			//   * Array
			//      - REQUIRED: all array items with same name
			if(objectType.isArray()) {
				final Class<?> componentType = objectType.getComponentType();
				return deserializeArrayNode((Element) node, componentType, nameCache);
			} else {
				// NOTE: we need to track down the flags only once
				XmlElement xmlElementAnnotation = null;				
				boolean isNillable = false;
				
				if(parentAnnotations != null) {
					// @XmlElements takes precedence, so a collection is built without looking at
					// xsi:nil.
					if(parentAnnotations.xmlElementsArray != null) {
						return deserializeXmlArrayNode(
								(Element) node, 
								objectType,
								parentAnnotations.xmlElementsArray,
								nameCache);
						
					} else if (parentAnnotations.xmlElement != null) {
						xmlElementAnnotation = parentAnnotations.xmlElement;
						isNillable = parentAnnotations.xmlElementNilable;
					}
				}
				
				// Without a field or method @XmlElement, nillable comes from an @XmlElement on the
				// value's own type.
				if (xmlElementAnnotation == null) {
					// NOTE: if we do not have a field or method annotation defined for that
					//		 value then we fall-back to the type definition and load it from
					//       there instead
					final XmlElement classAnnotation = 
						objectType.getAnnotation(XmlElement.class);
					if(classAnnotation != null) {
						isNillable = classAnnotation.nillable();
					} else {
						isNillable = false;
					}
				}
				
				// An absent attribute never reads as "true", so an element without xsi:nil goes on
				// to be read as an object.
				final String nil = 
					((Element) node).getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil");
				// xsi:nil is only honoured when nillable is set on the field or on the type.
				// Otherwise a nil element is read as an ordinary object.
				if (isNillable && nil.equalsIgnoreCase("true")) {
					return null;
				}
				
				//   * Object
				//      - Populate all serializable fields and setters from the
				//        child elements, attributes or text of the node
			
				return deserializeObjectNode(
						node, object, objectType,
						parentAnnotations, 
						/* OPTIONAL ARGUMENTS */
						nameCache);
			}
		}
	}


	/**
	 * Base64 encoded binary data stored inside an element.
	 * This method will exclusively be used to parse instances of byte[].
	 * 
	 * @param node to parse
	 * @param objectType does not matter
	 * @return new array of type byte[]
	 */
	private static Object deserializeBase64Value(
			final Node node,
			final Class<?> objectType) {
		
		final byte[] retVal;
		
		// Only the first child is read. An empty element or non-Base64 text gives null, not an
		// exception.
		if(node instanceof Element) {
			final Node firstChild = node.getFirstChild();
			if(firstChild instanceof Text) {
				final Text textNode = (Text) firstChild;
				byte[] value = null;
				try {
					value = Base64Coder.decode(textNode.getData());
				} catch (Exception e) {
					value = null;
				}
				retVal = value;
			} else {
				retVal = null;
			}
		} else {
			retVal = null;
		}
		
		return retVal;
	}

	/**
	 * Given array of annotations generates a meta annotations
	 * lookup helper object.
	 * @param annotations to parse into meta annotation object
	 * @return meta annotation
	 */
	private static MetaAnnotations parseAnnotations(final Annotation[] annotations) {
		// If an annotation kind appears more than once, the last one is kept.
		final MetaAnnotations metaAnnotations = new MetaAnnotations();

		for (Annotation annotation:annotations) {
			if (annotation instanceof XmlElement) {
				metaAnnotations.xmlElementAnnotation = (XmlElement) annotation;
			} else if(annotation instanceof XmlValue) {
				metaAnnotations.xmlValueAnnotation = (XmlValue)annotation;
			} else if(annotation instanceof XmlAttribute) {
				metaAnnotations.xmlAttributeAnnotation = (XmlAttribute) annotation;
			}
		}
		return metaAnnotations;
	}

	/**
	 * Deserialize the given XML node into an object value.
	 * 
	 * @param parentNode current XML node to parse
	 * @param object instance to populate (optional - a new one is created if null)
	 * @param objectType to instantiate and return
	 * @param meta meta data of the annotations on the parent field or method
	 * @param nameCache cache to store all name lookups
	 * @return instance of object; all fields and method are set properly
	 * @throws SerializerException  on error deserializing the object
	 */
	protected static Object deserializeObjectNode(
		final Node parentNode,
		Object object,
		// OPTIONAL PARAMETERS
		final Class<?> objectType,
		final MetaParentAnnotation meta, 
		final Map<String, String> nameCache)
	throws SerializerException  {
		
		// Only created when no instance is passed in, which needs an accessible no-argument
		// constructor. The superclass pass reuses the same instance.
		if(object == null) {
			try {
				object = objectType.newInstance();
			} catch (IllegalAccessException e) {
				throw new SerializerException(String.format(
						"Failed to create new instance of \"%s\".", parentNode.getNodeName()), e);
			} catch (InstantiationException e) {
				throw new SerializerException(String.format(
						"Failed to create new instance of \"%s\".", parentNode.getNodeName()), e);
			}
		}
		
		// A) Deserialize parent class first (if any is set)
		final Class<?> superClass = objectType.getSuperclass();
		// Inherited fields are set first, from the same node, so the subclass's own values are
		// applied after them.
		if((superClass != null) &&
				(!superClass.equals(Object.class))) {
			deserializeNode(
					parentNode, 
					object, superClass,
					meta, 
					nameCache);
		}
		
		// B) Index child nodes in map
		final HashMap<String, Element> childElementIndexer = new HashMap<String, Element>();
		// Indexed by qualified node name, so a field name must match any prefix exactly. With
		// repeated child names the last element wins.
		final NodeList childNodes = parentNode.getChildNodes();
		for(int ichildNode=0; ichildNode<childNodes.getLength(); ichildNode++) {
			final Node childNode = childNodes.item(ichildNode);
			if(childNode instanceof Element) {
				childElementIndexer.put(childNode.getNodeName(), (Element) childNode);
			}
		}
		
		// C) Iterate all exposed field
		final String typeName = objectType.getName();
		Vector<FieldInfo> fields = sObjectFields.get(typeName);
		if (fields == null) {
			// Collect and cache the serializable fields of this type
			fields = new Vector<FieldInfo>();

			final Field[] declaredFields = objectType.getDeclaredFields();
			for(final Field field:declaredFields) {
				
				// A) Filter all fields that are not serializable per default
				if(!XmlSerializeHelper.isSerializableField(field) || 
						// NOTE: enums are always declared as static final values
						field.isEnumConstant() || 
						// NOTE: we do not want to deal with fields generated by the compiler
						field.isSynthetic() ||
						// NOTE: we want to prevent from processing singleton from serializing
						(field.getModifiers() & Modifier.STATIC) != 0) {
					continue;
				}
				// B) Obtain annotations and XML name of the field
				final Annotation[] fieldAnnotations = field.getAnnotations();
				final String fieldName = XmlSerializeHelper.
					getFieldName(field, fieldAnnotations, nameCache);

				final FieldInfo curInfo = new FieldInfo();
				
				curInfo.fieldName = fieldName;
				curInfo.fieldType = field.getType();
				curInfo.field = field;
				curInfo.fieldAnnotations = parseAnnotations(fieldAnnotations);
				curInfo.parentAnnotation = parseParentAnnotations(fieldAnnotations);
				
				// The && terms bind tighter than ||, so this reads as (attribute present and
				// required) or (element present and required). An unannotated field is never
				// required.
				if((curInfo.fieldAnnotations.xmlAttributeAnnotation != null) &&
					curInfo.fieldAnnotations.xmlAttributeAnnotation.required() ||
					(curInfo.fieldAnnotations.xmlElementAnnotation != null) && 
					curInfo.fieldAnnotations.xmlElementAnnotation.required()) {
					curInfo.bRequired = true;
				}
				
				fields.add(curInfo);
			}
			
			sObjectFields.put(typeName, fields);
		}

		for(FieldInfo fieldInfo:fields) {
			// A missing optional node leaves the field at whatever the constructor set.
			final Node xmlNode = lookupXmlValueNode(
					parentNode, fieldInfo.fieldAnnotations, 
					fieldInfo.bRequired, fieldInfo.fieldName, 
					fieldInfo.fieldType, childElementIndexer);
			
				// Set field appropriate value
			if(xmlNode != null) {
				try {
					final Object value = deserializeNode(
							xmlNode, 
							null, fieldInfo.fieldType, 
							fieldInfo.parentAnnotation, 
							nameCache);
					// A null result, from xsi:nil, an empty element or failed Base64, is assigned
					// as is. For a primitive field this raises IllegalArgumentException, wrapped
					// below.
					fieldInfo.field.set(object, value);						
				} catch (SerializerException e) {
					Log.w(LOG_TAG, e.getMessage());
					throw e;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					Log.w(LOG_TAG, e.getMessage());
					throw new SerializerException(e);
				} catch (IllegalAccessException e) {
					final String msg = String.format(
							"Failed to access public field: %s of type %s in %s", 
							fieldInfo.field.getName(), 
							fieldInfo.field.getClass().getName(),
							objectType.getName());
					Log.w(LOG_TAG, e.getMessage());
					throw new SerializerException(msg, e);
				}
			}
		}

		Vector<MethodInfo> methodInfos = sObjectMethods.get(typeName);
		if (methodInfos == null) {
			// D) Collect and cache the serializable setters of this type
			methodInfos = new Vector<MethodInfo>();
	
			final Method[] methods = objectType.getDeclaredMethods();
			for(final Method method:methods) {
				
				// A) Filter all methods that are not serializable setters
				if((!XmlSerializeHelper.isSetterMethod(method)) || 
						(!XmlSerializeHelper.isSerializableMethod(method))) {
					continue;
				}
				
				// B) Obtain annotations and XML name of the property
				final MethodInfo curInfo = new MethodInfo();
				
				final Annotation[] methodAnnotations = method.getAnnotations();
				final String propertyName = XmlSerializeHelper.getPropertyName(
					method, methodAnnotations, nameCache);
				
				curInfo.method = method;
				// The property type is the setter's first parameter.
				curInfo.propertyType = method.getParameterTypes()[0];
				curInfo.propertyName = propertyName;
				curInfo.methodAnnotations = parseAnnotations(methodAnnotations);
				curInfo.parentAnnotation = parseParentAnnotations(methodAnnotations);
				if((curInfo.methodAnnotations.xmlAttributeAnnotation != null) &&
					curInfo.methodAnnotations.xmlAttributeAnnotation.required() ||
					(curInfo.methodAnnotations.xmlElementAnnotation != null) && 
					curInfo.methodAnnotations.xmlElementAnnotation.required()) {
					curInfo.bRequired = true;
				}
				
				methodInfos.add(curInfo);
			}
			
			sObjectMethods.put(typeName, methodInfos);
		}
	
		for(MethodInfo methodInfo:methodInfos) {
			final Node xmlNode = lookupXmlValueNode(
					parentNode, methodInfo.methodAnnotations, 
					methodInfo.bRequired, methodInfo.propertyName, 
					methodInfo.propertyType, childElementIndexer);
			
			if(xmlNode != null) {
				try {
					final Object value = deserializeNode(
							xmlNode, 
							null, methodInfo.propertyType,
							methodInfo.parentAnnotation, 
							nameCache);
					final Object[] args = new Object[] { value };
					methodInfo.method.invoke(object, args);
				} catch (SerializerException e) {
					Log.w(LOG_TAG, e.getMessage());
					throw e;
				} catch (IllegalArgumentException e) {
					Log.w(LOG_TAG, e.getMessage());
					throw new SerializerException(e);
				} catch (InvocationTargetException e) {
					final String msg = String.format(
							"Internal error accessing setter method %s of class %s in %s", 
							methodInfo.method.getName(),
							methodInfo.method.getClass().getName(),
							objectType.getName());
					Log.w(LOG_TAG, e.getMessage());
					throw new SerializerException(msg, e);
				} catch (IllegalAccessException e) {
					final String msg = String.format(
							"Failed to access public setter method %s of class %s in %s", 
							methodInfo.method.getName(),
							methodInfo.method.getClass().getName(),
							objectType.getName());
					Log.w(LOG_TAG, e.getMessage());
					throw new SerializerException(msg, e);
				}
			}
		}
		return object;		
	}
	
	/**
	 * Find the XML node holding the value of a field or property: an
	 * attribute, the first child (text value) or a child element.
	 */
	private static Node lookupXmlValueNode(
			final Node parentNode,
			final MetaAnnotations annotations, final boolean bRequired,
			final String nodeName, final Class<?> nodeType,
			final HashMap<String, Element> childElementIndexer)
			throws SerializerException {
		final Node valueNode;
		
		if(annotations.xmlAttributeAnnotation != null) {
			// Attributes are looked up by their qualified name.
			valueNode = parentNode.getAttributes().getNamedItem(nodeName);
		} else if(annotations.xmlValueAnnotation != null) {
			// The @XmlValue text is the first child of the node. An element with no children gives
			// null and is treated as a missing node.
			valueNode = parentNode.getFirstChild();
		} else {
			// A.2) By default the value is stored in a child element
			valueNode = childElementIndexer.get(nodeName);
		}
		
		// A.3) A missing node is only an error when it is required
		if(valueNode == null) {
			if(bRequired) {
				throw new SerializerMissingNodeException( String.format(
						"Missing XML node \"%s\".", nodeName));
			} else {
				Log.v(LOG_TAG, String.format(
						"Skipping optional XML node \"%s\".", nodeName));
			}
		}
		return valueNode;
	}


	/**
	 * Deserialize the given XML node into an array of objects.
	 * This method relies fully on the method provided by Java to
	 * manipulate buffers and transform them into other type.
	 * 
	 * @param arrayNode the actual node to parse for array
	 * @param componentType to use to instantiate array from
	 * @param nameCache cache to store all name lookups
	 * @return array of the component type with contents equal to all elements
	 * 		inside the XML tree (only using the very first level)
	 * @throws SerializerException  on error deserializing the object
	 */
	protected static Object deserializeArrayNode(
			final Element arrayNode, final Class<?> componentType,
			/* OPTIONAL ARGUMENTS */
			final Map<String, String> nameCache)
	throws SerializerException {

		final NodeList childNodes = arrayNode.getChildNodes();
		if(childNodes == null) {
			return null;
		}
		
		// A) Simply iterate all children and recursively add them to the new list
		final ArrayList<Object> array = new ArrayList<Object>();
		int countElements = 0;
		if(childNodes.getLength() > 0) {
			for(int ichildNode=0; ichildNode<childNodes.getLength(); ichildNode++) {
				Node childNode = childNodes.item(ichildNode);
				// Whitespace between items can still arrive as text nodes, so only elements count
				// as items.
				if(!(childNode instanceof Element)) {
					// NOTE: skip non-XML elements in array
					continue;
				}
				
				final String nodeName = childNode.getNodeName();
				final String localName = childNode.getLocalName();
				// NOTE: somehow we do not get the same prefix (attribute with no NS)
				//		 and the namespace prefix which we get configured is not
				//       properly associated with the namespace URI.
				//       OBSERVE: nodeName can be both of the appropriate name as well
				//                as the prefixed name
				String componentName = XmlSerializeHelper.getArrayComponentName(
						componentType, nameCache);
				// try to get annotation of array component type for finding *overriden* name
				XmlElement listXmlElement = componentType.getAnnotation(XmlElement.class);
				// A name on the component type's @XmlElement overrides the derived name, with
				// surrounding blanks trimmed.
				if(listXmlElement != null) {
					componentName = listXmlElement.name().trim();
				}
				// Every element child must carry the component name. One foreign element aborts
				// the whole array.
				if(componentName.equals(nodeName) ||
					componentName.equals(localName)) {
				
					try {
						array.add(deserializeNode(
								childNode,
								null, componentType, 
								null, 
								nameCache));
						countElements++;
					} catch (Exception e) {
						e.printStackTrace();
						throw new SerializerException("Failure while deserializing", e);
					}
				} else {
					throw new SerializerNodeMismatchException();
				}
			}
		}
		
		// B) Convert list to array
		final Object newArray = Array.newInstance(componentType, array.size());
		for (int iell = 0; iell < countElements; iell++) {
			Array.set(newArray, iell, array.get(iell));
		}

		return newArray;
	}

	/**
	 * Deserialize the given XML node into a collection. Interfaces cannot be
	 * instantiated, so for them an ArrayList is used instead.
	 * 
	 * @param element XML node holding the collection items
	 * @param objectType type of the collection to create
	 * @param xmlElementAnnotations meta data of the @XmlElements annotation
	 * @param nameCache cache to store all name lookups
	 * @return collection with all deserialized items
	 * @throws SerializerException on error deserializing the collection
	 */
	protected static Collection<?> deserializeXmlArrayNode(
			final Element element,
			final Class<?> objectType,
			final Vector<MetaXmlArrayElement> xmlElementAnnotations,
			/* OPTIONAL ARGUMENTS */
			final Map<String, String> nameCache)
	throws SerializerException {

		Collection<Object> collection;
		// An interface type such as List or Collection gets an ArrayList. A concrete type needs an
		// accessible no-argument constructor.
		if(objectType.isInterface()) {
			collection = new ArrayList<Object>();
		} else {
			try {
				collection = (Collection<Object>) objectType.newInstance();
			} catch (IllegalAccessException e) {
				throw new SerializerException("Can't get instance for " + objectType.getName(), e);
			} catch (InstantiationException e) {
				throw new SerializerException("Can't get instance for " + objectType.getName(), e);
			}
		}

		if (element == null) {
			return null;
		}
		
		final NodeList childNodes = element.getChildNodes();
		if (childNodes == null) {
			return null;
		}
		
		// A) Simply iterate all children and recursively add them to the new list
		final int countChildNodes = childNodes.getLength();
		if (countChildNodes > 0) {
			for (int ichildNode = 0; ichildNode < countChildNodes; ichildNode++) {
				Node childNode = childNodes.item(ichildNode);
				if(!(childNode instanceof Element)) {
					// NOTE: skip non-XML elements in array
					continue;
				}
				final String nodeName = childNode.getNodeName();
				final String localName = childNode.getLocalName();

				boolean bMappedNode = false;
				// The first entry whose name matches, by qualified or local name, decides the item
				// type.
				for(final MetaXmlArrayElement arrayElement:xmlElementAnnotations) {
					final XmlElement xmlElementAnnotation = arrayElement.xmlElementAnnotation;
					Class<?> componentType = arrayElement.componentType;
					String componentName = arrayElement.componentName;
					
					if((componentType == null) || 
						(componentName == null)) {
						componentType = xmlElementAnnotation.type();
						componentName = XmlSerializeHelper.getIterableComponentName(
								componentType, xmlElementAnnotation, nameCache);
						
						arrayElement.componentName = componentName;
						arrayElement.componentType = componentType;					
					}
					
					if(componentName.equals(nodeName) ||
						componentName.equals(localName)) {
						collection.add(deserializeNode(
								childNode, 
								null, componentType, 
								null, 
								nameCache));
						bMappedNode = true;
						break;
					}
				}
				// An element that matches no @XmlElements entry aborts the whole collection.
				if(!bMappedNode) {
					throw new SerializerException("Unexpected XML element discovered in list!");
				}
			}
		}
		
		return collection;
	}
	
	/**
	 * Obtain parent's annotation meta data.
	 * @param annotations to parse and extract meta annotations from
	 * @return meta parent annotation data
	 */
	private static MetaParentAnnotation parseParentAnnotations(final Annotation[] annotations) {
		final MetaParentAnnotation retVal;
		
		// No annotations, as at the root without parent annotations, give no meta data at all.
		if(annotations == null) {
			retVal = null;
		} else {
			retVal = new MetaParentAnnotation();
			
			for(final Annotation annotation:annotations) {
				// @XmlElements and @XmlElement may both be recorded. deserializeNode checks the
				// @XmlElements list first.
				if(annotation instanceof XmlElements) {
					final XmlElements xmlElementsAnnotation = (XmlElements) annotation;
					final XmlElement[] xmlElementsArray = xmlElementsAnnotation.value();
					
					retVal.xmlElementsArray = new Vector<MetaXmlArrayElement>(
							xmlElementsArray.length);
					
					for(final XmlElement tmpEl:xmlElementsArray) {
						final MetaXmlArrayElement arrayElement = new MetaXmlArrayElement();
						arrayElement.xmlElementAnnotation = tmpEl;
						retVal.xmlElementsArray.add(arrayElement);
					}
				}
				
				if(annotation instanceof XmlElement) {
					retVal.xmlElement = (XmlElement) annotation;
					retVal.xmlElementNilable = retVal.xmlElement.nillable();
				}
			}
		}
		
		return retVal;
	}

	/**
	 * Deserialize the given XML node into a text value
	 * (using the appropriate parser for it).
	 * 
	 * @param node current XML node to parse
	 * @param objectType to instantiate and return
	 * @return instance of object initialized with value from XML node as
	 * 		string (primitive type!)
	 * @throws SerializerException  on error deserializing the object
	 */
	protected static Object deserializeTextValue(
			final Node node,
			final Class<?> objectType)
	throws SerializerException {
		
		// A) If we have an attribute node then we can simply cast it,
		//	  take value from it and return a new instance of object.
		Object o = null;
		// An attribute's value is converted directly.
		if(node instanceof Attr) {
			o = StringSerializer.deserialize(
					node.getNodeValue(), objectType);
		// B) If this is a text node then we simply obtain the value
		//	  and deserialize it
		} else if(node instanceof Text) {
			final Text textNode = (Text) node; 
			o = StringSerializer.deserialize(
					textNode.getNodeValue(), objectType);
		// C) An element is parsed from its text children
		} else if(node instanceof Element) {
			final NodeList childNodes = node.getChildNodes();
			final int countChildNodes = childNodes.getLength();
			// An empty element such as <count/> yields null, not an empty string or zero. A
			// primitive field then fails when set.
			if(countChildNodes != 0) {
				String nil = ((Element) node).
						getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil");
				if ((nil == null) || ! nil.equalsIgnoreCase("true")) {
					final StringBuilder result = new StringBuilder();
					
					// The text children are joined and converted to objectType once. Several
					// children come, for example, from text followed by a CDATA section, since
					// CDATA is also a Text node.
					for(int ichild=0; ichild<countChildNodes; ichild++) {
						final Node child = childNodes.item(ichild);
						// Mixed content is rejected. A simple value may only hold text children.
						if(!(child instanceof Text)) {
							throw new SerializerException("Failed to deserialize XML node value! " +
								"Child is not a text node.");
						}
						
						result.append(child.getNodeValue());
					}
					o = StringSerializer.
							deserialize(result.toString(), objectType);
				}
			}
		// D) INVALID NODE TYPE FOR PRIMITIVE VALUE
		} else {
			// Any other node type cannot hold a simple value.
			throw new SerializerException("Failed to deserialize XML node value!");
		}
		
		// x) RETURN RESULT TO CALLER
		return o;
	}
}
