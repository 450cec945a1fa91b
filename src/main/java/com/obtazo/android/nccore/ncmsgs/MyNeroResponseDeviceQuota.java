/*
 * Response envelope that adds an optional data element with MyNeroDataDeviceQuota quota figures to
 * the status and errors.
 */
package com.obtazo.android.nccore.ncmsgs;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name="response", namespace="")
public class MyNeroResponseDeviceQuota extends MyNeroResponse
{
    @XmlElement(name="data", required=false)
    public MyNeroDataDeviceQuota data;
}
