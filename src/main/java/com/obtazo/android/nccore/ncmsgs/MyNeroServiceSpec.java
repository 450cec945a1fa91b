/*
 * Describes one service a device offers: its type, protocol and uri, with value equality over all
 * three fields and a matching hash. The SERVICETYPE constants list known serviceType values.
 */
package com.obtazo.android.nccore.ncmsgs;

import com.obtazo.android.nccore.NCUtils;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name="service", namespace="")
public class MyNeroServiceSpec
{
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof MyNeroServiceSpec)
        {
            MyNeroServiceSpec spec = (MyNeroServiceSpec)obj;

            return NCUtils.areObjectsEqual(this.url, spec.url)
                &&
                NCUtils.areObjectsEqual(this.protocol, spec.protocol)
                &&
                NCUtils.areObjectsEqual(this.serviceType, spec.serviceType)
                    ;
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Each null field adds 0, and each step multiplies by 31 before adding the next field. The
        // order url, protocol, serviceType therefore changes the result and matches the fields
        // compared in equals.
        int result = (url == null) ? 0 : url.hashCode();
        result = 31 * result + ((protocol == null) ? 0 : protocol.hashCode());
        result = 31 * result + ((serviceType == null) ? 0 : serviceType.hashCode());
        return result;
    }

    public static final String SERVICETYPE_DAV = "dav.svc";
    public static final String SERVICETYPE_STREAMING = "streaming.svc";
    public static final String SERVICETYPE_INFO = "info.svc";
    public static final String SERVICETYPE_NOTIFICATION = "notification.svc";
    public static final String SERVICETYPE_REGISTRAR = "registrar.svc";
    
    @XmlElement(name="type")
    public String serviceType;
    
    @XmlElement(name="protocol")
    public String protocol;
    
    /**
     * The field is named url while its element is named uri.
     */
    @XmlElement(name="uri")
    public String url;
}
