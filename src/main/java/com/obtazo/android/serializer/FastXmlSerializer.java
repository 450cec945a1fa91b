package com.obtazo.android.serializer;

import android.text.TextUtils;
import android.util.Log;

import biz.source_code.base64Coder.Base64Coder;

import com.obtazo.android.serializer.annotation.XmlAttribute;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlValue;
import com.obtazo.android.serializer.exception.SerializerException;
import com.obtazo.android.serializer.exception.SerializerNodeMismatchException;

import java.io.IOException;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Serializer for generating XML messages based on Java classes and their
 * XML annotations, including XSI type information.
 * 
 * Field and getter information is cached per class.
 * 
 */
public class FastXmlSerializer{

	/**
	 * Tag used for the start and finish log lines around each top-level serialization.
	 */
	private final static String LOG_TAG = FastXmlSerializer.class.getSimpleName();

	/**
	 * Caches used for serialization
	 */
	private static Hashtable<String, HashSet<MethodInfo>> sMethodInfos = new Hashtable<String, HashSet<MethodInfo>>();
	/**
	 * Keyed by Class.getName(). Each set is built once, on the first object of that class, and
	 * reused for the life of the process. Element names resolved through that first call's
	 * nameCache stay fixed for every later call.
	 */
	private static Hashtable<String, HashSet<FieldInfo>> sFieldInfos = new Hashtable<String, HashSet<FieldInfo>>();

	/**
	 * Serializes the given object into the XML specified.  
	 * 
	 * @param outputWriter
	 *            The Writer instance in which the generated XML is written to
	 * @param rootElementName
	 *            The name of the XML root element
	 * @param rootElementNamespace
	 *            The optional XML namespace of the XML root element, may be NULL xmlns="..."                                               
	 * @param object
	 *            The object instance to serialize
	 * @param objectType
	 *            The object's type represented by a Class object
	 * @param fieldAnnotations
	 *            The field annotations to be taken into account
	 * 
	 * @return Returns TRUE in case of no error, otherwise FALSE
	 * 
	 * @throws SerializerException
	 *             Throws a SerializerException in case of error
	 */
	public static boolean serialize(final Writer outputWriter, final String rootElementName, final String rootElementNamespace,
			final Object object, final Class<?> objectType, final Annotation[] fieldAnnotations) throws SerializerException {

		// A fresh name cache per top-level call. It is shared by the whole recursion so each name
		// is resolved once per document.
		Map<String, String> nameCache = new HashMap<String, String>();

		try {

			Log.v(LOG_TAG, "Start serialization: " + rootElementName);
			// The XML declaration is written only here, once per document, before the root
			// element.
			outputWriter.append("<?xml version='1.0' standalone='yes' ?>\n");
			return serializeNode(outputWriter, rootElementName, rootElementNamespace, object, objectType, fieldAnnotations,
					nameCache);

		}
		catch (IOException e) {
			// Write failures reach callers only as SerializerException. The finally block still
			// logs completion when this happens.
			throw new SerializerException(e.getMessage(), e);
		}
		finally {
			Log.v(LOG_TAG, "Finish serialization: " + rootElementName);
		}
	}

	/**
	 * Writes the XML node value and escapes all XML special characters, i.e.
	 * 
	 * ">" -> "&gt;", "<" -> "&lt;", "&" -> "&amp;", Double-quote -> "&quot;",
	 * 
	 * as well as tab, newline, carriage return and all characters >127; other characters
	 * below 0x20 are not allowed in XML 1.0 and are dropped
	 * 
	 * @param outputWriter
	 *            The writer instance
	 * @param stringValue
	 *            The string to check and write
	 * 
	 * @throws IOException
	 */
	protected static boolean writeEscapedXmlString(Writer outputWriter, CharSequence stringValue) throws IOException {

		boolean bResult = false;

		// A null value writes nothing and returns false. An empty sequence also writes nothing but
		// returns true.
		if (stringValue == null) {
			bResult = false;
		}
		else {
			int len = stringValue.length();
			for (int i = 0; i < len; ++i) {
				char ch = stringValue.charAt(i);
				// Serialize all special characters
				switch (ch) {
				case '"':
					outputWriter.append("&quot;");
					break;
				case '&':
					outputWriter.append("&amp;");
					break;
				case '<':
					outputWriter.append("&lt;");
					break;
				case '>':
					outputWriter.append("&gt;");
					break;
				default:
					// Serialize all invalid characters (with ASCII <0x20)
					if (ch < 0x20) {
						// Tab, newline and carriage return become decimal character references. For
						// example, a newline (10) is written as "&#10;". Other control characters
						// are not allowed in XML 1.0 and are dropped.
						if (ch == 0x9 || ch == 0xA || ch == 0xD) {
							outputWriter.append("&#").append(Integer.toString(ch)).append(";");
						}
					}
					else if(ch <= 0x7F){
						// The single quote passes through unescaped. Attribute values are written
						// inside double quotes, so only '"' must be escaped there.
						outputWriter.append(ch);
					}
					else {
						// Every char above 0x7F is written as a decimal reference, so the output
						// is pure ASCII. For example, 'é' (233) becomes "&#233;". A surrogate pair
						// is written as one reference to its code point.
						int codePoint = Character.codePointAt(stringValue, i);
						i += Character.charCount(codePoint) - 1;
						outputWriter.append("&#").append(Integer.toString(codePoint)).append(";");
					}
					break;
				}
			}
			bResult = true;
		}
		return bResult;
	}

