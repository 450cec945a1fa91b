package com.obtazo.android.serializer;

import android.text.TextUtils;

import com.obtazo.android.serializer.annotation.XmlAttribute;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;
import com.obtazo.android.serializer.annotation.XmlValue;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

public class XmlSerializeHelper {

	/**
	 * Retorna el nombre de una clase
	 * 
	 * <pre>
	 * Si contiene el annotation @XmlRootElement y este tiene definida un nombre, este será retornado. 
	 * Sino, el nombre sin el paquete sera retornado. Por ejemplo el nombre de la clase 'a.b.c.MyClass' será devuelto como 'MyClass'
	 * Se cambiara el caracter '$' por '.'. Ej: MyClass$1 -&gt; MyClass.1
	 * </pre>
	 * 
	 * @param objectType
	 *            Tipo para el que se obtendrá el nombre
	 * @return El nombre del tipo proporcionado
	 */
	public static String getClassName(Class<?> objectType) {
		// Arrays recurse on the component type, so a String[][] becomes "ArrayOfArrayOfString".
		if (objectType.isArray()) {
			return "ArrayOf" + getClassName(objectType.getComponentType());
		}

		String typeName = objectType.getName();
		// Core language types skip the annotation lookup and only lose the 10-character
		// "java.lang." prefix, so java.lang.Integer becomes "Integer".
		if (typeName.startsWith("java.lang.")) {
			return typeName.substring(10).replace('$', '.');
		}

		XmlRootElement rootEl = objectType.getAnnotation(XmlRootElement.class);
		if (rootEl == null || TextUtils.isEmpty(rootEl.name())) {
			int pkgEndPos = typeName.lastIndexOf('.');
			// A class in the default package has no dot, so its full name is kept.
			if (pkgEndPos > 0) {
				typeName = typeName.substring(pkgEndPos + 1);
			}
			return typeName.replace('$', '.');
		} else {
			return rootEl.name();
		}
	}

	/**
	 * Obtiene el nombre del elemento raiz de una clase
	 * 
	 * @param objectType
	 *            Tipo del que se obtendrá el nombre
	 * @param annotations
	 *            Los annotations del metodo
	 * @return El nombre del elemento raiz de la clase correspondiente a objectType. Null si no se encuentra @XmlRootElement
	 */
	public static String getXmlRootElementName(Class<?> objectType, Annotation[] annotations) {
		// The method's annotations win over the type's own @XmlRootElement. The class name is used
		// only when an annotation was found with an empty name. If neither has the annotation, the
		// result is null.
		String rootName = null;
		boolean hasAnnotation = false;

		if (annotations != null) {
			for (Annotation ann : annotations) {
				if (ann instanceof XmlRootElement) {
					rootName = ((XmlRootElement) ann).name();
					hasAnnotation = true;
					break;
				}
			}
		}

		if (TextUtils.isEmpty(rootName)) {
			XmlRootElement rootEl = objectType.getAnnotation(XmlRootElement.class);
			if (rootEl != null) {
				rootName = rootEl.name();
				hasAnnotation = true;
			}
		}

		if (hasAnnotation && TextUtils.isEmpty(rootName)) {
			rootName = getClassName(objectType);
		}

		return rootName;
	}

