/*
 * Request envelope whose data element carries user account fields in a MyNeroDataUser.
 */
package com.obtazo.android.nccore.ncmsgs;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name="request", namespace="")
public class MyNeroRequestUser extends MyNeroRequest
{
    @XmlElement(name="data")
    public MyNeroDataUser data;
}