	/**
	 * Verifies whether the given object is of a primitive type
	 * 
	 * @param object
	 *            The object to check
	 * @param objectType
	 *            The object type as defined in the member
	 * 
	 * @return Returns TRUE if the given object is of a primitive type,
	 *         otherwise FALSE
	 */
	protected static boolean isSimpleType(Object object, Class<?> objectType) {

		// The object is checked as well as the declared type, because an enum constant with its
		// own body has an anonymous subclass as its class. Short, Byte and Character are not
		// listed, so they are treated as objects. A null object does not throw here.
		return (objectType.equals(String.class) || objectType.equals(StringBuffer.class)
				|| objectType.equals(char[].class) || objectType.equals(byte[].class) 
				|| objectType.isPrimitive()
				|| objectType.equals(Boolean.class) || objectType.equals(Integer.class) 
				|| objectType.equals(Long.class) || objectType.equals(Double.class)
				|| objectType.equals(Float.class) || objectType.equals(Enum.class) || object instanceof Enum);
	}

	/**
	 * Writes a primitive value or string as a node value.
	 * 
	 * @param outputWriter
	 *            The writer instance
	 * @param object
	 *            The object to write
	 * @param objectType
	 *            The object's type represented by a Class object
	 * @return true in case of no error otherwise false
	 * @throws IOException
	 */
	protected static boolean writeSimpleType(Writer outputWriter, Object object, Class<?> objectType)
			throws IOException {

		// The branches must cover the same types as isSimpleType. Any other type returns false,
		// which callers use to fall through to array, Iterable or object handling.
		boolean bResult = true;

		if (objectType.equals(String.class)) {
			bResult = writeEscapedXmlString(outputWriter, (String) object);
		}
		else if (objectType.equals(StringBuffer.class)) {
			bResult = writeEscapedXmlString(outputWriter, object.toString());
		}
		else if (objectType.equals(char[].class)) {
			bResult = writeEscapedXmlString(outputWriter, new String((char[]) object));
		}
		else if (objectType.equals(byte[].class)) {
			bResult = writeBase64(outputWriter, (byte[]) object);
		}
		else if (objectType.isPrimitive()) {
			// Reflection hands primitives over boxed, so toString() gives the plain literal. For
			// example, a double field 1.5 is written as "1.5".
			outputWriter.write(object.toString());
		}
		else if (objectType.equals(Boolean.class)) {
			outputWriter.write(object == null ? "" : ((Boolean) object).toString());
		}
		else if (objectType.equals(Integer.class)) {
			outputWriter.write(object == null ? "" : ((Integer) object).toString());
		}
		else if (objectType.equals(Long.class)) {
			outputWriter.write(object == null ? "" : ((Long) object).toString());
		}
		else if (objectType.equals(Double.class)) {
			outputWriter.write(object == null ? "" : ((Double) object).toString());
		}
		else if (objectType.equals(Float.class)) {
			outputWriter.write(object == null ? "" : ((Float) object).toString());
		}
		else if (objectType.equals(Enum.class) || object instanceof Enum) {
			bResult = writeEscapedXmlString(outputWriter, object.toString());
		}
		else {
			bResult = false;
		}

		return bResult;
	}

