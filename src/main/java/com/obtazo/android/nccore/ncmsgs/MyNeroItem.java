/*
 * A label and value pair read from or written to an item element in item lists.
 */
package com.obtazo.android.nccore.ncmsgs;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name="item", namespace="")
public class MyNeroItem
{
    @XmlElement(name="label")
    public String label;
    
    @XmlElement(name="value")
    public String value;
}
