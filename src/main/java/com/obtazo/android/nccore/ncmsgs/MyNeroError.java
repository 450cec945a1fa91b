/*
 * Holds one error entry from a response: a code, the field it refers to and a message.
 */
package com.obtazo.android.nccore.ncmsgs;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name="error", namespace="")
public class MyNeroError
{
    @Override
    public String toString()
    {
        // Null parts print as null through string concatenation.
        return code + ": " + message;
    }
    
    @XmlElement(name="code")
    public String code = null;
    
    @XmlElement(name="field")
    public String field;
    
    @XmlElement(name="message")
    public String message;
}
