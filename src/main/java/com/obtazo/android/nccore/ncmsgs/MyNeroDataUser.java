/*
 * Carries user account fields such as uid, nickname, new password, language, contact details and
 * captcha as plain strings. Authenticated and newsletter are also kept as text, with no
 * conversion.
 */
package com.obtazo.android.nccore.ncmsgs;

import com.obtazo.android.serializer.annotation.XmlElement;

public class MyNeroDataUser
{
    @XmlElement(name="uid")
    public String uid;
    
    @XmlElement(name="authenticated")
    public String authenticated;
    
    @XmlElement(name="nickname")
    public String nickname;
    
    @XmlElement(name="passwordnew")
    public String passwordnew;
    
    /**
     * The element is named lang while the field is named language.
     */
    @XmlElement(name="lang")
    public String language;
    
    @XmlElement(name="displayvalue")
    public String displayvalue;
    
    @XmlElement(name="captcha")
    public String captcha;
    
    @XmlElement(name="fullpath")
    public String fullpath;
    
    @XmlElement(name="email")
    public String email;

    @XmlElement(name="newsletter")
    public String newsletter;
    
    @XmlElement(name="forename")
    public String forename;

    @XmlElement(name="surname")
    public String surname;
    
    @XmlElement(name="country")
    public String country;
}
