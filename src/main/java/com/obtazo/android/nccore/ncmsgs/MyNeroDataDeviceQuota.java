/*
 * Describes storage quota data for a device. One DeviceQuota block holds file and size counters as
 * maximum, used and free values. An UsagePerFolder breakdown holds a FolderUsage with size, file
 * and subfolder counts for each of five fixed folders. Every field is boxed, so it defaults to
 * null until the serializer sets it.
 */
package com.obtazo.android.nccore.ncmsgs;

import com.obtazo.android.serializer.annotation.XmlElement;

public class MyNeroDataDeviceQuota
{
    @XmlElement(name="quota")
    public DeviceQuota quota;

    public static class DeviceQuota
    {
        @XmlElement(name="uid")
        public Long uid;

        @XmlElement(name="files_max")
        public Long files_max;

        @XmlElement(name="files")
        public Long files;

        @XmlElement(name="files_free")
        public Long files_free;

        @XmlElement(name="size_max")
        public Long size_max;

        @XmlElement(name="size")
        public Long size;

        @XmlElement(name="size_free")
        public Long size_free;

        @XmlElement(name="free")
        public Integer free;

        /**
         * Exceeded is kept as raw text, not converted to a number or a flag.
         */
        @XmlElement(name="exceeded")
        public String exceeded;

        @XmlElement(name="allocate")
        public Integer allocate;
    }

    @XmlElement(name="usageperfolder")
    public UsagePerFolder usageperfolder;

    public static class UsagePerFolder
    {
        @XmlElement(name="documents")
        public FolderUsage documents;

        @XmlElement(name="music")
        public FolderUsage music;

        @XmlElement(name="video")
        public FolderUsage video;

        @XmlElement(name="pictures")
        public FolderUsage pictures;

        @XmlElement(name="mysyncupfiles")
        public FolderUsage mysyncupfiles;
    }

    public static class FolderUsage
    {
        @XmlElement(name="size")
        public Long size;

        @XmlElement(name="files")
        public Long files;

        @XmlElement(name="subfolders")
        public Long subfolders;
    }
}
