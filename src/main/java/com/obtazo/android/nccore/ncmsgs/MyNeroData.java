/*
 * Carries the account payload of a request or response under a data root: identity, name fields,
 * two MyNeroUst tokens, device specs and timestamps. Typed values are kept in private fields, and
 * each is exposed to XML through an annotated getter and setter pair. The pair turns the
 * authenticated flag into an integer and each Date into a string via NCUtils. Other code uses the
 * typed accessors such as isAuthenticated or getCreatedDate.
 */
package com.obtazo.android.nccore.ncmsgs;

import com.obtazo.android.nccore.NCUtils;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.util.Date;

@XmlRootElement(name="data", namespace="")
public class MyNeroData
{
    @XmlElement(name="id")
    public String id;

    /**
     * Null stays null, true gives 1 and false gives 0.
     */
    @XmlElement(name="authenticated")
    public Integer getAuthenticated() { return authenticated==null ? null : authenticated ? 1 : 0; };

    /**
     * Any nonzero number reads as true, so 2 or -1 both set authenticated; null resets it to
     * unknown.
     */
    @XmlElement(name="authenticated")
    public void setAuthenticated(Integer val)
    {
        if (val==null) authenticated = null;
        else authenticated = val != 0;
    }

    /**
     * An unknown (null) flag counts as not authenticated.
     */
    public boolean isAuthenticated() { return authenticated!=null && authenticated; }
    private Boolean authenticated = null;
    public void setAuthtenticated(boolean bVal) { authenticated = bVal; }

    @XmlElement(name="expire")
    public Integer expire = null;

    
    @XmlElement(name="nickname")
    public String nickname;

    @XmlElement(name="forename")
    public String forename;

    @XmlElement(name="surname")
    public String surname;

    @XmlElement(name="ust1")
    public MyNeroUst ust1;
    
    @XmlElement(name="ust2")
    public MyNeroUst ust2;
    
    @XmlElement(name="deviceid")
    public String deviceID;

    @XmlElement(name="password")
    public String password;
    
    
    /**
     * A single item element bound to one device spec, separate from the devices list below.
     */
    @XmlElement(name="item")
    public MyNeroDeviceSpec devSpec;

        /**
         * Each item element under devices becomes one MyNeroDeviceSpec in this array.
         */
        @XmlElement(name="devices")
        @XmlElements(
            {
                @XmlElement(name="item", type=MyNeroDeviceSpec.class)
            }
        )
        public MyNeroDeviceSpec[] devSpecs;
    
    
    /**
     * The Date lives in mCreated and is converted with NCUtils on every get and set; changed and
     * lastlogin follow the same pattern.
     */
    @XmlElement(name="created")
    public String getCreated() { return NCUtils.formatDate(mCreated); }
    private Date mCreated;
    public Date getCreatedDate() { return mCreated; }
    @XmlElement(name="created")
    public void setCreated(String created) { mCreated = NCUtils.parseDate(created); }
    public void setCreatedDate(Date d) { mCreated=d; }
    
    @XmlElement(name="changed")
    public String getChanged() { return NCUtils.formatDate(mChanged); }
    private Date mChanged;
    public Date getChangedDate() { return mChanged; }
    @XmlElement(name="changed")
    public void setChanged(String created) { mChanged = NCUtils.parseDate(created); }
    public void setChangedDate(Date d) { mChanged=d; }
    
    @XmlElement(name="lastlogin")
    public String getLastLogin() { return NCUtils.formatDate(mLastLogin); }
    private Date mLastLogin;
    public Date getLastLoginDate() { return mLastLogin; }
    @XmlElement(name="lastlogin")
    public void setLastLogin(String created) { mLastLogin = NCUtils.parseDate(created); }
    public void setLastLoginDate(Date d) { mLastLogin=d; }
}
