/*
 * Mutable description of a remote device: identity fields plus route and service arrays. toString
 * joins every field into one string, Clone makes a copy with fresh arrays, and GetServiceSpec
 * returns the first service of a given type. equals and hashCode look only at identity fields and
 * ignore Routes and Services, so two specs with different routes or services still compare equal.
 */
package com.obtazo.android.nccore.interfaces;

import android.text.TextUtils;

/**
 * Specification of the device
 */
public class NCDeviceSpec 
{

    /** Device ID */
    public String ID;
    
    /** Human readable device name*/
    public String Name;
    
    /** The device type @see DeviceType */
    public DeviceType Type;
    
    /** node type. */
    public String NodeType;
    
    /** Descriptions to connect to this device.*/
    public NCDeviceRoute[] Routes;
    
    /** Specifications of services exposed by the device*/
    public NCServiceSpec[] Services;
    
    /** Indicator, if this device is primary to the user.*/
    public boolean IsPrimary;
    
    /** enumeration of the possible  device types **/
    public enum DeviceType
    {
        Unknown,
        PC,
        Mac,
        AndroidPhone,
        CloudService
    }
    
    @Override
    public String toString()
    {
        String result = new String();
        result += "ID: "+ID;
        // Type must be non-null here, because toString is called on it directly. Routes and
        // Services are checked for null, but Type is not.
        result += "DeviceType: "+Type.toString();
        result += "Name: "+Name;
        result += "NodeType: "+NodeType;
        if (Routes!=null&&Routes.length>0)
        {
            result += "Routes: ";
            for (NCDeviceRoute route : Routes)
            {
                result += "\t"+route.Uri+" hopcount = "+route.HopCount;
            }
        }
        if (Services!=null)
        {
            result += "Services:";
            for (NCServiceSpec service: Services)
            {
                result += service.toString();
            }
        }
        
        return result;
    }
    
    /**
     * Create a copy of current device spec; the route and service arrays are copied shallowly.
     * @return device spec
     */
    public NCDeviceSpec Clone()
    {
        NCDeviceSpec devspec = new NCDeviceSpec();
        devspec.ID = this.ID;
        devspec.Name = this.Name;
        devspec.NodeType = this.NodeType;
        if (this.Routes!=null)
        {
            // Array clone gives the copy its own array that holds the same NCDeviceRoute and
            // NCServiceSpec objects. Replacing an element in one array leaves the other alone, but
            // changing a shared element shows in both.
            devspec.Routes = this.Routes.clone();
        }
        if (this.Services!=null)
        {
            devspec.Services = this.Services.clone();
        }
        devspec.Type = this.Type;
        devspec.IsPrimary = this.IsPrimary;
        
        return devspec;
    }
    
    public NCServiceSpec GetServiceSpec(NCServiceSpec.ServiceType serviceType)
    {
        // Services must be non-null here. The first entry with a matching Type wins, and null is
        // returned when no entry matches.
        for (NCServiceSpec service : Services)
        {
            if (service.Type==serviceType)
            {
                return service;
            }
        }
        return null;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        NCDeviceSpec dev1 = this;
        // An argument that is not an NCDeviceSpec becomes null, so the null check below returns
        // false for it.
        NCDeviceSpec dev2 = (obj instanceof NCDeviceSpec) ? (NCDeviceSpec)obj : null;
        
        if (dev1==dev2)
        {
            return true;
        }
        
        if (dev1==null || dev2==null)
        {
            return false;
        }
        
        if ((dev1!=null && dev2==null)||
            (dev1==null && dev2!=null))
        {
            return false;
        }
        
        // The two IsPrimary clauses together reject any mismatch in that flag. TextUtils.equals
        // counts two null strings as equal.
        if (!TextUtils.equals(dev1.ID, dev2.ID) ||
            !TextUtils.equals(dev1.Name, dev2.Name) ||
            !TextUtils.equals(dev1.NodeType, dev2.NodeType) ||
            (dev1.IsPrimary && !dev2.IsPrimary) ||
            ((!dev1.IsPrimary) && dev2.IsPrimary) ||
            dev1.Type != dev2.Type)
        {
            return false;
        }
        
        return true;
    }

    @Override
    public int hashCode()
    {
        // Hashing only ID agrees with equals, because specs that compare equal always have equal
        // IDs.
        return (ID == null) ? 0 : ID.hashCode();
    }
}
