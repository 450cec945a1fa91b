/*
 * Registry of services keyed by the name ServiceRPCHelper derives from each service's class.
 * Registering stores the service and then calls onRegister. Unregistering calls onUnregister and
 * then removes it. shutdown unregisters every service before clearing the map.
 */
package com.obtazo.android.neroconnect.services;

import android.content.Context;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

public class ServiceManager {
	public static final String XML_DEFAULT_NAMESPACE = "urn:android.obtazo.com:xsd";
	public static final String XML_DEFAULT_NAMESPACE_SCHEMA = "urn:android.obtazo.com:xsd";
	
	static String LOG_TAG = ServiceManager.class.getSimpleName();
	static Logger log = Logger.getLogger(LOG_TAG);
	protected HashMap<String, RegisteredService> mServices = new HashMap<String, RegisteredService>();

	public ServiceManager(Context context) {
		
	}

	public void registerService(RegisteredService handler) {
		if (handler == null) {
			log.warning("Trying to register service with null value.");
			return;
		}
		String serviceName = getServiceName(handler);
		// A second service with the same name overwrites the first in the map, and the first never
		// receives onUnregister.
		mServices.put(serviceName, handler);
		handler.onRegister();
	}

	public void unregisterService(RegisteredService handler) {
		String handlerName = getServiceName(handler);
		// The lookup goes by name, so the instance notified is whichever one is stored under that
		// name; the name must already be registered, because h is null otherwise.
		RegisteredService h = mServices.get(handlerName);
		h.onUnregister();
		mServices.remove(handlerName);
	}

	public static String getServiceName(RegisteredService handler) {
		return ServiceRPCHelper.getRPCServiceName(handler.getClass());
	}

	public Object[] getServices() {
		return mServices.values().toArray();
	}

	/**
	 * Linear search for an exact class match, so subclasses do not match; returns null when
	 * nothing matches.
	 */
	public Object getService(Class<?> serviceClass) {
		Object result = null;
		for (String key : mServices.keySet()) {
			result = mServices.get(key);
			if (serviceClass.equals(result.getClass())) {
				break;
			}
			result = null;
		}
		return result;
	}

	public void shutdown() {
    Log.v(LOG_TAG, "Shutdown ServiceManager.");
    
    // Takes a fresh iterator for each entry because unregisterService removes from the map, which
    // would invalidate an iterator held across removals.
    while (mServices.isEmpty() == false) {
      Collection<RegisteredService> handlerCollection = mServices.values();
      Iterator<RegisteredService> handlerIterator = handlerCollection.iterator();
      RegisteredService handler = handlerIterator.next();      
      unregisterService(handler);
    }
		
		mServices.clear();
	}
	
	public RegisteredService findServiceByName(String name) {
		return this.mServices.get(name);
	}
}