	/**
	 * Writes a BASE64 encoded sequence of bytes (object) into the XML stream
	 * 
	 * @param outputWriter
	 * @param object
	 * @throws IOException
	 */
	private static boolean writeBase64(Writer outputWriter, byte[] object) throws IOException {

		boolean bResult = false;

		try {
			// An encoding exception is reported as false, a write error is thrown. Bytes already
			// written before the failure stay in the output.
			outputWriter.write(Base64Coder.encode(object));
			bResult = true;
		}
		catch (IOException e) {
			throw e;
		}
		catch (Exception e) {
			// Nothing to do
		}

		return bResult;
	}

	/**
	 * Serializes objects that require a value node:
	 * <mi:MemberName>"Value"</mi:MemberName> or <mi:MemberName
	 * xsi:nill="true"/>
	 * 
	 * @param outputWriter
	 *            XML stream writer instance
	 * @param object
	 *            Object
	 * @param objectType
	 *            Type of the object
	 * @param fieldAnnotations
	 *            Field annotations
	 * @param nameCache
	 * 			  Cache for field/element names
	 * @return Returns true if serializing was successful otherwise false
	 * @throws SerializerException
	 *             Throws a SerializerException in case of error
	 * @throws IOException
	 *             Throws IOException in case of error
	 */
	protected static boolean serializeValueNode(final Writer outputWriter, final Object object, Class<?> objectType,	final Annotation[] fieldAnnotations, final Map<String, String> nameCache)
			throws SerializerException, IOException {
		boolean bResult = true;
		// Order matters. Simple values go first, then arrays, then Iterables, and only then plain
		// objects. The content is written straight into the enclosing element without a wrapper
		// tag of its own.
		if (writeSimpleType(outputWriter, object, objectType)) {
			// Simple value has been written
		}
		else if (objectType.isArray()) {
			Class<?> componentType = objectType.getComponentType();
			bResult = serializeArrayNode(outputWriter, object, objectType, componentType, fieldAnnotations, nameCache);
		}
		else if (object instanceof Iterable) {
			// An Iterable cannot name its items by itself. It needs @XmlElements on the owning
			// field or getter, or serialization fails.
			for (Annotation a : fieldAnnotations) {
				if (a instanceof XmlElements) {
					bResult = serializeXmlArrayNode(outputWriter, object, objectType,((XmlElements) a).value(), nameCache);
					return bResult;
				}
			}
			throw new SerializerException(String.format("Iteratable object %s required @XmlElements annotation", objectType.getName()));
		}
		else {
			bResult = serializeObjectNode(outputWriter, object, objectType, fieldAnnotations, false, nameCache);
		}
		return bResult;
	}