	/**
	 * Retorna el nombre definido en un Annotation. Se hace una cache para evitar procesar varias veces un mismo objeto
	 * 
	 * @param annotations
	 *            Annotations a analizar
	 * @param associatedObjID
	 *            Identificador del objeto que tiene los annotations
	 * @param nameCache
	 *            Cache de nombres. Los anotations serán analizados la primera vez para obtener el nombre correspondiente. Luego se utilizará el mismo valor
	 * @return El nombre definido en el Annotation, si tiene.
	 */
	private static String getAnnotatedName(Annotation[] annotations, String associatedObjID, Map<String, String> nameCache) {
		// A null name is cached too, and containsKey tells a cached "no name" apart from an absent
		// entry, so each ID is scanned only once. The first XmlElement, XmlAttribute or
		// XmlRootElement found decides the name. On the first lookup of an ID, annotations must be
		// non-null.
		String name = nameCache.get(associatedObjID);
		if (name == null) {
			if (!nameCache.containsKey(associatedObjID)) {
				int len = annotations.length;
				for (int i = 0; i < len; i++) {
					Annotation ann = annotations[i];
					if (ann instanceof XmlElement) {
						name = ((XmlElement) ann).name();
						break;
					} else if (ann instanceof XmlAttribute) {
						name = ((XmlAttribute) ann).name();
						break;
					} else if (ann instanceof XmlRootElement) {
						name = ((XmlRootElement) ann).name();
						break;
					}
				}
				nameCache.put(associatedObjID, name);
			}
		}
		return name;
	}

	public static String getFieldName(Field field, Annotation[] fieldAnnotations, Map<String, String> fieldsCache) {
		String fieldName = null;
		try {
			// Field.toString() includes the modifiers, type and declaring class, so same-named
			// fields of different classes get separate cache entries.
			fieldName = getAnnotatedName(fieldAnnotations, field.toString(), fieldsCache);
			if (fieldName == null || fieldName.length() == 0) {
				fieldName = field.getName();
			}
		} catch (Exception e) {
			e.printStackTrace();
			fieldName = null;
		}
		return fieldName;
	}

	public static String getPropertyName(Method method, Annotation[] methodAnnotations, Map<String, String> methodsCache) {
		String methodName = null;
		methodName = getAnnotatedName(methodAnnotations, method.toString(), methodsCache);
		if (methodName == null || methodName.length() == 0) {
			methodName = method.getName();
		}
		return methodName;
	}

	public static String getArrayComponentName(Class<?> componentType, Map<String, String> fieldsCache) {
		// This is keyed by the component's class name and can share one map with field entries.
		String name = getAnnotatedName(componentType.getAnnotations(), componentType.getName(), fieldsCache);
		if (name == null || name.length() == 0) {
			name = getClassName(componentType);
		}
		return name;
	}

	/**
	 * The name comes from the list annotation first, then the component type's annotation, then
	 * "item". An empty name counts as absent.
	 */
	public static String getIterableComponentName(Class<?> componentType, XmlElement listComponentAnnotation, Map<String, String> fieldsCache) {
		String name = null;
		if (listComponentAnnotation != null) {
			name = listComponentAnnotation.name();
			if (name.length() == 0) {
				name = null;
			}
		}
		if (name == null) {
			if (componentType != null) {
				name = getAnnotatedName(componentType.getAnnotations(), componentType.getName(), fieldsCache);
				if (name == null || name.length() == 0) {
					name = "item";
				}
			} else {
				name = "item";
			}
		}
		return name;
	}

	/**
	 * Any public field qualifies, with or without annotations, unlike methods.
	 */
	public static boolean isSerializableField(Field field) {
		int modifiers = field.getModifiers();
		return Modifier.isPublic(modifiers);
	}

	public static boolean isSerializableMethod(Method method) {
		boolean isSerializable = false;
		// Methods need one of these three annotations and must also be public.
		if (method.isAnnotationPresent(XmlElement.class) || method.isAnnotationPresent(XmlAttribute.class) || method.isAnnotationPresent(XmlValue.class)) {
			int modifiers = method.getModifiers();
			isSerializable = Modifier.isPublic(modifiers);
		}
		return isSerializable;
	}

	/**
	 * Only the signature is checked, never the name: a getter is non-void with no parameters.
	 */
	public static boolean isGetterMethod(Method method) {
		return (!method.getReturnType().equals(void.class) && method.getParameterTypes().length == 0);
	}

	/**
	 * A setter is any void method with exactly one parameter.
	 */
	public static boolean isSetterMethod(Method method) {
		return (method.getReturnType().equals(void.class) && method.getParameterTypes().length == 1);
	}

}
