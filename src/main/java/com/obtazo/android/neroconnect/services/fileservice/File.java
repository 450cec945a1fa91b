/*
 * Serializable file node that holds a name, attributes, an optional parent node and an optional
 * list of child nodes. FileBrowser fills it one level deep in each direction, and the parent and
 * children it creates carry no further parents or children of their own.
 */
package com.obtazo.android.neroconnect.services.fileservice;

import com.obtazo.android.serializer.annotation.XmlAttribute;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.util.Vector;

@XmlRootElement(name = "File", namespace = "urn:android.obtazo.com:xsd")
public class File
{
    @XmlAttribute(name = "name")
    public String mName;

    /**
     * FileBrowser sets this to a name-only node, or to the empty-named roots placeholder when
     * there is no parent.
     */
    @XmlElement(name = "parent")
    public File mParent;

    @XmlElement(name = "attributes")
    public FileAttributes mAttributes;

    /**
     * This is null unless the node was browsed as a directory.
     */
    @XmlElement(name = "files")
    @XmlElements
    ({ @XmlElement(name = "file", type = File.class) })
    public Vector<File> mFiles = null;
}
