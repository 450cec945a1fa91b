/*
 * Base response envelope with a required status string and an optional errors list; subclasses add
 * their own data element.
 */
package com.obtazo.android.nccore.ncmsgs;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.util.Collection;

@XmlRootElement(name="response", namespace="")
public class MyNeroResponse
{
    @XmlElement(name="status", required=true)
    public String status;

    /**
     * Each error element inside errors becomes one MyNeroError; the collection stays null when
     * none were set.
     */
    @XmlElement(name="errors")
    @XmlElements(
        {
            @XmlElement(name="error", type=MyNeroError.class)
        }
    )
    public Collection<MyNeroError> errors = null;
}