	/**
	 * Serializes a node to XML data based on the object's type and a given name for the
	 * node
	 * 
	 * @param outputWriter
	 *            The stream writer instance
	 * @param objectName
	 *            The name the node shall have
	 * @param objectNamespace
	 *            The optional XML namespace of the node
	 * @param object
	 *            The object to serialize
	 * @param objectType
	 *            The object's type represented by a Class object
	 * @param fieldAnnotations
	 *            Annotations of the field that belongs to this object
	 * @param nameCache
	 *            Cache for field/element names
	 * 
	 * @return Returns true if serializing was successful otherwise false
	 * 
	 * @throws SerializerException
	 * @throws IOException
	 */
	protected static boolean serializeNode(final Writer outputWriter, final String objectName, final String objectNamespace, final Object object,
			final Class<?> objectType, final Annotation[] fieldAnnotations, final Map<String, String> nameCache)
			throws SerializerException, IOException {

		// The start tag is left open so xmlns, xsi:type and attributes can be appended. Every
		// branch below must write ">" before any content.
		outputWriter.append("<").append(objectName);
		
		if(objectNamespace != null){
			outputWriter.append(" xmlns=\"").append(objectNamespace).append("\"");
		}
		
		try {
			// Handle simple types (primitives or values derived from Object:
			// such as Boolean, String, Integer, etc.)
			if (isSimpleType(object, objectType)) {
				outputWriter.append(">");
				writeSimpleType(outputWriter, object, objectType);
				return true;
			}
			else if (objectType.isArray()) {
				outputWriter.append(">");
				Class<?> componentType = objectType.getComponentType();
				return serializeArrayNode(outputWriter, object, objectType, componentType, fieldAnnotations, nameCache);
			}
			else if (object instanceof Iterable) {
				outputWriter.append(">");
				for(Annotation a : fieldAnnotations){
					if(a instanceof XmlElements){
						return serializeXmlArrayNode(outputWriter, object, objectType, ((XmlElements)a).value(), nameCache);
					}
				}
				throw new SerializerException(String.format("Iteratable object %s required @XmlElements annotation", objectType.getName()));
			}
			else {
				boolean bResult = true;
				if (bResult) {
					XmlElements elementsAnnotation = null;
					// Serialize XML attributes as such, element annotations are
					// processed separately
					if (fieldAnnotations != null) {
						for (Annotation a : fieldAnnotations) {
							if (a instanceof XmlElements) {
								elementsAnnotation = (XmlElements) a;
								break;
							}
						}
					}
					// xsi:type is emitted only for plain objects without @XmlElements, and only
					// when the helper returns a non-empty class name. The xsi prefix is declared
					// on the same element.
					if (!objectType.isArray() && elementsAnnotation == null) {
						String className = XmlSerializeHelper.getClassName(objectType);
						if (!TextUtils.isEmpty(className)) {
							outputWriter.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
							outputWriter.append(" xsi:type=\"").append(className).append("\"");
						}
					}
					// First pass, writing attributes only. They must land inside the still-open
					// start tag, so this pass has to run before ">" is written.
					bResult = serializeObjectNode(outputWriter, object, objectType, fieldAnnotations, true, nameCache);
					outputWriter.append(">");
				}

				if (bResult) {
					// Second pass, writing child elements and value content after the start tag is
					// closed.
					serializeObjectNode(outputWriter, object, objectType, fieldAnnotations, false, nameCache);
				}
				return true;
			}
		}
		finally {
			// The closing tag is written even when an exception propagates, so partial output
			// still has a closing tag here.
			outputWriter.append("</").append(objectName).append(">\n");
		}
	}
	
	/**
	 * Serializes an object of array type, writing one node per non-null element
	 * 
	 * @param outputWriter
	 * @param object
	 * @param objectType
	 * @param componentType The array's component type
	 * @param fieldAnnotations
	 * @param nameCache
	 * 
	 * @return
	 * 
	 * @throws SerializerException
	 * @throws IOException
	 */
	protected static boolean serializeArrayNode(final Writer outputWriter, final Object object, final Class<?> objectType, final Class<?> componentType, final Annotation[] fieldAnnotations, final Map<String, String> nameCache) throws SerializerException, IOException{

		// One element name, taken from the array's declared component type, is used for every
		// element. Each element still gets its own runtime class, so xsi:type can differ per
		// element.
		final String arrayComponentName = XmlSerializeHelper.getArrayComponentName(componentType, nameCache);
		
		boolean isFirstProcessed = true;

		// Null elements are skipped, so a three-element array holding one null yields two child
		// nodes.
		for (int i = 0; i < java.lang.reflect.Array.getLength(object); i++) {
			final Object listElement = java.lang.reflect.Array.get(object, i);
			if (listElement != null) {
				if (isFirstProcessed) {
					isFirstProcessed = false;
				}
				serializeNode(outputWriter, arrayComponentName, null, listElement, listElement.getClass(), null, nameCache);
			}
		}
		return true;
	}

