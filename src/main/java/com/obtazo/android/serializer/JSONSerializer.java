package com.obtazo.android.serializer;

import biz.source_code.base64Coder.Base64Coder;

import com.obtazo.android.serializer.FastXmlSerializer.ValueNodeTypeProcessor;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.exception.SerializerException;

import org.json.JSONObject;

import java.io.IOException;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializer for generating JSON messages based on Java classes and their XML annotations.
 * 
 * It walks the objects like {@link FastXmlSerializer}: elements and attributes both become
 * members named as in XML, arrays and @XmlElements Iterables become JSON arrays, byte[] a
 * Base64 string. The result is <code>{"rootElementName": value}</code>.
 */
public class JSONSerializer {

	/**
	 * Serializes the given object into JSON.
	 * 
	 * @param outputWriter
	 *            The Writer instance in which the generated JSON is written to
	 * @param rootElementName
	 *            The name of the root member
	 * @param object
	 *            The object instance to serialize
	 * @param objectType
	 *            The object's type represented by a Class object
	 * @param fieldAnnotations
	 *            The field annotations to be taken into account
	 * 
	 * @return Returns TRUE in case of no error
	 * 
	 * @throws SerializerException
	 *             Throws a SerializerException in case of error
	 */
	public static boolean serialize(final Writer outputWriter, final String rootElementName, final Object object,
			final Class<?> objectType, final Annotation[] fieldAnnotations) throws SerializerException {
		try {
			outputWriter.append("{").append(JSONObject.quote(rootElementName)).append(":");
			serializeValue(outputWriter, object, objectType, fieldAnnotations, new HashMap<String, String>());
			outputWriter.append("}");
			return true;
		}
		catch (IOException e) {
			throw new SerializerException(e.getMessage(), e);
		}
	}

	/**
	 * Writes a value: null, a simple value, an array, an Iterable or an object
	 */
	protected static void serializeValue(final Writer outputWriter, final Object object, final Class<?> objectType,
			final Annotation[] fieldAnnotations, final Map<String, String> nameCache) throws SerializerException, IOException {

		if (object == null) {
			outputWriter.append("null");
		}
		else if (FastXmlSerializer.isSimpleType(object, objectType)) {
			if (object instanceof byte[]) {
				outputWriter.append(JSONObject.quote(new String(Base64Coder.encode((byte[]) object))));
			}
			else if (object instanceof char[]) {
				outputWriter.append(JSONObject.quote(new String((char[]) object)));
			}
			else if (object instanceof Number || object instanceof Boolean) {
				outputWriter.append(object.toString());
			}
			else {
				outputWriter.append(JSONObject.quote(object.toString()));
			}
		}
		else if (objectType.isArray() || object instanceof Iterable) {
			if (!objectType.isArray() && getXmlElements(fieldAnnotations) == null) {
				throw new SerializerException(String.format("Iteratable object %s required @XmlElements annotation", objectType.getName()));
			}
			// Null elements are skipped, as in XML
			boolean isFirst = true;
			outputWriter.append("[");
			for (Object item : objectType.isArray() ? arrayItems(object) : (Iterable<?>) object) {
				if (item != null) {
					if (!isFirst) {
						outputWriter.append(",");
					}
					isFirst = false;
					serializeValue(outputWriter, item, item.getClass(), null, nameCache);
				}
			}
			outputWriter.append("]");
		}
		else {
			outputWriter.append("{");
			serializeObjectMembers(outputWriter, object, objectType, true, nameCache);
			outputWriter.append("}");
		}
	}

	private static XmlElements getXmlElements(final Annotation[] annotations) {
		if (annotations != null) {
			for (Annotation a : annotations) {
				if (a instanceof XmlElements) {
					return (XmlElements) a;
				}
			}
		}
		return null;
	}

	/**
	 * Writes the public fields and the annotated public getters of an object, super-class
	 * members first.
	 * 
	 * @return Returns TRUE if still no member has been written
	 */
	protected static boolean serializeObjectMembers(final Writer outputWriter, final Object object, final Class<?> objectType,
			boolean isFirst, final Map<String, String> nameCache) throws SerializerException, IOException {

		final Class<?> superClass = objectType.getSuperclass();
		if (superClass != null && !superClass.equals(Object.class) && !superClass.equals(objectType)) {
			isFirst = serializeObjectMembers(outputWriter, object, superClass, isFirst, nameCache);
		}

		try {
			for (Field field : objectType.getDeclaredFields()) {
				if (XmlSerializeHelper.isSerializableField(field) && !field.isEnumConstant() && !field.isSynthetic()
						&& (field.getModifiers() & Modifier.STATIC) == 0) {
					final Annotation[] fieldAnnotations = field.getAnnotations();
					isFirst = serializeMember(outputWriter, XmlSerializeHelper.getFieldName(field, fieldAnnotations, nameCache),
							field.get(object), field.getType(), fieldAnnotations, isFirst, nameCache);
				}
			}
			for (Method method : objectType.getDeclaredMethods()) {
				if (XmlSerializeHelper.isGetterMethod(method) && XmlSerializeHelper.isSerializableMethod(method)
						&& !FastXmlSerializer.overridesSerializable(method, objectType)) {
					final Annotation[] methodAnnotations = method.getAnnotations();
					isFirst = serializeMember(outputWriter, XmlSerializeHelper.getPropertyName(method, methodAnnotations, nameCache),
							method.invoke(object, (Object[]) null), method.getReturnType(), methodAnnotations, isFirst, nameCache);
				}
			}
		}
		catch (IllegalAccessException e) {
			throw new SerializerException(String.format("Failed to access public member in %s", objectType.getName()), e);
		}
		catch (InvocationTargetException e) {
			throw new SerializerException(String.format("Internal error accessing getter in %s: %s", objectType.getName(), e.getMessage()), e);
		}
		return isFirst;
	}

	/**
	 * Writes one member "name":value, applying the same required/nillable/attribute rules as the
	 * XML serializer: optional NULL members are left out, nillable ones are written as null.
	 * 
	 * @return Returns TRUE if still no member has been written
	 */
	private static boolean serializeMember(final Writer outputWriter, final String name, final Object value, final Class<?> type,
			final Annotation[] annotations, final boolean isFirst, final Map<String, String> nameCache) throws SerializerException, IOException {

		final int nodeType = new ValueNodeTypeProcessor(annotations).getObjectValueNodeType(value == null);
		if (nodeType == ValueNodeTypeProcessor.NODETYPE_SKIP) {
			return isFirst;
		}
		if (nodeType == ValueNodeTypeProcessor.NODETYPE_ATTRIBUTE && !FastXmlSerializer.isSimpleType(value, type)) {
			throw new SerializerException("Cannot serialize complex type into XML attribute node.");
		}
		if (!isFirst) {
			outputWriter.append(",");
		}
		outputWriter.append(JSONObject.quote(name)).append(":");
		serializeValue(outputWriter, value, type, annotations, nameCache);
		return false;
	}

	/** The items of an array of any component type, primitives boxed. */
	private static List<Object> arrayItems(Object array) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < Array.getLength(array); i++) {
			items.add(Array.get(array, i));
		}
		return items;
	}
}
