/*
 * Describes one device in the account: its id, type, node type, status and name, plus the services
 * it offers and the routes that reach it. Equality compares the id, types, status and both lists
 * through NCUtils and leaves the display name out. The hash uses only the id, so specs that
 * compare equal always hash alike. The DEVICETYPE constants list known deviceType values.
 */
package com.obtazo.android.nccore.ncmsgs;

import com.obtazo.android.nccore.NCUtils;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.util.List;

@XmlRootElement(name="item", namespace="")
public class MyNeroDeviceSpec
{
    public static final String DEVICETYPE_UNKNOWN = "unknown";
    public static final String DEVICETYPE_CLOUDSERVICE = "cloudservice";
    public static final String DEVICETYPE_PC = "pc";
    public static final String DEVICETYPE_MAC = "mac";
    public static final String DEVICETYPE_ANDROIDPHONE = "androidphone";

    /**
     * Returns false for null or any other class, because instanceof fails for both.
     */
    @Override
    public boolean equals(Object dev)
    {
        if (dev instanceof MyNeroDeviceSpec)
        {
            MyNeroDeviceSpec adev = (MyNeroDeviceSpec)dev;

            return NCUtils.areObjectsEqual(this.id, adev.id)
                &&
                NCUtils.areObjectsEqual(this.deviceType, adev.deviceType)
                &&
                NCUtils.areObjectsEqual(this.nodeType, adev.nodeType)
                &&
                NCUtils.areObjectsEqual(this.status, adev.status)
                &&
                NCUtils.areCollectionEquals(this.services, adev.services)
                &&
                NCUtils.areCollectionEquals(this.routes, adev.routes)
                    ;
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Hashing only the id keeps hashCode consistent with equals; specs that differ only in
        // status or lists share a bucket.
        return (this.id == null) ? 0 : this.id.hashCode();
    }
    
    @XmlElement(name="deviceid", required=true)
    public String id;
    
    @XmlElement(name="devicetype")
    public String deviceType;

    @XmlElement(name="nodetype")
    public String nodeType;
    
    @XmlElement(name="status")
    public String status;
    
    @XmlElement(name="devicename")
    public String name;

    @XmlElement(name="servicelist")
    @XmlElements(
        {
            @XmlElement(name="item", type=MyNeroServiceSpec.class)
        }
    )
    public List<MyNeroServiceSpec> services;
    
    @XmlElement(name="routelist")
    @XmlElements(
        {
            @XmlElement(name="item", type=MyNeroRoute.class)
        }
    )
    public List<MyNeroRoute> routes;
}