	/**
	 * Processes an array/list (Iterable type) and serializes each list element.
	 * The name of each XML node (field) is determined by means of the Annotation
	 * {@link XmlElements} and must match with one item in XmlElement.name() out of the 
	 * list XmlElement[]         
	 * 
	 * @param outputWriter
	 * @param list
	 * @param listType
	 * @param xmlElementAnnotations
	 * 
	 * @return
	 * 
	 * @throws SerializerException
	 * @throws IOException
	 */
	protected static boolean serializeXmlArrayNode(final Writer outputWriter, final Object list, final Class<?> listType, final XmlElement[] xmlElementAnnotations, final Map<String, String> nameCache) throws SerializerException, IOException {
		
		// These are per-call lookups keyed by the runtime class name. The annotation search runs
		// once per distinct item class in this list.
		Map<String, String> componentNameIndexer = new HashMap<String, String>();
		Map<String, XmlElement> annotationIndexer = new HashMap<String, XmlElement>();
		
		Iterable<?> iterable = (Iterable<?>)list;
		for (final Object listItem : iterable) {
			if (listItem != null) {
				
				boolean serialized = false;
				String componentName = null;
				final Class<?> listItemType = listItem.getClass();
				final String sListItemTypeName = listItemType.getName();
				
				componentName = componentNameIndexer.get(sListItemTypeName);
				if(componentName == null){
					XmlElement xmlElementAnnotation = annotationIndexer.get(sListItemTypeName);;
					if(xmlElementAnnotation == null){
						for (int i = 0; i < xmlElementAnnotations.length; i++) {
							// The first @XmlElement whose type accepts the item wins, in declared
							// order. A subclass entry must therefore be listed before its
							// superclass entry.
							if(xmlElementAnnotations[i].type().isInstance(listItem)){
								xmlElementAnnotation = xmlElementAnnotations[i];
								annotationIndexer.put(sListItemTypeName, xmlElementAnnotation);
								break;
							}
						}
					}
					if (xmlElementAnnotation != null) {
						componentName = XmlSerializeHelper.getIterableComponentName(listItemType, xmlElementAnnotation, nameCache);
						if(componentName != null){
							componentNameIndexer.put(sListItemTypeName, componentName);
						}
					}
				}
				
				if(componentName != null){
					serialized = serializeNode(outputWriter, componentName, null, listItem, listItem.getClass(), null, nameCache);
				}
				
				// An item whose class matches no @XmlElement, or whose name resolves to null,
				// stops serialization with SerializerNodeMismatchException.
				if (!serialized) {
					throw new SerializerNodeMismatchException(String.format("Content of iterable \"%s\" doesn't match the annotation \"%s\" in \"%s\".", listItemType.toString(), listType.toString(), listType.getName()));
				}
			}
		}
		return true;
	}

