/*
 * Holds the names of attributes, elements, the namespace, files and directories used for sync
 * data, and lazily resolves two File locations on external storage. getSyncNodePathOnSDCard builds
 * on getNeroSyncPath, and both cache their result in static fields guarded by the one shared lock,
 * so each path is built once per process after its first success. If external storage reports no
 * directory, nothing is cached and null is returned, so a later call tries again.
 */
package com.obtazo.android.common.sync;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class SyncCommonDefines {

    // attribute
    public static final String ATTRIBUTE_NAME = "name";
    public static final String ATTRIBUTE_VALUE = "value";
    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_PATH = "path";
    public static final String ATTRIBUTE_DELETED = "deleted";
    public static final String ATTRIBUTE_READONLY = "readonly";
    public static final String ATTRIBUTE_VERSION = "version";
    public static final String ATTRIBUTE_DEVICEID = "device_id";

    // value
    public static final String ATTRIBUTE_VALUE_NAME_VOLUME_ID = "volume_id";
    public static final String ATTRIBUTE_VALUE_NAME_MAC = "mac";

    // element
    public static final String ELEMENT_COLLECTION = "collection";
    public static final String ELEMENT_IDENTIFIER = "identifier";
    public static final String ELEMENT_SYNC_NODE = "sync-node";

    // namespace
    public static final String NAMESPACE_PREFIX = "ncs";
    public static final String NAMESPACE = "http://www.vendor.example/";

    // file name
    public static final String SYNCNODEXMLFILENAME = "sync_node.xml";
    public static final String NEROSYNCDIR = "_nero_sync";
    public static final String NEROSYNCREPOSITORY = "_ncsync_repository";

    /**
     * Cached sync directory; stays null until getNeroSyncPath resolves external storage.
     */
    private static File sNEROSYNCPATH = null;
    private static File sSYNCNODEXMLSDPATH = null;
    /**
     * Shared by both getters, so a getter can call the other while already holding it.
     */
    private static Object sMutex = new Object();

    /**
     * Get root directory for storing synchronization information on SD-Card
     */
    public static final File getNeroSyncPath() {
        // The unlocked check skips the lock once the path is cached; the second check inside the
        // lock stops two threads that both saw null from building it twice.
        if (sNEROSYNCPATH == null) {
            synchronized (sMutex) {
                if (sNEROSYNCPATH == null) {
                    File sdcard = Environment.getExternalStorageDirectory();
                    // Returns without caching, so the next call asks the platform again instead of
                    // keeping a null result.
                    if (sdcard == null) {
                        Log.e(SyncCommonDefines.class.getSimpleName(), "getNeroSyncPath: failed to retrieve the path of the SD Card");
                        return null;
                    }
                    sNEROSYNCPATH = new File(sdcard, NEROSYNCDIR);
                }
            }
        }
        return sNEROSYNCPATH;
    }

    /**
     * Get file for managing sync nodes on SD-Card
     */
    public static final File getSyncNodePathOnSDCard() {
        if (sSYNCNODEXMLSDPATH == null) {
            synchronized (sMutex) {
                if (sSYNCNODEXMLSDPATH == null) {
                    // Called while sMutex is already held; Java monitors are reentrant, so the
                    // nested synchronized block in getNeroSyncPath does not block.
                    File nerosyncdir = getNeroSyncPath();
                    
                    // When the directory cannot be resolved the field stays null, null is
                    // returned, and the lookup is retried on the next call.
                    if (nerosyncdir != null) {
                        sSYNCNODEXMLSDPATH = new File(nerosyncdir, SYNCNODEXMLFILENAME);
                    }
                }
            }
        }
        
        return sSYNCNODEXMLSDPATH;
    }

}
