package com.obtazo.android.nccore.interfaces;

/**
 * Connected devices management interface. Provides access to information about the
 * devices connected to the same accountname.
 */
public interface INCDevicesManager 
{
    
    /**
     * Gets the list of known devices.
     * 
     * @param refresh indicates whether to get data from the local client cache or ask the registrar service.
     * @return list of the spec of all known devices
     */
    NCDeviceSpec[] GetDeviceList(boolean refresh); 
    
    /**
     * Tries to find device spec by device id.
     * 
     * @param remoteDeviceId of the target device 
     * @return The spec of the device with the specified id. If device is not found - returns null.
     */
    NCDeviceSpec GetDevice(String remoteDeviceId);
    
    /**
     * Adds a listener to device change notifications
     * 
     * @param listener to attach
     */
    void AddChangeListener(INCDeviceChangeListener listener);
    
    /**
     * Removes a device changes listener
     * 
     * @param listener to remove
     */
    void RemoveChangeListener(INCDeviceChangeListener listener);
    
    /**
     * Gets the connection state of a particular device
     * 
     * @param remoteDeviceId of the target device
     * @return the connection state
     */
    ConnectionState GetConnectionState(String remoteDeviceId);

    /**
     * Enumeration describing the possible ways of connection to a remote device
     */
    public enum ConnectionState
    {
        /**
         * Online and Unavailable both mean the device can be reached directly. They differ only in
         * whether its registrar registration is still current. Offline differs from Unavailable
         * only in having no usable IP address. Unknown covers any state that fits none of these.
         * Connecting has no description of its own.
         */
        Online,             //device is registered at a registrar and can be reached directly via persistent connection
        Connecting,         
        Unavailable,        //registration expired but device has valid IP addresses and can be reached directly
        Offline,            //registration expired and no available IP addresses
        Unknown,            //the state couldn't be detected for other reasons
    }
}
