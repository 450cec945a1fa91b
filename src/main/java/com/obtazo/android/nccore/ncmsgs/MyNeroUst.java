/*
 * Holds a token with its issue and expiry times. The Date values live in private fields, and the
 * Inst accessors expose them directly. The issued and expired elements are read and written as
 * strings through NCUtils date conversion.
 */
package com.obtazo.android.nccore.ncmsgs;

import com.obtazo.android.nccore.NCUtils;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.util.Date;

@XmlRootElement(name="ust", namespace="")
public class MyNeroUst
{
    @XmlElement(name="token", nillable=false)
    public String token;

    public Date getIssuedInst()
    {
        return issued;
    }
    
    public void setIssuedInst(Date d)
    {
        issued = d; 
    }
    
    @XmlElement(name="issued")
    public String getIssued()
    {
        return NCUtils.formatDate(issued);
    }
    
    @XmlElement(name="issued")
    public void setIssued(String dt)
    {
        this.issued = NCUtils.parseDate(dt);
    }
 
    private Date issued;
    
    public Date getExpiredInst()
    {
        return expired;
    }
    
    public void setExpiredInst(Date d)
    {
        expired = d; 
    }

    /**
     * Expired is marked nillable, unlike token, which is marked nillable=false.
     */
    @XmlElement(name="expired", nillable=true)
    public String getexpired()
    {
        return NCUtils.formatDate(expired);
    }
    
    @XmlElement(name="expired", nillable=true)
    public void setExpired(String dt)
    {
        this.expired = NCUtils.parseDate(dt);
    }

    private Date expired;
}
