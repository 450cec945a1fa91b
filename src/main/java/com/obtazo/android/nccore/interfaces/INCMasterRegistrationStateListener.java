package com.obtazo.android.nccore.interfaces;

/**
 * Listener for registrar state notifications.
 */
public interface INCMasterRegistrationStateListener 
{

    /**
     * invoked when the state of the registrar connection has changed
     * 
     * @param registrarHost is the registrar host
     * @param isregistered is boolean indicating whether the registration is successful
     */
    void NCRegistrationStateChanged(String registrarHost, boolean isregistered);

    /**
     * invoked when an error registering at the remote host has occurred
     * 
     * @param registrarHost is object containing the IP and Port of the host
     * @param code is the error code
     * @param message is text description of the error
     */
    void NCRegistrationFailed(NCCoreStartupParams.RegistrarHost registrarHost, String code, String message);
}
