package com.obtazo.android.nccore.interfaces.dav;

import java.util.Date;

/**
 * @brief Describes a remote resource (file or folder) 
 * 
 */
public interface IDAVResource 
{
    /**
     * Gets the display name.
     * 
     * @return the name
     */
    abstract String getName();

    /**
     * Get the resource content length in bytes.
     * 
     * @return number of bytes or null if not found
     */
    abstract Long getContentLength();
    
    /**
     *  Property : getcontenttype : The value of the content-type
     *  header of the response.
     * @return contenttype
     */
    abstract String getContentType();

    /**
     * Get the Last-Modified of the resource
     * 
     * @return the Last-Modified date and time
     */
    abstract Date getModified();

    /**
     * Gets the base url of the resource.
     * 
     * @return null if the base url can't be constructed
     */
    abstract String getBaseUrl(); 
    
    /**
     * @return All additional properties names of this resource.
     */
    abstract DAVProperty[] getAdditionalProperties();
    
    /**
     * Gets the internal property value
     * @param namespace to search for
     * @param name of the property
     * @return the property string value
     */
    String getPropertyValue(String namespace, String name);
    
    /**
     * Gets an information indicating whether this resource
     * is a container (folder/collection) or not
     * @return boolean container or not
     */
    boolean isFolder();
    
    /**
     * Namespace and Name together identify a property, the same pair that getPropertyValue takes.
     * All fields are public and unchecked, so any of them may be null.
     */
    class DAVProperty
    {
        public String Name;
        public String Value;
        public short Type;
        public String Namespace;
    }
  
}
