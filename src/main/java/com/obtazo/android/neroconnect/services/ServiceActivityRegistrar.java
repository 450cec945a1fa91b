/*
 * Marks activity by key: callers register when work starts and unregister when it ends.
 */
package com.obtazo.android.neroconnect.services;

public interface ServiceActivityRegistrar {
	public void registerActivity(String key);	
	public void unregisterActivity(String key);
}
