/*
 * Response envelope whose data element holds a list of item entries instead of a single payload
 * object. Each entry is read into a MyNeroItem, and the collection stays null until set.
 */
package com.obtazo.android.nccore.ncmsgs;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.util.Collection;

@XmlRootElement(name="response", namespace="")
public class MyNeroResponseItem extends MyNeroResponse
{
    @XmlElement(name="data")
    @XmlElements(
        {
            @XmlElement(name="item", type=MyNeroItem.class)
        }
    )
    public Collection<MyNeroItem> items = null;
}
