package com.obtazo.android.neroconnect.usbaccessory;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ReflectingClass {

	// remember the class instance to reduce costly reflection operations.
	private static final Object NullObject = new Object();
	/**
	 * Caches every lookup by name, and a failed lookup is cached as NullObject. A class that
	 * cannot be found is therefore searched for only once, and a stored value is never null.
	 */
	private static Map<String, Object> ClassInstanceMap = new ConcurrentHashMap<String, Object>();

	private Map<String, Method> sMethods = new HashMap<String, Method>();
	private String ClassName = null;

	public ReflectingClass(String className) {
		ClassName = className;
	}

	/**
	 * Helper method to return the class object of the specified class which
	 * might be a private class to your application.
	 * 
	 * This method will return null if it fails
	 * 
	 * @param classname
	 *            fully-qualified class name
	 * @return the class, or null if it cannot be found
	 */
	protected static Class getClassInstance(String classname) {
		Class returnValue = null;
		// try to find it in instance map
		Object classObject = ClassInstanceMap.get(classname);
		if (classObject == null) {
			// The map is checked again under the lock so that only one thread runs Class.forName
			// for a given name.
			synchronized (ClassInstanceMap) {
				classObject = ClassInstanceMap.get(classname);
				if (classObject == null) {
					// not found. do reflection
					try {
						classObject = Class.forName(classname);
					} catch (Exception e) {
						// put a null object
						classObject = NullObject;
					}
					ClassInstanceMap.put(classname, classObject);
				}
			}
		}

		if (classObject != null) {
			if (classObject == NullObject)
				returnValue = null;
			else
				returnValue = (Class) classObject;
		}

		return returnValue;
	}

	/**
	 * The cache key is the method name alone, so a later call with other parameter types gets the
	 * method cached first. Returns null if the class or method cannot be found.
	 */
	protected Method getMethod(String methodName, Class... parameterTypes) {
		synchronized (this) {
			Method returnValue = sMethods.get(methodName);
			if (returnValue == null) {
				try {
					Class usaClass = getClassInstance(ClassName);
					returnValue = usaClass.getMethod(methodName,
							parameterTypes);
					if (returnValue != null) {
						sMethods.put(methodName, returnValue);
					}
				} catch (Exception e) {
				}
			}
			return returnValue;
		}
	}

}
