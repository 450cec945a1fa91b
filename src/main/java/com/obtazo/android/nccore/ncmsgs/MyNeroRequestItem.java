/*
 * Request envelope whose data element carries the item query options and items of a
 * MyNeroDataItem.
 */
package com.obtazo.android.nccore.ncmsgs;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name="request", namespace="")
public class MyNeroRequestItem extends MyNeroRequest
{
    @XmlElement(name="data")
    public MyNeroDataItem data;
}
