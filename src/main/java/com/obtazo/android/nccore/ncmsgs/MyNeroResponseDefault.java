/*
 * Response envelope that adds an optional data element with a MyNeroData account payload to the
 * status and errors.
 */
package com.obtazo.android.nccore.ncmsgs;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name="response", namespace="")
public class MyNeroResponseDefault extends MyNeroResponse
{
    @XmlElement(name="data", required=false)
    public MyNeroData data;
}
