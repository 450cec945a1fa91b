/*
 * Describes one route to a device as a uri and a hop count, with value equality over both fields.
 */
package com.obtazo.android.nccore.ncmsgs;

import com.obtazo.android.nccore.NCUtils;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name="route", namespace="")
public class MyNeroRoute
{
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof MyNeroRoute)
        {
            MyNeroRoute r = (MyNeroRoute)obj;
            return NCUtils.areObjectsEqual(this.uri, r.uri) && NCUtils.areObjectsEqual(this.hopCount, r.hopCount);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        int h = (this.uri == null) ? 0 : this.uri.hashCode();
        // Combines the two as 31 times the uri hash plus the hop hash. For example, a null uri
        // with hopCount 2 gives 31*0+2 = 2, which matches equals because both use the same fields.
        return 31 * h + ((this.hopCount == null) ? 0 : this.hopCount.hashCode());
    }

    @XmlElement(name="uri")
    public String uri;
    
    @XmlElement(name="hopcount")
    public Integer hopCount;
}
