/*
 * Request envelope whose required data element carries a MyNeroData account payload under the
 * request root.
 */
package com.obtazo.android.nccore.ncmsgs;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name="request", namespace="")
public class MyNeroRequestDefault extends MyNeroRequest
{
    @XmlElement(name="data", required=true)
    public MyNeroData data;
}