	/**
	 * Serializes public fields and public getter methods of an object
	 * 
	 * @param outputWriter
	 *            The writer instance in which the XML is written to
	 * @param object
	 *            The object to serialize
	 * @param objectType
	 *            The object's type to serialize
	 * @param parentAnnotations
	 * 			  Annotations of the field that belongs to this object
	 * @param attributes
	 *            if true only fields marked with an XmlAttribute annotation
	 *            will be serialized, otherwise all other public data will be
	 *            serialized
	 * @param nameCache
	 *            Cache for field/element names
	 * 
	 * @return Returns TRUE in case of no error, otherwise FALSE           
	 * @throws SerializerException
	 * @throws IOException
	 */
	protected static boolean serializeObjectNode(final Writer outputWriter, final Object object, final Class<?> objectType, final Annotation[] parentAnnotations, boolean attributes, final Map<String, String> nameCache)
			throws SerializerException, IOException {

		// Dig into a super-class first, if any
		final Class<?> superClass = objectType.getSuperclass();
		// Superclass members are written first, so inherited attributes and elements come before
		// the class's own.
		if (superClass != null && !superClass.equals(Object.class) && !superClass.equals(objectType)) {
			serializeObjectNode(outputWriter, object, superClass, parentAnnotations, attributes, nameCache);
		}
		
		final String sObjectTypename = objectType.getName();

		// Handle fields
		HashSet<FieldInfo> fieldInfo = sFieldInfos.get(sObjectTypename);
		if (fieldInfo == null) {
			fieldInfo = new LinkedHashSet<FieldInfo>();

			// Only fields declared by this exact class are collected. Inherited fields come
			// through the superclass recursion above.
			final Field[] fields = objectType.getDeclaredFields();
			for (Field field : fields) {
				if (XmlSerializeHelper.isSerializableField(field)) {
					if (!field.isEnumConstant() && !field.isSynthetic()) {
						// do not process static fields
						if ((field.getModifiers() & Modifier.STATIC) == 0) {
							final FieldInfo sfi = new FieldInfo();
							final Annotation[] fieldAnnotations = field.getAnnotations();
							sfi.mFieldName = XmlSerializeHelper.getFieldName(field, fieldAnnotations, nameCache);
							sfi.mField = field;
							sfi.mValueNodeTypeProcessor = new ValueNodeTypeProcessor(fieldAnnotations);
							fieldInfo.add(sfi);
						}
					}
				}
			}
			sFieldInfos.put(sObjectTypename, fieldInfo);
		}

		// Process field values
		Iterator<FieldInfo> iterFieldInfo = fieldInfo.iterator();
		while (iterFieldInfo.hasNext()) {
			final FieldInfo sfi = iterFieldInfo.next();
			final Field field = sfi.mField;
			// Get field annotations
			final Annotation[] fieldAnnotations = field.getAnnotations();

			try {
				final Object fieldValue = field.get(object);
				final Class<?> fieldValueType = field.getType();
				// The node type is decided per value, because a null value can turn an element
				// into a skipped or nil node.
				final int nodeType = sfi.mValueNodeTypeProcessor.getObjectValueNodeType(fieldValue == null);
				
				// In the attribute pass, an @XmlValue member's own attributes are written onto the
				// current element by recursing into its value.
				if (attributes && nodeType == ValueNodeTypeProcessor.NODETYPE_VALUE) {
					serializeObjectNode(outputWriter, fieldValue, fieldValueType, fieldAnnotations, true, nameCache);
					continue;
				}

				// The attribute pass writes only attributes. The element pass writes everything
				// else, including value content, nil nodes and skipped (no-op) nodes.
				if (attributes && nodeType == ValueNodeTypeProcessor.NODETYPE_ATTRIBUTE || !attributes && nodeType != ValueNodeTypeProcessor.NODETYPE_ATTRIBUTE) {
					serializeObjectValueNode(outputWriter, sfi.mFieldName, fieldValue, fieldValueType, fieldAnnotations, nodeType, nameCache);                      
				}

			}
			catch (IllegalAccessException e) {
				final String msg = String.format("Failed to access public field: %s of type %s in %s", field.getName(), field.getClass().getName(), objectType.getName());
				Log.w(LOG_TAG, msg);
				throw new SerializerException(msg, e);
			}
		}

		// Handle getters
		HashSet<MethodInfo> methodInfo = sMethodInfos.get(sObjectTypename);
	    if (methodInfo == null) {
	        methodInfo = new LinkedHashSet<MethodInfo>();
	            // Only methods declared by this class; super-classes are
	            // handled by the recursion above
	            Method[] methods = objectType.getDeclaredMethods();
	            for (Method method : methods) {
	            	if(XmlSerializeHelper.isGetterMethod(method)){
						// A getter that overrides a serialized superclass getter is written once, by
						// the superclass level, which reaches the override by virtual dispatch
						if (XmlSerializeHelper.isSerializableMethod(method) && !overridesSerializable(method, objectType)) {
							final Annotation[] methodAnnotations = method.getAnnotations();
							final MethodInfo smi = new MethodInfo();
							smi.mMethod = method;
							smi.mMethodName = XmlSerializeHelper.getPropertyName(method, methodAnnotations, nameCache);
							smi.mValueNodeTypeProcessor = new ValueNodeTypeProcessor(methodAnnotations);
							methodInfo.add(smi);
						}
	            	}
		       }
	        sMethodInfos.put(sObjectTypename, methodInfo);
	    }

	    // Process getter values
	    Iterator<MethodInfo> iterMethodInfo = methodInfo.iterator();
	    while (iterMethodInfo.hasNext()) {
	            final MethodInfo smi = iterMethodInfo.next();
	            final Method method = smi.mMethod;
	            // Get field annotations
	            final Annotation[] methodAnnotations = method.getAnnotations();

	            try {
	            	final Class<?> methodReturnType = method.getReturnType();
	            	final String methodName = smi.mMethodName;
	                // Getters are called with no arguments. Each getter runs once in the attribute
	                // pass and again in the element pass, so it is invoked at least twice per
	                // object.
	                final Object methodReturnValue = method.invoke(object ,(Object[])null);
	                final int nodeType = smi.mValueNodeTypeProcessor.getObjectValueNodeType(methodReturnValue == null);
	                
					if (attributes && nodeType == ValueNodeTypeProcessor.NODETYPE_VALUE) {
						serializeObjectNode(outputWriter, methodReturnValue, methodReturnType, methodAnnotations, true, nameCache);
						continue;
					}

					if (attributes && nodeType == ValueNodeTypeProcessor.NODETYPE_ATTRIBUTE || !attributes && nodeType != ValueNodeTypeProcessor.NODETYPE_ATTRIBUTE) {
						serializeObjectValueNode(outputWriter, methodName, methodReturnValue, methodReturnType, methodAnnotations, nodeType, nameCache);                      
					}

	            } catch (SecurityException e) {
		               throw new SerializerException(String.format("Failed to access public getter: %s of type %s in %s", 
		                       method.getName(), method.getClass().getName(), objectType.getName()), e);
	            } catch (IllegalArgumentException e) {
	                throw new SerializerException(String.format("Failed to access public getter: %s of type %s in %s", 
	                        method.getName(), method.getClass().getName(), objectType.getName()), e);
	           } catch (IllegalAccessException e) {
	                throw new SerializerException(String.format("Failed to access public getter: %s of type %s in %s", 
	                		method.getName(), method.getClass().getName(), objectType.getName()), e);
	            } catch (InvocationTargetException e) {
	                 throw new SerializerException(String.format("Internal error accessing getter method: %s of type %s in %s: %s", 
	                 		method.getName(), method.getClass().getName(), objectType.getName(), e.getMessage()), e);
	            } catch (SerializerException e) {
					// Rethrown unchanged so the catch-all below does not wrap it a second time.
					throw e;
	           } catch (Exception e) {
					throw new SerializerException(String.format("Internal error: %s ", e.getMessage()), e);
	            }
	    }

		return true;
	}

