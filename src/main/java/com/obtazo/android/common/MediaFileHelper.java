package com.obtazo.android.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class to find a locally stored file on various devices
 */
public class MediaFileHelper {
  public static final String MIME_TYPE_AUDIO = "audio";
  public static final String MIME_TYPE_IMAGE = "image";
  public static final String MIME_TYPE_VIDEO = "video";
  public static final String MIME_TYPE_APP   = "application";
  public static final String[] MIME_STRINGS_DOC = {"document","pdf","ms-word","ms-excel","ms-powerpoint"};
  
  private static final String LOG_TAG = MediaFileHelper.class.getSimpleName();
  
  private Context     context     = null;
  private Uri         uriMedia    = null;
  private Uri         uriContent  = null;
  private Uri         uriFile     = null;
  private String      strMimeType = null;
  
  /**
   * Constructor for MediaFileHelper
   * 
   * @param context State of the application
   * @param uriMedia reference to a media data file
   */
  public MediaFileHelper(Context context, Uri uriMedia) {
    this.context = context;
    this.uriMedia = uriMedia;
  }
  
  /**
   * Gets the URI to the media file, preferring the content.
   * 
   * @return Uri
   */
  public Uri getUri() {
    // Either URI may be null, so this returns null when the media can be resolved neither way.
    Uri uri = getUriContent();
    if (uri == null) {
      uri = getUriFile();
    }
    
    return uri;
  }
  
  /**
   * Gets the URI to the media with the content scheme.
   * 
   * @return Uri
   */
  public Uri getUriContent() {
    // Only a non-null result is cached. While no content URI can be found, every call repeats the
    // MediaStore queries.
    if (uriContent == null) {
      uriContent = discoverUriContent(uriMedia);
    }
    
    return uriContent;
  }

  /**
   * Gets the URI to the media with the file scheme.
   * 
   * @return Uri
   */
  public Uri getUriFile() {
    // Like getUriContent, a null result is not cached and discovery runs again on each call.
    if (uriFile == null) {
      uriFile = discoverUriFile(uriMedia);
    }
    
    return uriFile;
  }
  
  /**
   * Gets the MIME string associated with the media data.
   * 
   * @return MIME string
   */
  public String getMimeType() {
    if (strMimeType == null) {
      strMimeType = discoverMimeTypeForUri();
      
      // Building this message calls getUri, which can itself trigger content and file discovery.
      Log.d(LOG_TAG, "Found MIME type " + strMimeType + " for file " + this.getUri());
    }
    
    return strMimeType;
  }
  
  /**
   * Gets the requested content fields of the located media entry.
   * 
   * @param arrayStrFields String array of the requested fields
   * @return Content values map object containing the requested fields
   */
  public ContentValues getContent(String[] arrayStrFields) {
    // arrayStrFields must not be null. The result is empty when there is no content URI, no
    // matching row, or the provider rejects the query. Only the first row is copied.
    ContentValues cvResult = new ContentValues(arrayStrFields.length);
    Cursor cursorResult = null;
    Uri uriContent = getUriContent();
    
    if (uriContent != null) {
      try {
        cursorResult = context.getContentResolver().query(uriContent, arrayStrFields, null, null,
            null);
      
        if (cursorResult != null && cursorResult.moveToFirst()) {
          DatabaseUtils.cursorRowToContentValues(cursorResult, cvResult);
        }
        
      } catch (IllegalArgumentException e) {
        Log.w(LOG_TAG, "Failed to retrieve content for URI: " + uriContent.toString());
        
      } finally {
        if (cursorResult != null) {
          cursorResult.close();
        }
      }
    }
    
    return cvResult;
  }
  
  /**
   * Gets the context associated with this instance.
   * 
   * @return Context
   */
  protected Context getContext() {
    return context;
  }
  
