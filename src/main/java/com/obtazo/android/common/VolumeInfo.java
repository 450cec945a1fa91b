/*
 * Discovers storage volumes by parsing dev_mount entries from /etc/vold.fstab into VolumeInfo
 * objects. It then fills each one's name, CID and size from files under its sysfs device
 * directory, and drops entries whose device directory cannot be found. Each constructor call also
 * ties the volume to a persistent identifier: it reads a braced UUID from an ID file in the mount
 * point's root, or writes a fresh one when none is readable and the mount point is readable and
 * writable. Reading the ID guesses the file's text encoding from its first two bytes, strips
 * braces and whitespace, and accepts only digits, uppercase letters and hyphens. I/O and parse
 * failures are logged and become null values, zero sizes or skipped volumes rather than
 * exceptions.
 */
package com.obtazo.android.common;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Collects information about the volumes on the file system.
 */
public class VolumeInfo {
    private static final String LOG_TAG = VolumeInfo.class.getSimpleName();
    private static final String PATH_FSTAB = "/etc/vold.fstab";
    private static final String PATH_SYS = "/sys";
    private static final String PATH_BLOCK = "/block";
    private static final String FILE_NAME = "name";
    private static final String FILE_SIZE = "size";
    private static final String FILE_CID = "cid";
    /**
     * Field positions within a space-split dev_mount line; index 4 is the first sysfs path, so a
     * line needs at least five fields to be used.
     */
    private static final int VOLD_FSTAB_DEVMOUNT = 0;
    private static final int VOLD_FSTAB_LABEL = 1;
    private static final int VOLD_FSTAB_MOUNTPOINT = 2;
    private static final int VOLD_FSTAB_PART = 3;
    private static final int VOLD_FSTAB_SYSFSPATH0 = 4;
    /**
     * Label, mount point and sysfs path come from the fstab line and are fixed at construction;
     * name, size and CID stay null or zero until completeInfo fills them.
     */
    private String mLabel;
    private String mMountPoint;
    private String mSysPath;
    private String mName;
    private long mSize;
    private String mCid;
    /**
     * Set once in the constructor; null when the mount point is not both readable and writable or
     * the ID file could not be written.
     */
    private String mNVolumeID;

    /**
     * Character buffer size passed to every BufferedReader built over a FileReader in this class.
     */
    private static final int READ_BUFFER_SIZE = 500;

    public VolumeInfo(String label, String mountPoint, String sysPath) {
        mLabel = label;
        mMountPoint = mountPoint;
        mSysPath = sysPath;
        // Runs file I/O during construction and may create an ID file on the mount point, so
        // merely building volumes from fstab lines can write to storage.
        mNVolumeID = getVolumeId(mountPoint);
    }

    /**
     * Get the volume label for this volume
     *
     * @return The volume label
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * Get the absolute path where this volume is mounted.
     *
     * @return The mount point
     */
    public String getMountPoint() {
        return mMountPoint;
    }

    /**
     * Get the sysfs device path for this volume. <br/>
     * The full path is the path for this volume appended to /sys
     *
     * @return The sysfs device path for this volume
     */
    private String getSysPath() {
        return mSysPath;
    }

    /**
     * Get the volume name for this volume
     *
     * @return The volume name
     */
    public String getName() {
        return mName;
    }

    private void setName(String name) {
        mName = name;
    }

    /**
     * Get the CID for this volume
     *
     * @return The volume CID
     */
    public String getCid() {
        return mCid;
    }

    private void setCid(String cid) {
        mCid = cid;
    }

    /**
     * Get the volume size
     *
     * @return The volume size in bytes
     */
    public long getSize() {
        return mSize;
    }

    private void setSize(long size) {
        mSize = size;
    }

    /**
     * Get the volume ID for this volume
     *
     * @return The volume ID
     */
    public String getNVolumeID() {
        return mNVolumeID;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Name is null for a volume that completeInfo has not filled, giving text such as "null on
        // /mnt/sdcard".
        sb.append(getName()).append(" on ").append(getMountPoint());
        return sb.toString();
    }