	/**
	 * Checks whether the given method overrides a serializable getter of a superclass of the
	 * given type
	 */
	static boolean overridesSerializable(final Method method, final Class<?> type) {
		for (Class<?> c = type.getSuperclass(); c != null; c = c.getSuperclass()) {
			try {
				if (XmlSerializeHelper.isSerializableMethod(c.getDeclaredMethod(method.getName(), method.getParameterTypes()))) {
					return true;
				}
			}
			catch (NoSuchMethodException e) {
				// Not declared at this level
			}
		}
		return false;
	}

	/**
	 * Helper class that is used internally to store the reflection Field
	 * reference
	 */
	private static class FieldInfo {
		public Field mField;
		public String mFieldName;
		public ValueNodeTypeProcessor mValueNodeTypeProcessor = null;
	};

	/**
	 * Helper class that is used internally to store the getter method reference
	 */
	private static class MethodInfo {
	        public Method mMethod;
	        public String mMethodName;
	        public ValueNodeTypeProcessor mValueNodeTypeProcessor = null;
	};

	/**
	 * Helper class for checking the XML annotations and deciding on the
	 * XML node type at runtime
	 */
	static class ValueNodeTypeProcessor{
		
		/** 
		 * No serialization required, because node is optional
		 */
		static final int NODETYPE_SKIP = -1;
		/** 
		 * Serialize as a regular XML value node 
		 */
		private static final int NODETYPE_VALUE = 0;
		/** 
		 * Serialize as an XML attribute node node 
		 */
		static final int NODETYPE_ATTRIBUTE = 1;
		/** 
		 * Serialize as a regular XML element node 
		 */
		private static final int NODETYPE_ELEMENT = 2;
		/** 
		 * Serialize as a nil-ed XML node 
		 */
		private static final int NODETYPE_NILLED = 3;

		private XmlElement xmlElementAnnotation = null;
		private XmlAttribute xmlAttributeAnnotation = null;
		private XmlValue xmlValueAnnotation = null;
		private boolean isAttributeRequired;
		private boolean isElementRequired;
		private boolean isElementNillable;

		public ValueNodeTypeProcessor(Annotation[] fieldAnnotations) throws SerializerException{

			int countAnnotations = 0;
			// Get XML value node annotations
			for (int j=0; j<fieldAnnotations.length && countAnnotations < 2; j++) {
				final Annotation a = fieldAnnotations[j];
				if (a instanceof XmlElement) {
					xmlElementAnnotation = (XmlElement) a;
					countAnnotations++;
				}
				else if (a instanceof XmlAttribute) {
					xmlAttributeAnnotation = (XmlAttribute) a;
					countAnnotations++;
				}
				else if (a instanceof XmlValue) {
					xmlValueAnnotation = (XmlValue) a;
					countAnnotations++;
				}              
			}

			if (countAnnotations > 1) {
				throw new SerializerException("The annotations @XmlElement, @XmlAttribute and @XmlValue are mutually exclusive!");
			}

			// A member without the matching annotation counts as neither required nor nillable.
			this.isAttributeRequired = xmlAttributeAnnotation == null ? false : xmlAttributeAnnotation.required();
			this.isElementRequired = xmlElementAnnotation != null ? xmlElementAnnotation.required() : false;
			this.isElementNillable = xmlElementAnnotation != null ? xmlElementAnnotation.nillable() : false;

		}

