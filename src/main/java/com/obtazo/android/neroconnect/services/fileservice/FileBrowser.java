/*
 * Turns paths and file URIs into serializable views of the local filesystem. A null or empty path
 * stands for a virtual node whose children are File.listRoots(). Names are stripped of trailing
 * NUL characters, and an empty name (as for a root) falls back to the full path. Names starting
 * with "." are hidden unless a shared preference allows them. Browsing builds one node with its
 * attributes, its direct children (each with attributes) and a name-only parent.
 */
package com.obtazo.android.neroconnect.services.fileservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obtazo.android.neroconnect.R;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.Vector;

public class FileBrowser
{
    FileBrowser(Context context)
    {
        mContext = context;
    }

    private final Context mContext;

    /**
     * A one-character string holding the NUL character, which cutTrailingZeros strips from the
     * ends of names and paths.
     */
    private static final String ZERO_STRING = new String(new byte[] { 0 });

    /**
     * The preference is read on every call and defaults to false, so a change applies to the next
     * listing.
     */
    static boolean showHiddenFilesPref(Context context)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPref.getBoolean(
            context.getString(R.string.libneroconnect_pref_showHiddenFiles_key), false);
    }

    /**
     * For a real path, the result has attributes but no parent or children, and for a null or
     * empty path it is the empty-named roots placeholder.
     */
    public File getFileInfo(String path) throws ServiceException
    {
        File fileInfo = null;
        java.io.File javaFile = null;
        if (path != null && !path.equals(""))
        {
            javaFile = new java.io.File(path);
            fileInfo = createFileInfo(javaFile);
            fileInfo.mAttributes = createFileAttributes(fileInfo, javaFile);
        }
        else
        {
            fileInfo = createRootsFileInfo();
        }
        return fileInfo;
    }

    public FileAttributes getFileAttributes(String path) throws ServiceException
    {
        File fileInfo = null;
        FileAttributes attr = null;
        java.io.File javaFile = null;
        if (path != null && !path.equals(""))
        {
            javaFile = new java.io.File(path);
            // Attributes are built even when the path does not exist, in which case java.io.File
            // reports false flags and zero length and time.
            attr = createFileAttributes(fileInfo, javaFile);
        }
        else
        {
            attr = FileAttributes.createRootListAttributes();
        }
        return attr;
    }

    public FilePathInfo getFilePathInfo(String path) throws ServiceException
    {
        FilePathInfo filePathInfo = new FilePathInfo();
        if (path != null && !path.equals(""))
        {
            java.io.File javaFile = new java.io.File(path);
            filePathInfo.mAbsolutePath = javaFile.getAbsolutePath();
            filePathInfo.mAbsolutePath = cutTrailingZeros(filePathInfo.mAbsolutePath);
            try
            {
                // Canonical resolution follows symbolic links and "..", and it can fail with an
                // IOException, which leaves the canonical path null.
                filePathInfo.mCanonicalPath = javaFile.getCanonicalPath();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                FileService.log.severe("Error reading canonical file path for \""
                    + filePathInfo.mAbsolutePath + "\": " + e.getLocalizedMessage());
                filePathInfo.mCanonicalPath = null;
            }
            catch (NoSuchElementException e)
            {
                e.printStackTrace();
                FileService.log.severe("Error reading canonical file path for \""
                    + filePathInfo.mAbsolutePath + "\": " + e.getLocalizedMessage());
                filePathInfo.mCanonicalPath = null;
            }

            // If stripping NULs left nothing, the canonical path is used instead, and that may
            // itself be null.
            if (filePathInfo.mAbsolutePath.length() == 0)
            {
                filePathInfo.mAbsolutePath = filePathInfo.mCanonicalPath;
            }
        }
        else
        {
            filePathInfo.mAbsolutePath = null;
            filePathInfo.mCanonicalPath = null;
        }
        return filePathInfo;
    }

    public FileUriInfo getFileUriInfo(String path) throws ServiceException
    {
        FileUriInfo fileUriInfo = new FileUriInfo();
        if (path != null && !path.equals(""))
        {
            java.io.File javaFile = new java.io.File(path);
            URI uri = javaFile.toURI();
            URL url = null;

            try
            {
                url = javaFile.toURL();
            }
            catch (MalformedURLException e)
            {
            }

            fileUriInfo.mURI = (uri == null ? null : uri.toString());
            fileUriInfo.mURL = (url == null ? null : url.toString());
        }
        else
        {
            fileUriInfo.mURI = null;
            fileUriInfo.mURL = null;
        }
        return fileUriInfo;
    }

    /**
     * The list's files stay null when the path is not a directory or cannot be read. For example,
     * "/sdcard" holding ".nomedia" and "DCIM", with the preference off, yields one entry "DCIM".
     */
    public DirectoryList listDirectory(String path)
    {
        boolean showHiddenFiles = showHiddenFilesPref(mContext);

        DirectoryList list = new DirectoryList();
        java.io.File[] files = null;
        if (path != null && !path.equals(""))
        {
            java.io.File javaFile = new java.io.File(path);
            if (javaFile.isDirectory() == true)
            {
                files = javaFile.listFiles();
            }
        }
        else
        {
            // A root such as "/" has an empty getName(), so the loop below names it by its path.
            files = java.io.File.listRoots();
        }

        if (files != null)
        {
            list.mFiles = new Vector<DirectoryList.Entry>();
            for (java.io.File entry : files)
            {
                String name = entry.getName();
                // The hidden check uses the raw name, before NUL characters are stripped.
                if (showHiddenFiles || !name.startsWith("."))
                {
                    name = cutTrailingZeros(name);

                    if (name.length() == 0)
                    {
                        name = cutTrailingZeros(entry.getPath());
                    }

                    list.addEntry(name, entry.isDirectory());
                }
            }
        }

        return list;
    }

    /**
     * Follows the same rules as listDirectory but returns names only, with no directory flags.
     */
    public FileNames listFiles(String path)
    {
        boolean showHiddenFiles = showHiddenFilesPref(mContext);

        FileNames list = new FileNames();
        java.io.File[] files = null;
        if (path != null && !path.equals(""))
        {
            java.io.File javaFile = new java.io.File(path);
            if (javaFile.isDirectory() == true)
            {
                files = javaFile.listFiles();
            }
        }
        else
        {
            files = java.io.File.listRoots();
        }

        if (files != null)
        {
            list.mFiles = new Vector<String>();
            for (java.io.File entry : files)
            {
                String name = entry.getName();
                if (showHiddenFiles || !name.startsWith("."))
                {
                    name = cutTrailingZeros(name);

                    if (name.length() == 0)
                    {
                        name = cutTrailingZeros(entry.getPath());
                    }

                    list.mFiles.add(name);
                }
            }
        }

        return list;
    }

    public File browseByURI(String uriString) throws ServiceException
    {
        File fileInfo = null;
        try
        {
            URI uri = new URI(uriString);
            // The File(URI) constructor accepts only an absolute hierarchical "file:" URI and
            // throws IllegalArgumentException otherwise, and that exception is not wrapped here.
            java.io.File javaFile = new java.io.File(uri);
            fileInfo = browseFile(mContext, javaFile);
        }
        catch (URISyntaxException e)
        {
            e.printStackTrace();
            throw new ServiceException(e.getMessage(), e);
        }
        return fileInfo;
    }

    /**
     * Unlike getFileInfo, an empty path is not mapped to the roots placeholder; use browseRoots
     * for that.
     */
    public File browse(String path) throws ServiceException
    {
        java.io.File javaFile = new java.io.File(path);
        return browseFile(mContext, javaFile);
    }

    public File browseRoots() throws ServiceException
    {
        File fileInfo = createRootsFileInfo();
        return browseRoots(mContext, fileInfo);
    }

    private static File browseFile(Context context, java.io.File javaFile)
        throws ServiceException
    {
        File fileInfo = createFileInfo(javaFile);
        fileInfo.mAttributes = createFileAttributes(fileInfo, javaFile);
        if (fileInfo.mAttributes.mIsDirectory == true)
        {
            // listFiles returns null for an unreadable directory, and browseDirectory then throws.
            java.io.File[] files = javaFile.listFiles();
            browseDirectory(context, fileInfo, files);
        }

        // The parent is attached last and holds only a name.
        setParent(fileInfo, javaFile);

        return fileInfo;
    }

    /**
     * Create only the file info, without parent and children.
     */
    private static File createFileInfo(java.io.File javaFile) throws ServiceException
    {
        if (javaFile == null)
        {
            throw new ServiceException("Must have uri or path to browse for file.");
        }

        File fileInfo = new File();
        fileInfo.mName = javaFile.getName();
        fileInfo.mName = cutTrailingZeros(fileInfo.mName);

        // For example, the root "/" has the name "", so its path "/" becomes the name.
        if (fileInfo.mName.length() == 0)
        {
            // a root has no name, so its path is used instead
            fileInfo.mName = javaFile.getPath();
            fileInfo.mName = cutTrailingZeros(fileInfo.mName);
        }

        fileInfo.mParent = null;
        fileInfo.mFiles = null;
        return fileInfo;
    }

    /**
     * Removes one NUL character per pass until none remain at the end, so "data" followed by two
     * NULs becomes "data". A null input is returned unchanged.
     */
    private static String cutTrailingZeros(String toFilter)
    {
        if (toFilter != null)
        {
            while (toFilter.endsWith(ZERO_STRING) == true)
            {
                // cut ending zero
                toFilter = toFilter.substring(0, toFilter.length() - 1);
            }
        }
        return toFilter;
    }

    private static File createRootsFileInfo() throws ServiceException
    {
        File fileInfo = new File();
        // The empty name marks this node as the virtual root list.
        fileInfo.mName = "";
        fileInfo.mAttributes = FileAttributes.createRootListAttributes();
        fileInfo.mParent = null;
        fileInfo.mFiles = null;

        return fileInfo;
    }

    /**
     * Browse the roots of the filesystem
     */
    private static File browseRoots(Context context, File fileInfo)
        throws ServiceException
    {
        File rootsFileInfo = null;
        // A null fileInfo occurs only when a caller passes null, and browseRoots() always passes a
        // fresh placeholder.
        if (fileInfo == null)
        {
            // no root to add
            rootsFileInfo = null;
        }
        else
        {
            // add the file system roots as children
            rootsFileInfo = fileInfo;
            java.io.File[] files = java.io.File.listRoots();
            browseDirectory(context, rootsFileInfo, files);
        }
        return rootsFileInfo;
    }

    /**
     * Set parent information.
     */
    private static void setParent(File fileInfo, java.io.File javaFile) throws ServiceException
    {
        // getParentFile returns null for a root, and also for a single-segment relative path such
        // as "data", and both cases get the roots placeholder as their parent.
        java.io.File parentFile = javaFile.getParentFile();
        if (parentFile != null)
        {
            try
            {
                // The parent node carries no attributes, parent or children.
                fileInfo.mParent = createFileInfo(parentFile);
            }
            catch (ServiceException e)
            {
                throw new ServiceException(String.format(
                    "Failed to read parent file info for \"%s\":\n%s", javaFile.getParent(),
                    e.getMessage()), e);
            }
        }
        else
        {
            fileInfo.mParent = createRootsFileInfo();
        }
    }

    /**
     * Browse the children of the directory
     */
    private static void browseDirectory(Context context, File fileInfo, java.io.File[] files)
        throws ServiceException
    {
        if (fileInfo == null)
        {
            throw new ServiceException("Missing file object");
        }

        boolean showHiddenFiles = showHiddenFilesPref(context);
        // The child list is set before the null check below, so the node already has an empty list
        // if that check throws.
        fileInfo.mFiles = new Vector<File>();
        if (files == null)
        {
            throw new ServiceException("Missing file object");
        }

        for (java.io.File javaFile : files)
        {
            try
            {
                if (showHiddenFiles || !javaFile.getName().startsWith("."))
                {
                    File childFileInfo = createFileInfo(javaFile);
                    // determine the attributes
                    childFileInfo.mAttributes = createFileAttributes(childFileInfo, javaFile);

                    fileInfo.mFiles.add(childFileInfo);
                }
            }
            catch (ServiceException e)
            {
                // Any failing child aborts the whole listing, and the message names that child.
                throw new ServiceException(String.format(
                    "Failed to read file info root file \"%s\":\n%s", javaFile.getName(),
                    e.getMessage()), e);
            }
        }
    }

    private static FileAttributes createFileAttributes(File fileInfo, java.io.File javaFile)
        throws ServiceException
    {
        if (javaFile == null)
        {
            throw new ServiceException("Must have uri or path to browse for file.");
        }

        FileAttributes fileAttr = new FileAttributes();
        // Each query hits the filesystem separately, so the values may come from slightly
        // different moments.
        fileAttr.mIsDirectory = javaFile.isDirectory();

        // attributes
        fileAttr.mExists = javaFile.exists();
        fileAttr.mIsFile = javaFile.isFile();
        fileAttr.mIsHidden = javaFile.isHidden();
        fileAttr.mCanRead = javaFile.canRead();
        fileAttr.mCanWrite = javaFile.canWrite();
        fileAttr.mLength = javaFile.length();
        fileAttr.mLastModified = javaFile.lastModified();

        return fileAttr;
    }
}
