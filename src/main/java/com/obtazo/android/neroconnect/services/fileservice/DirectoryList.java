/*
 * Serializable directory listing that holds one entry per child, each with a name and a directory
 * flag. FileBrowser.listDirectory builds it through addEntry.
 */
package com.obtazo.android.neroconnect.services.fileservice;

import com.obtazo.android.serializer.annotation.XmlAttribute;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;
import com.obtazo.android.serializer.annotation.XmlValue;

import java.util.Vector;

@XmlRootElement(name = "DirectoryList", namespace = "urn:android.obtazo.com:xsd")
public class DirectoryList
{
    /**
     * Directory entry as element
     */
    public class Entry
    {
        @XmlAttribute(name = "isDirectory")
        public boolean mIsDirectory;

        @XmlValue
        public String mName;
    }

    @XmlElement(name = "files")
    @XmlElements
    ({ @XmlElement(name = "file", type = Entry.class) })
    public Vector<Entry> mFiles = null;

    public void addEntry(String name, boolean isDirectory)
    {
        Entry entry = new Entry();
        entry.mName = name;
        entry.mIsDirectory = isDirectory;
        // The list is created lazily, so the first addEntry on a fresh object creates it.
        if (mFiles == null)
        {
            mFiles = new Vector<Entry>();
        }
        mFiles.add(entry);
    }
}