  /**
   * Finds a URI to the content provider for the given data URI.
   * 
   * @param uriMedia URI of the media file data
   * @return the location of the media file's content
   */
  private Uri discoverUriContent(Uri uriMedia) {
    Uri uriContent = null;
    String strPathFile = null;
    
    if (uriMedia == null) {
      return uriContent;
      
    } else if (TextUtils.equals(uriMedia.getScheme(), ContentResolver.SCHEME_CONTENT)) {
      uriContent = uriMedia;
      
    } else if (TextUtils.isEmpty(uriMedia.getScheme()) || TextUtils.equals(uriMedia.getScheme(), ContentResolver.SCHEME_FILE)) {
      // getCanonicalPath returns null for a missing file, so no MediaStore search happens and the
      // content URI stays null.
      strPathFile = getCanonicalPath(uriMedia.getPath());
    }
    
    if (strPathFile != null) {
        
      // Set up the search location
      List<Uri> listContentUri = new ArrayList<Uri>();
      
      // Both paths are compared as strings. The canonical form from getCanonicalPath is what lets
      // symlinked or relative paths match the external storage prefix.
      if (strPathFile.startsWith(Environment.getExternalStorageDirectory().getPath())) {
        listContentUri.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        listContentUri.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        listContentUri.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        
      } else {
        listContentUri.add(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        listContentUri.add(MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
        listContentUri.add(MediaStore.Video.Media.INTERNAL_CONTENT_URI);
      }
      
      // Build the search term
      String[] arrayStrPath = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA };
      String[] arrayStrWhere = { strPathFile };
      Cursor cursorFile = null;
      long    lIdFile = 0;
        
      // The tables are searched in order: images, audio, then video. The loop stops at the first
      // table that has a row whose _data equals the canonical path, so a file listed in several
      // tables resolves to the earliest one.
      for (Iterator<Uri> iterUri = listContentUri.iterator(); iterUri.hasNext() && uriContent == null;) {
        Uri uriContentCurrent = iterUri.next();
        
        try {
          cursorFile = context.getContentResolver().query(uriContentCurrent, arrayStrPath,
              "_data=?", arrayStrWhere, null);
          
          if (cursorFile != null) {
            // A missing _id column throws IllegalArgumentException, which is caught below and
            // treated as no match for this table.
            int nIdColumn = cursorFile.getColumnIndexOrThrow(arrayStrPath[0]);
            
            if (cursorFile.moveToFirst()) {
              lIdFile = cursorFile.getLong(nIdColumn);
            }
          }
          
        } catch (IllegalArgumentException e) {
          Log.w(LOG_TAG, "Failed to ID for path: " + strPathFile);
          
        } finally {
          if (cursorFile != null) {
            cursorFile.close();
          }
        }
        
        // Clearing the reference matters because the finally block below closes whatever
        // cursorFile holds. If the next query throws before assigning, the cursor that was already
        // closed here would otherwise be closed a second time.
        cursorFile = null;
        
        // An ID of 0 is treated as "not found". Once an ID is found, uriContent is set and the
        // loop condition ends the search.
        if (lIdFile > 0) {
          uriContent = ContentUris.withAppendedId(uriContentCurrent, lIdFile);
        }
      }
    }
    
    return uriContent;
  }
  
  /**
   * Retrieves the file system location of the media.
   * 
   * @param uriMedia URI of the media file data
   * @return Uri of the data as a file
   */
  private Uri discoverUriFile(Uri uriMedia) {
    Uri uriFile = null;
    
    if (uriMedia != null) {
      
      // If it has no scheme or the file scheme, just return what came in
      if (TextUtils.isEmpty(uriMedia.getScheme())
          || TextUtils.equals(uriMedia.getScheme(), ContentResolver.SCHEME_FILE)) {
        uriFile = uriMedia;
      
      // If it came from content, do a little dance to get a file path
      } else if (TextUtils.equals(uriMedia.getScheme(), ContentResolver.SCHEME_CONTENT)) {
        Cursor cursorContent = null;
        String strPathFile = null;
        String[] arrayStrProject = { MediaStore.MediaColumns.DATA };
        
        try {
          cursorContent = context.getContentResolver().query(uriMedia, arrayStrProject, null, null,
              null);
            
          if (cursorContent != null && cursorContent.moveToFirst()) {
            // Like the _id lookup, a missing _data column throws IllegalArgumentException and is
            // handled by the catch below.
            int nFileColumn = cursorContent.getColumnIndexOrThrow(arrayStrProject[0]);
            strPathFile = cursorContent.getString(nFileColumn);
          }
          
        } catch (IllegalArgumentException e) {
          Log.w(LOG_TAG, "Failed to retrieve file path from URI: " + uriMedia.toString());
        
        } catch (SecurityException e) {
          Log.w(LOG_TAG, "Don't have permission to read URI: " + uriMedia.toString());
        
        } finally {
          if (cursorContent != null) {
            cursorContent.close();
          }
        }
        
        // As a fall-back, try to treat the URI itself as the file path
        if (TextUtils.isEmpty(strPathFile)) {
          strPathFile = uriMedia.toString();
        }
        
        // Create a new URI from the file path
        strPathFile = Uri.parse(strPathFile).getPath();
        File fileMedia = new File(strPathFile);
        
        try {
          if (fileMedia.exists()) {
            uriFile = Uri.fromFile(fileMedia);
          }
    
        } catch (SecurityException e) {
          Log.w(LOG_TAG, "Don't have permission to read path: " + strPathFile);
        }
      }
    }
    
    return uriFile;
  }
  
  /**
   * Gets the MIME string associated with the media data.
   * 
   * @return MIME string
   */
  private String discoverMimeTypeForUri() {
    // Each slot starts as "*" and is filled in independently. A major type taken from the
    // MediaStore table wins over the one reported by the resolver or guessed from the file. For
    // example, an audio-table URI whose detected type is "application/ogg" yields "audio/ogg".
    String[] arrayStrMime = { "*", "*" };
    String strMimeType = null;
    Uri uriContent = getUriContent();
    
    if (uriContent != null) {
      
      // Easy way to check if a URI is a media type
      String strUriAuth = uriContent.getAuthority();
      // The path-prefix checks are only meaningful for MediaStore URIs. Other providers can use
      // the same path layout for unrelated data.
      if (TextUtils.equals(strUriAuth, MediaStore.AUTHORITY)) {
        String strUriPath = uriContent.getPath();
        
        // For example, a path such as "/external/audio/media/12" matches the audio table prefix.
        if (strUriPath.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getPath())
            || strUriPath.startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.getPath())) {
          arrayStrMime[0] = "audio";
          
        } else if (strUriPath.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath())
            || strUriPath.startsWith(MediaStore.Images.Media.INTERNAL_CONTENT_URI.getPath())) {
          arrayStrMime[0] = "image";
          
        } else if (strUriPath.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.getPath())
            || strUriPath.startsWith(MediaStore.Video.Media.INTERNAL_CONTENT_URI.getPath())) {
          arrayStrMime[0] = "video";
        }
      }
      
      // Ask the content resolver if there is a type defined for the media
      strMimeType = ContentUtils.getContentString(context.getContentResolver(), uriContent,
          MediaStore.MediaColumns.MIME_TYPE, null, null);
    }
    
    // See if we can get a local path to the file...
    Uri uriFile = getUriFile();
    
    // ... and if so, check WebKit about the file type by extension
    if (TextUtils.isEmpty(strMimeType) && uriFile != null) {
      String strFilePath = uriFile.getPath();
      String strFileExtension = null;
      
      if (!TextUtils.isEmpty(strFilePath)) {
        // A name ending in '.' gives an empty extension, which the check below skips.
        int nPos = strFilePath.lastIndexOf('.');
        if (nPos >= 0) {
          strFileExtension = strFilePath.substring(nPos + 1);
        }
      }
      
      if (!TextUtils.isEmpty(strFileExtension)) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        
        strMimeType = mime.getMimeTypeFromExtension(strFileExtension);
        
        Log.d(LOG_TAG, "WebKit reports MIME type "+ strMimeType + " for file extension "
            + strFileExtension);
      }
    }
    
    // ... and if simply checking the extension failed, check the content being read
    if (TextUtils.isEmpty(strMimeType) && (uriFile != null || uriContent != null)) {
      InputStream isFile = null;
      // The file URI is preferred when both exist. openInputStream accepts both the file and
      // content schemes.
      Uri uriFileStream = (uriFile != null) ? uriFile : uriContent;
        
      try {
        isFile = context.getContentResolver().openInputStream(uriFileStream);
        
        if (isFile != null) {
          strMimeType = URLConnection.guessContentTypeFromStream(new BufferedInputStream(isFile));
          Log.d(LOG_TAG, "URLConnection reports MIME type " + strMimeType);
        }
        
      } catch (FileNotFoundException e) {
        Log.e(LOG_TAG, "Could not open URI " + uriFileStream, e);
        
      } catch (IOException e) {
        Log.e(LOG_TAG, "Could not read stream of " + uriFileStream, e);
        
      } finally {
        if (isFile != null) {
          try {
            isFile.close();
            
          } catch (IOException e) {
            Log.e(LOG_TAG, "Could not close stream of " + uriFileStream, e);
          }
        }
      }
    }
    
    // Join the pieces we've found back together again
    if (!TextUtils.isEmpty(strMimeType)) {
      String[] arrayStrTemp = TextUtils.split(strMimeType, "/");
      
      if (arrayStrTemp.length == 2) {
        if (arrayStrMime[0].equals("*")) {
          arrayStrMime[0] = arrayStrTemp[0];
        }
        
        arrayStrMime[1] = arrayStrTemp[1]; 
      }
    }
    
    strMimeType = TextUtils.join("/", arrayStrMime);
    // When nothing at all was found the result is "", not null. getMimeType therefore caches it
    // and never repeats the discovery.
    if ("*/*".equals(strMimeType)) {
      strMimeType = "";
    }
    
    return strMimeType;
  }
  
  /**
   * Tests if the MIME type is an image type.
   * 
   * @param strMimeType String containing the MIME type details
   * @return boolean true if the MIME details are for an image type
   */
  public static boolean isTypeOfImage(String strMimeType) {
    return isTypeOf(MIME_TYPE_IMAGE, strMimeType);
  }
  
  /**
   * Tests if the MIME type is an audio type.
   * 
   * @param strMimeType String containing the MIME type details
   * @return boolean true if the MIME details are for an audio type
   */
  public static boolean isTypeOfAudio(String strMimeType) {
    return isTypeOf(MIME_TYPE_AUDIO, strMimeType);
  }
  
  /**
   * Tests if the MIME type is an video type.
   * 
   * @param strMimeType String containing the MIME type details
   * @return boolean true if the MIME details are for an video type
   */
  public static boolean isTypeOfVideo(String strMimeType) {
    return isTypeOf(MIME_TYPE_VIDEO, strMimeType);
  }
  
  /**
   * Tests if the MIME type is an document type.
   * 
   * @param strMimeType String containing the MIME type details
   * @return boolean true if the MIME details are for an document type
   */
  public static boolean isTypeOfDocument(String strMimeType) {
    boolean blRet = false;
    // Only "application/..." types qualify. A match then needs one of MIME_STRINGS_DOC anywhere in
    // the string, for example "application/vnd.ms-excel" contains "ms-excel".
    if (isTypeOf(MIME_TYPE_APP,strMimeType)) {
      // guess a document...
      for (String strDoc: MIME_STRINGS_DOC) {
        if (strMimeType.contains(strDoc)) {
          blRet = true;
          break;
        }
      }
    }
    return blRet;
  }

  /**
   * Tests if the MIME details match the provided type.
   * 
   * @param strType String containing the base MIME type
   * @param strMimeType String containing the MIME type details
   * @return boolean true if the MIME details match the provided type
   */
  private static boolean isTypeOf(String strType, String strMimeType) {
    // This is a plain prefix test on the whole string. Null or empty input gives false.
    return !TextUtils.isEmpty(strMimeType) && strMimeType.startsWith(strType);
  }
  
  /**
   * Gets a normalized, absolute path for the given path string.
   *  
   * @param strPath String of the original path to the file
   * @return The canonical path, else the absolute path, else the passed-in file path;
   *         null if the path is null or the file does not exist
   */
  private static String getCanonicalPath(String strPath) {
    String strRet = null;
    
    if (strPath != null) {
      File fileFrom = new File(strPath);
      
      if (fileFrom.exists()) {
        try {
          strRet = fileFrom.getCanonicalPath();
        
        } catch (IOException e) {
          Log.w(LOG_TAG, "Could not read path: " + strPath);
        } catch (SecurityException e) {
          Log.w(LOG_TAG, "Don't have permission to read path: " + strPath);
        } catch (NullPointerException e) {
          Log.w(LOG_TAG, "Could get absolute path for: " + strPath);
        }
        
        // Falls back first to the absolute path, then to the raw input, so an existing file always
        // gets a non-null result.
        if (strRet == null) {
          try {
            strRet = fileFrom.getAbsolutePath();
            
          } catch (NullPointerException e) {
            Log.w(LOG_TAG, "Could get absolute path for: " + strPath);
          }
        }
        
        if (strRet == null) {
          strRet = strPath;
        }
      }
    }
    
    return strRet;
  }
  
  /**
   * Sends a command to the media scanner to rebuild a entry about a specific local file.
   * 
   * @param contextApplication Context object of the application
   * @param strFilePath the full path to the file to scan
   */
  public static void triggerMediaScannerFor(Context contextApplication, String strFilePath) {
    // The connection must be set on the proxy before connect(), because onMediaScannerConnected
    // dereferences it.
    MediaScannerClientProxy mscProxy = new MediaScannerClientProxy(strFilePath);
    MediaScannerConnection msConnection = new MediaScannerConnection(contextApplication, mscProxy);
    
    mscProxy.setConnection(msConnection);
    msConnection.connect();
  }
  
  
  /**
   * Client proxy class for MediaScannerConnection.
   */
  private static class MediaScannerClientProxy implements MediaScannerConnectionClient {
    private MediaScannerConnection connection = null;
    private String strPath = null;
    
    /**
     * Constructor for MediaScannerClientProxy.
     * 
     * @param strPath path name string of the file to scanner
     */
    public MediaScannerClientProxy(String strPath) {
      this.strPath = strPath;
    }
    
    /**
     * Sets the media scanner connection to use.
     * 
     * @param connection MediaScannerConnection object to scan with
     */
    public void setConnection(MediaScannerConnection connection) {
      this.connection = connection;
    }
    
    /**
     * Connection callback for MediaScannerConnectionClient.
     */
    @Override
    public void onMediaScannerConnected() {
      // A null MIME type lets the scanner infer the type from the file extension.
      connection.scanFile(strPath, null);
    }
    
    /**
     * Scan completion callback for MediaScannerConnectionClient.
     */
    @Override
    public void onScanCompleted(String strPath, Uri uri) {
      // Each connection serves exactly one file and is released once its scan finishes.
      connection.disconnect();
    }
  };
}
