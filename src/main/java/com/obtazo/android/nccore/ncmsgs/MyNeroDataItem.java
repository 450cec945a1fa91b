/*
 * Holds the query options and results for item lists: four tri-state flags, a featured string and
 * a collection of label and value MyNeroItem entries. Each flag is stored as a nullable Boolean
 * and bound to its XML element through an Integer getter and setter. The Boolean overloads serve
 * other callers, and null leaves the flag unknown.
 */
package com.obtazo.android.nccore.ncmsgs;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;

import java.util.Collection;

public class MyNeroDataItem
{
    /**
     * Null gives null, true gives 1 and false gives 0; withC, all and withFeatured repeat the same
     * conversion.
     */
    @XmlElement(name="withEmpty")
    public Integer isWithEmptyInt() { return bWithEmpty==null ? null : bWithEmpty ? 1 : 0; }
    @XmlElement(name="withEmpty")
    public void setWithEmpty(Integer val)
    {
        // Any nonzero integer becomes true, e.g. 5 gives true and 0 gives false.
        bWithEmpty = val==null ? null : val != 0;
    }
    public Boolean isWithEmpty() { return bWithEmpty; }
    public void setWithEmpty(Boolean value) { bWithEmpty = value; }
    private Boolean bWithEmpty = null;
    
    @XmlElement(name="withC")
    public Integer isWithCInt() { return bWithC==null ? null : bWithC ? 1 : 0; }
    @XmlElement(name="withC")
    public void setWithC(Integer val)
    {
        bWithC = val==null ? null : val != 0;
    }
    public Boolean isWithC() { return bWithC; }
    public void setWithC(Boolean value) { bWithC = value; }
    private Boolean bWithC = null;
    
    @XmlElement(name="all")
    public Integer isAllInt() { return bAll==null ? null : bAll ? 1 : 0; }
    @XmlElement(name="all")
    public void setAll(Integer val)
    {
        bAll = val==null ? null : val != 0;
    }
    public Boolean isAll() { return bAll; }
    public void setAll(Boolean value) { bAll = value; }
    private Boolean bAll = null;

    @XmlElement(name="featured")
    public String featured;
    
    @XmlElement(name="withFeatured")
    public Integer isWithFeaturedInt() { return bWithFeatured==null ? null : bWithFeatured ? 1 : 0; }
    @XmlElement(name="withFeatured")
    public void setWithFeatured(Integer val)
    {
        bWithFeatured = val==null ? null : val != 0;
    }
    public Boolean isWithFeatured() { return bWithFeatured; }
    public void setWithFeatured(Boolean value) { bWithFeatured = value; }
    private Boolean bWithFeatured = null;
    
    /**
     * Each item element maps to one MyNeroItem in this collection, which stays null until items
     * are set.
     */
    @XmlElements(
        {
            @XmlElement(name="item", type=MyNeroItem.class)
        }
    )
    public Collection<MyNeroItem> items = null;
}
