package com.obtazo.android.nccore.interfaces;

import com.obtazo.android.nccore.interfaces.dav.IDAVFileService;

/**
 * NC core main interface
 */
public interface INCCore 
{

    /**
     * start NC core
     */
    void Start();

    /**
     * shut down NC core
     */
    void Stop();
    
    /**
     * Gets the devices manager instance
     * 
     * @return the instance of the devices manager
     */
    INCDevicesManager GetDevicesManager();

    /**
     * Gets the event subscriber service instance
     * 
     * @return the instance of event subscriber service
     */
    INCSubscriber GetSubscriber();
    
    /**
     * Opens a DAV client
     * 
     * @param RemoteDeviceID of the remote server
     * @return the DAV client interface reference
     */
    IDAVFileService OpenDAVClient(String RemoteDeviceID);

    /**
     * Closes an opened DAV client
     * 
     * @param DavClient reference of the DAV client instance
     */
    void CloseDAVClient(IDAVFileService DavClient);
    
    /**
     * Adds a listener to registrar state change notifications
     * 
     * @param listener listener instance
     */
    void AddMasterRegistrationStateListener(INCMasterRegistrationStateListener listener);
    
    /**
     * Removes a listener from registrar state change notifications
     * 
     * @param listener listener instance
     */
    void RemoveMasterRegistrationStateListener(INCMasterRegistrationStateListener listener);

}