    /**
     * Get a list of volumes in the system.<br/>
     * <br/>
     * The list of volumes will only return mounted volumes that currently have
     * information about size, name etc. within the sysfs file system.
     *
     * @return A list of volumes
     */
    public static List<VolumeInfo> getVolumes() {
        List<VolumeInfo> mounted = getVolumeMountPoints();
        List<VolumeInfo> remove = new ArrayList<VolumeInfo>();
        Iterator<VolumeInfo> i = mounted.iterator();
        // Candidates are collected first and removed in a second pass, because removing from the
        // list while this iterator walks it would throw ConcurrentModificationException.
        while (i.hasNext()) {
            VolumeInfo vi = i.next();
            if (!completeInfo(vi)) {
                remove.add(vi);
            }
        }
        i = remove.iterator();
        while (i.hasNext()) {
            VolumeInfo vi = i.next();
            // remove relies on equals, which VolumeInfo does not override, so each call removes
            // that exact object.
            mounted.remove(vi);
        }

        return mounted;
    }

    private static List<VolumeInfo> getVolumeMountPoints() {
        List<VolumeInfo> volumes = new ArrayList<VolumeInfo>();
        BufferedReader br = null;
        try {
            // A missing fstab is logged and yields an empty list, and getVolumes then returns an
            // empty list too.
            br = new BufferedReader(new FileReader(PATH_FSTAB), READ_BUFFER_SIZE);
            String line = br.readLine();
            while (line != null) {
                line = line.trim();
                if (!TextUtils.isEmpty(line)) {
                    // Only dev_mount entries describe volumes; any other non-blank line is
                    // skipped.
                    if (line.startsWith("dev_mount")) {
                        // TextUtils.split takes a regular expression, so fields must be separated
                        // by single spaces; a double space yields empty fields and a tab merges
                        // fields, either way shifting the indexes. For "dev_mount sdcard
                        // /mnt/sdcard auto /devices/platform/mmc", parts[1] is "sdcard", parts[2]
                        // is "/mnt/sdcard" and parts[4] is "/devices/platform/mmc".
                        String[] parts = TextUtils.split(line, " ");
                        // Lines with fewer than five fields are dropped without a log entry.
                        if (parts.length > VOLD_FSTAB_SYSFSPATH0) {
                            VolumeInfo vi = new VolumeInfo(parts[VOLD_FSTAB_LABEL], parts[VOLD_FSTAB_MOUNTPOINT],
                                    parts[VOLD_FSTAB_SYSFSPATH0]);
                            volumes.add(vi);
                        }
                    }
                }
                line = br.readLine();
            }
        } catch (FileNotFoundException e) {
            Log.w(LOG_TAG, "Unable to read mount points", e);
        } catch (IOException e) {
            Log.w(LOG_TAG, "Could not read content of " + PATH_FSTAB, e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Unable to close reader", e);
                }
            }
        }

