/*
 * Serializable snapshot of the results of java.io.File queries for one path. A fixed variant
 * describes the virtual list of filesystem roots, which is a readable directory that does not
 * exist on disk.
 */
package com.obtazo.android.neroconnect.services.fileservice;

import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlRootElement;

@XmlRootElement(name = "FileAttributes", namespace = "urn:android.obtazo.com:xsd")
public class FileAttributes
{
    @XmlElement(name = "isDirectory")
    public boolean mIsDirectory;

    @XmlElement(name = "isExists")
    public boolean mExists;

    @XmlElement(name = "isFile")
    public boolean mIsFile;

    @XmlElement(name = "isHidden")
    public boolean mIsHidden;

    @XmlElement(name = "canRead")
    public boolean mCanRead;

    @XmlElement(name = "canWrite")
    public boolean mCanWrite;

    @XmlElement(name = "length")
    public long mLength;

    @XmlElement(name = "lastModified")
    public long mLastModified;

    /**
     * Used for the empty-path case, which describes the virtual root listing rather than a real
     * file, so it is marked as not existing and not writable, with zero length and timestamp.
     */
    public static FileAttributes createRootListAttributes()
    {
        FileAttributes attributes = new FileAttributes();
        attributes.mIsDirectory = true;
        attributes.mExists = false;
        attributes.mIsFile = false;
        attributes.mIsHidden = false;
        attributes.mCanRead = true;
        attributes.mCanWrite = false;
        attributes.mLength = 0;
        attributes.mLastModified = 0;
        return attributes;
    }
}
