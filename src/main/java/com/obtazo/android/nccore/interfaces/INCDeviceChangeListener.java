package com.obtazo.android.nccore.interfaces;

/**
 * NC device change events listener interface. The methods are invoked by the device manager,
 * when a device entry has changed.
 */
public interface INCDeviceChangeListener 
{
    /**
     * invoked when a new device has been added to the list
     * 
     * @param device spec of the new device
     */
    void OnDeviceAdded(NCDeviceSpec device);
    
    /**
     * invoked when information for an existing device has been updated
     * 
     * @param device spec of the device
     */
    void OnDeviceChanged(NCDeviceSpec device);
    
    /**
     * invoked when a device has been removed from the list
     * 
     * @param DeviceId device id 
     */
    void OnDeviceRemoved(String DeviceId);
    
    /**
     * invoked when a device network reachability has changed
     * 
     * @param DeviceId device id
     * @param connectionState new state
     */
    void OnConnectionStateChanged(String DeviceId, INCDevicesManager.ConnectionState connectionState);
}
