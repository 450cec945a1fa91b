/*
 * Callbacks that ServiceManager invokes when it adds or removes a service.
 */
package com.obtazo.android.neroconnect.services;

public interface RegisteredService {
	public void onRegister();

	public void onUnregister();
}