        return volumes;
    }

    private static boolean completeInfo(VolumeInfo vi) {
        boolean result = false; // Assume failure
        if (vi != null) {
            StringBuilder sysPath = new StringBuilder();
            // The fstab sysfs path is relative to /sys, so /devices/platform/mmc becomes
            // /sys/devices/platform/mmc.
            sysPath.append(PATH_SYS).append(vi.getSysPath());
            // A depth of 2 limits the search to the sysfs path's children and grandchildren.
            File fileDev = findDevDirRecursive(new File(sysPath.toString()), 2);
            if (fileDev != null) {
                File fileBlock = null;
                /*
                 * If there is a device folder set volume name and size
                 */
                if (fileDev.exists() && fileDev.isDirectory()) {
                    // readFile yields null when name or cid is absent, and that null is stored as
                    // is.
                    String name = readFile(new File(fileDev, FILE_NAME));
                    vi.setName(name);

                    String cid = readFile(new File(fileDev, FILE_CID));
                    vi.setCid(cid);

                    fileBlock = new File(fileDev, PATH_BLOCK);
                }
                /*
                 * If there is a block folder get a sub folder and get volume
                 * size from this folder
                 */
                if (fileBlock != null && fileBlock.exists() && fileBlock.isDirectory()) {
                    // Only the first entry listed under block is used; File.list gives no ordering
                    // guarantee, so with several entries the chosen one may vary.
                    String[] fileBlockMmc_DirArray = fileBlock.list();
                    if ((fileBlockMmc_DirArray != null) && (fileBlockMmc_DirArray.length > 0)) {
                        File fileBlockMmc = new File(fileBlock, fileBlockMmc_DirArray[0]);
                        if (fileBlockMmc.exists() && fileBlockMmc.isDirectory()) {
                            String textSize = readFile(new File(fileBlockMmc, FILE_SIZE));
                            if (!TextUtils.isEmpty(textSize)) {
                                try {
                                    // The number in the size file is stored as read, with no unit
                                    // conversion.
                                    long size = Long.parseLong(textSize);
                                    vi.setSize(size);
                                } catch (NumberFormatException e) {
                                    Log.w(LOG_TAG, "Unable to parse size of " + vi.getLabel(), e);
                                }
                            }
                        }
                    }
                }
                // Success depends only on finding the device directory, so a volume whose name or
                // size could not be read still counts as complete and stays in the list.
                result = true;
            }
        }

        return result;
    }

    private static File findDevDirRecursive(File fileRoot, int depth) {
        File match = null;

        if (fileRoot != null && (fileRoot.exists() && fileRoot.isDirectory())) {
            // A ':' anywhere in the path marks a device directory, for example one named
            // mmc0:0001.
            if (fileRoot.getPath().contains(":")) {
                /*
                 * Found it!
                 */
                match = fileRoot;
                /*
                 * This is the device folder, let's check that the PARENT folder
                 * does not have the ':' char
                 */
                File parentFolder = match.getParentFile();
                // Walks upward while ancestors also contain ':', so the result is the topmost such
                // directory, the one whose parent path has no ':'. If the walk runs out of
                // parents, null is returned.
                while ((parentFolder != null) && (parentFolder != match)) {
                    if (!parentFolder.getPath().contains(":")) {
                        /*
                         * We've found the device folder we were looking for
                         */
                        return match;
                    } else {
                        match = parentFolder;
                        parentFolder = match.getParentFile();
                    }
                }

                return null;
            } else {
                /*
                 * No match so far, check all sub folders
                 */
                String[] children = fileRoot.list();
                if (children != null) {
                    for (String child : children) {
                        // A child whose name contains ':' is returned without checking that it
                        // exists or is a directory, and ahead of any deeper search.
                        if (child.contains(":")) {
                            match = new File(fileRoot, child);
                            break;
                        }
                    }
                    /*
                     * No match: continue searching if depth is ok
                     */
                    depth--;
                    if (match == null && depth > 0) {
                        for (String child : children) {
                            // The first subtree yielding a match wins, in the order File.list
                            // returned the children.
                            match = findDevDirRecursive(new File(fileRoot, child), depth);
                            if (match != null) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        return match;
    }

    /**
     * Returns the first line of the file with surrounding whitespace trimmed, or null when the
     * file is missing, empty or unreadable.
     */
    private static String readFile(File f) {
        String result = null;

        BufferedReader fr = null;
        try {
            fr = new BufferedReader(new FileReader(f), READ_BUFFER_SIZE);
            result = fr.readLine();
            if (result != null) {
                result = result.trim();
            }
        } catch (FileNotFoundException e) {
            Log.w(LOG_TAG, "Unable to read find file " + f, e);
        } catch (IOException e) {
            Log.w(LOG_TAG, "Could not read content of " + PATH_FSTAB, e);
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Unable to close reader", e);
                }
            }
        }

        return result;
    }

    /**
     * File name (without path) of file storing information about the volume.
     */
    private static final String VOLUME_INFO_FILE_NAME = "nmdsdcid";

    /**
     * Prefers the plain file name and falls back to the hidden dotted variant; returns null when
     * neither exists.
     */
    static File findVolumeInfoFile(String mount) {
        File info = new File(mount + File.separatorChar + VOLUME_INFO_FILE_NAME);
        if (!info.exists()) {
            info = new File(mount + File.separatorChar + "." + VOLUME_INFO_FILE_NAME);
            if (!info.exists()) {
                info = null;
            }
        }

        return info;
    }

    /**
     * Only volumes with a positive size are considered. The loop ends at the first sized volume
     * that already has a valid ID or whose mount point is not readable and writable; otherwise an
     * ID file is written and the next volume is examined.
     */
    public static void initializeVolumeIDs() {
        List<VolumeInfo> volumes = getVolumes();
        for (VolumeInfo volume : volumes) {
            if (volume.getSize() > 0) {
                String mnt = volume.getMountPoint();
                File mntFile = new File(mnt);
                if (mntFile.exists() && mntFile.canRead() && mntFile.canWrite()) {
                    String volumeId = readVolumeId(mntFile);
                    if (volumeId != null) {
                        break;
                    }
                    initializeVolumeID(mntFile);
                } else {
                    Log.w(LOG_TAG, "Can not create volume ID for inaccessible volume " + mntFile.toString());
                    break;
                }
            } else {
                Log.w(LOG_TAG, "Can not create volume ID for unmounted volume " + volume.getName());
            }
        }
    }

    /**
     * Both callers arrive here after readVolumeId returned null, so any file found here holds no
     * valid ID and is truncated and overwritten in place, dotted name included.
     */
    static String initializeVolumeID(File mountPoint) {
        File volumeIDFile = findVolumeInfoFile(mountPoint.getPath());
        if (volumeIDFile != null) {
            Log.v(LOG_TAG, "Replace invalid volume ID file. " + volumeIDFile.getPath());
        } else {
            volumeIDFile = new File(mountPoint.getPath() + File.separatorChar + VOLUME_INFO_FILE_NAME);
        }
        /*
         * Generate a UUID.
         */
        UUID uuid = UUID.randomUUID();
        // Uppercasing keeps the ID within the characters readVolumeId accepts; the file ends up
        // holding the 36-character UUID in braces, 38 ASCII bytes with no line break.
        String volumeId = uuid.toString().toUpperCase();

        OutputStreamWriter writer;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(volumeIDFile), Charset.forName("US-ASCII"));
        } catch (FileNotFoundException ioe) {
            Log.w(LOG_TAG, "Can not create volume ID " + volumeIDFile.toString(), ioe);
            return null;
        }

        try {
            writer.write('{');
            writer.write(volumeId);
            writer.write('}');
            writer.flush();
            writer.close();
            Log.i(LOG_TAG, "Created volume ID " + volumeIDFile.toString());
        } catch (IOException e) {
            /*
             * Can't create ID file. Check the exception message for more
             * details.
             */
            Log.w(LOG_TAG, "Can not create volume ID " + volumeIDFile.toString(), e);
            try {
                writer.close();
            } catch (IOException ignored) {
                // ignored
            }
            // A partly written file is deleted so a later read cannot pick up a truncated ID;
            // returning null tells the caller no ID exists.
            if (volumeIDFile.exists()) {
                volumeIDFile.delete();
            }
            return null;
        }

        return volumeId;
    }

    /**
     * Instance method used by the constructor; returns an existing valid ID, else a newly written
     * one, else null when the mount point is inaccessible or writing fails.
     */
    String getVolumeId(String mount) {
        String volumeId = null;
        File mntFile = new File(mount);
        if (mntFile.exists() && mntFile.canRead() && mntFile.canWrite()) {
            volumeId = readVolumeId(mntFile);
            if (volumeId == null) {
                volumeId = initializeVolumeID(mntFile);
            }
        } else {
            Log.w(LOG_TAG, "Can not create volume ID for inaccessible volume " + mntFile.toString());
        }

        return volumeId;
    }

    /**
     * Get the volume ID of the underlying volume.
     * <p>
     * This retrieves the volume ID of the underlying volume from the file
     * {@link #VOLUME_INFO_FILE_NAME}. The file should contain one line with the
     * volume UUID enclosed in { }, e.g. "{09E1D69A-6129-415B-BCF9-0D054129F6BA}"
     *
     * @return The volume ID of the underlying volume or null if the volume ID
     *         cannot be determined.
     */
    static String readVolumeId(File mountPoint) {
        String result = null;

        File volumeIDFile = findVolumeInfoFile(mountPoint.getPath());
        if (volumeIDFile != null) {
            FileInputStream fileInput = null;
            try {
                // The first two bytes are read to guess the encoding and then pushed back, so the
                // reader still sees the whole file, including a leading '{'.
                byte bom[] = new byte[2];
                fileInput = new FileInputStream(volumeIDFile);
                PushbackInputStream pbis = new PushbackInputStream(fileInput, bom.length);
                pbis.read(bom);
                pbis.unread(bom);

                String encoding = null;
                // A zero first byte selects UTF-16BE and a zero second byte UTF-16LE, since an
                // ASCII character in those encodings has a zero high byte; for '{' followed by
                // '0', neither byte is zero and US-ASCII is chosen.
                if ((bom[0] == 0) && (bom[1] < 0x80)) {
                    encoding = "UTF-16BE";
                } else if ((bom[0] < 0x80) && (bom[1] == 0)) {
                    encoding = "UTF-16LE";
                } else if ((bom[0] < 0x80) && (bom[1] < 0x80)) {
                    encoding = "US-ASCII";
                }

                if (encoding != null) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(pbis, Charset.forName(encoding)));
                    String line = br.readLine();

                    if (line != null) {
                        /*
                         * Remove {} and trim spaces.
                         */
                        line = trimString(line, new char[] { ' ', '{', '}', '\n', '\r' }).toUpperCase();
                        /*
                         * Validate the volume ID: check that the characters of
                         * the volume ID are within the valid range
                         * {ASCII(0x30)..ASCII(0x39), ASCII(0x41)..ASCII(0x5A), '-'}.
                         */
                        boolean valid = validateVolumeId(volumeIDFile, line);
                        if (valid) {
                            /*
                             * The string contains only valid characters
                             */
                            result = line;
                        }
                    } else {
                        Log.i(LOG_TAG, "Failed to read volume ID for \"" + volumeIDFile.getPath() + "\"");
                    }
                } else {
                    Log.i(LOG_TAG, "Failed to detect encoding of volume ID for \"" + volumeIDFile.getPath() + "\"");
                }
            } catch (FileNotFoundException e) {
                Log.w(LOG_TAG, "Unable to read mount points", e);
            } catch (IOException e) {
                Log.w(LOG_TAG, "Could not read content of " + PATH_FSTAB, e);
            } finally {
                if (fileInput != null) {
                    try {
                        fileInput.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "Unable to close reader", e);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Checks every character rather than stopping at the first bad one, logging once per bad
     * character. Any uppercase letter passes, not just hex digits, and an empty string passes, so
     * a file holding only {} yields an empty ID.
     */
    private static boolean validateVolumeId(File volumeIDFile, String volumeId) {
        boolean valid = true;
        /*
         * Check the characters of the string containing the volume ID. Valid
         * characters are 0x30=ASCII('0')..0x39=ASCII('9'),
         * 0x41=ASCII('A')..0x5A=ASCII('Z') and 0x2D=ASCII('-').
         */
        for (int i = 0, count = volumeId.length(); i < count; i++) {
            char cur = volumeId.charAt(i);
            if (!((cur >= 0x30 && cur <= 0x39) || (cur >= 0x41 && cur <= 0x5a) || (cur == 0x2d))) {
                Log.i(LOG_TAG, "Failed to parse volume ID for \"" + volumeIDFile.getPath() + "\" {" + volumeId
                        + "}");
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Strips one matching character per pass from the start until a pass removes nothing, then
     * does the same at the end. For "  {AB}\r\n" the front passes remove two spaces and '{', the
     * back passes remove '\n', '\r' and '}', giving "AB".
     */
    private static String trimString(String aString, char[] aCharToTrim) {
        int startSize = Integer.MAX_VALUE;
        // startSize starts above any possible length so the first pass always runs; the loop ends
        // when a pass leaves the length unchanged or the string becomes empty.
        while (aString.length() != 0 && startSize != aString.length()) {
            startSize = aString.length();
            final char firstChar = aString.charAt(0);
            for (char element : aCharToTrim) {
                if (firstChar == element) {
                    aString = aString.substring(1);
                    break;
                }
            }
        }
        startSize = Integer.MAX_VALUE;
        while (aString.length() != 0 && startSize != aString.length()) {
            startSize = aString.length();
            final char lastChar = aString.charAt(aString.length() - 1);
            for (char element : aCharToTrim) {
                if (lastChar == element) {
                    aString = aString.substring(0, aString.length() - 1);
                    break;
                }
            }
        }

        return aString;
    }
}
