/*
 * Serializable flat list of child names, filled by FileBrowser.listFiles. It stays null when the
 * path cannot be listed and is an empty list when the directory is empty.
 */
package com.obtazo.android.neroconnect.services.fileservice;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.util.Vector;

@XmlRootElement(name = "FileNames", namespace = "urn:android.obtazo.com:xsd")
public class FileNames
{
    @XmlElement(name = "files")
    @XmlElements
    ({ @XmlElement(name = "file", type = String.class) })
    public Vector<String> mFiles = null;
}