		/**
		 * Determines the XML value node type for the given object based on the annotations
		 * of the field to which the object belongs
		 * 
		 * @param isNull Determines whether the object is NULL 
		 * 
		 * @return Returns NODETYPE_NILLED, NODETYPE_ATTRIBUTE, NODETYPE_VALUE, NODETYPE_ELEMENT, or NODETYPE_SKIP
		 * 
		 * @throws SerializerException
		 */
		public int getObjectValueNodeType(boolean isNull) throws SerializerException{

			int i = NODETYPE_VALUE;

			// <MemberName>value</MemberName>
			if (xmlValueAnnotation != null) {            
			}

			// <mi:MemberName attribute="value"/>
			else if (xmlAttributeAnnotation != null) {
				// An optional null attribute is left out. A required null attribute is still
				// emitted. For example, a required null String named "id" is written as id=""
				// because the escaping step writes nothing for null.
				i = !isAttributeRequired && isNull ? NODETYPE_SKIP : NODETYPE_ATTRIBUTE;
			}
			else{
				// Null element rules: required and not nillable throws; nillable gives xsi:nil;
				// otherwise the element is omitted. Unannotated members fall into the omitted
				// case.
				if(isNull){
					if (isElementRequired && !isElementNillable) {
						throw new SerializerException("Element must not be NULL as it is neither optional nor nillable.");
					}
					else{
						i = isElementNillable ? NODETYPE_NILLED : NODETYPE_SKIP;
					}
				}
				else{
					// Non-null elements, annotated or not, always become child elements.
					i = NODETYPE_ELEMENT;
				}
			}

			return i;
		}

	}

	/**
	 * Serialization of a plain object value node.
	 * <mi:MemberName>"Value"</mi:MemberName>
	 * <mi:MemberName xsi:type="xsd:int">100</mi:MemberName>
	 * 
	 * @param outputWriter
	 * @param fieldName
	 * @param fieldValue
	 * @param fieldType
	 * @param fieldAnnotations
	 * @param nodeType	Determines whether the given object is to be serialized as an XML value, element or attribute node
	 * @param nameCache
	 * 
	 * @return Returns true if serializing was successful otherwise false
	 * 
	 * @throws SerializerException
	 * @throws IOException
	 */
	protected static boolean serializeObjectValueNode(final Writer outputWriter, final String fieldName,
			final Object fieldValue, final Class<?> fieldType, final Annotation[] fieldAnnotations, final int nodeType, final Map<String, String> nameCache) throws SerializerException, IOException {

		boolean bResult = true;
		switch(nodeType){
		case ValueNodeTypeProcessor.NODETYPE_SKIP:
			break;

		case ValueNodeTypeProcessor.NODETYPE_VALUE:
			// Serialize the object using the name of the field (e.g.
			// <MemberName>value</MemberName>)
			bResult = serializeValueNode(outputWriter, fieldValue, fieldType, fieldAnnotations, nameCache);
			break;

		case ValueNodeTypeProcessor.NODETYPE_ATTRIBUTE:
			// Only simple types can be attributes. A complex value here throws instead of
			// producing malformed markup.
			if (isSimpleType(fieldValue, fieldType)) {
				outputWriter.append(" ").append(fieldName).append("=\"");
				writeSimpleType(outputWriter, fieldValue, fieldType);
				outputWriter.append("\"");
			}
			else {
				throw new SerializerException("Cannot serialize complex type into XML attribute node.");
			}
			break;
			
		case ValueNodeTypeProcessor.NODETYPE_ELEMENT:
			bResult = serializeNode(outputWriter, fieldName, null, fieldValue, fieldType, fieldAnnotations, nameCache);
			break;

		case ValueNodeTypeProcessor.NODETYPE_NILLED:
			// The nil node declares the xsi namespace itself, because its parent may not have
			// declared it. Unlike serializeNode, no newline follows the self-closing tag.
			outputWriter.append("<").append(fieldName);
			outputWriter.append(" xsi:nil=\"true\"");
			outputWriter.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
			outputWriter.append(" />");
			break;

		default:
			// An unknown node type writes nothing and reports failure.
			bResult = false;
			break;
		}
		return bResult;

	}

};
