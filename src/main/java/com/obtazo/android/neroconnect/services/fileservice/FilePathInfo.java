/*
 * Serializable pair of paths produced by FileBrowser.getFilePathInfo. Both paths are null for an
 * empty path, and the canonical path is null when resolving it fails.
 */
package com.obtazo.android.neroconnect.services.fileservice;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name = "FilePathInfo", namespace = "urn:android.obtazo.com:xsd")
public class FilePathInfo
{
    @XmlElement(name = "absolutePath")
    public String mAbsolutePath;

    @XmlElement(name = "canonicalPath")
    public String mCanonicalPath;
}
