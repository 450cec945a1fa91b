package com.obtazo.android.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The string literals in this class are table, column, action and MIME identifiers, not text shown
 * to users.
 */
@SuppressWarnings("nls")
public final class MediaLibraryContract
{


   /**
    * A content MIME type prefix.
    */
   protected static final String NERO_CONTENT_TYPE_DIR  = "vnd.android.cursor.dir/vnd.nero.";

   /**
    * A content MIME type prefix.
    */
   protected static final String NERO_CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.nero.";
   /**
    * Result constants.
    */
   public static final int       RESULT_OK              = -1;
   /**
    * RESULT_OK is -1, the same as Activity.RESULT_OK. Here 0 means failed, and RESULT_CANCELLED is
    * 1, so it is not Activity.RESULT_CANCELED (0). Codes from this contract and from the platform
    * must not be compared as if they shared meanings.
    */
   public static final int       RESULT_FAILED          = 0;
   /** Action was cancelled by user */
   public static final int       RESULT_CANCELLED       = 1;
   public static final int       RESULT_NO_NETWORK      = 5;
   public static final int       RESULT_DEVICE_OFFLINE  = 6;
   /**
    * Built from this class's runtime package, so moving the class renames every action and extra
    * string, and intents sent under the old names stop matching. _ACTION and _EXTRA read this
    * field by its qualified name, which the compiler accepts even if they come first, so this line
    * must stay above them or they would be built from null.
    */
   private static final String   _PACKAGE               = MediaLibraryContract.class.getPackage().getName();
   /**
    * Android Intent ACTION.
    */
   private static final String   _ACTION                = MediaLibraryContract._PACKAGE + ".action";
   /**
    * Android Intent EXTRA.
    */
   private static final String   _EXTRA                 = MediaLibraryContract._PACKAGE + ".extra";
   /**
    * Updates the icon for the device.
    */
   public static final String   ACTION_DEV_UPDATE_ICON = _ACTION + ".UPDATE_DEV_ICON";
   /**
    * Selects a service.
    */
   public static final String   ACTION_SERVICE_SELECT  = _ACTION + ".SERVICE_SELECT";
   /**
    * Updates the meta data for the service.
    */
   public static final String   ACTION_SERVICE_UPDATE  = _ACTION + ".SERVICE_UPDATE";
   /**
    * Deletes an item.
    */
   public static final String   ACTION_ITEM_DELETE     = _ACTION + ".ITEM_DELETE";
   /**
    * Updates the icon for an item.
    */
   public static final String   ACTION_ITEM_UPDATE_ICON= _ACTION + ".UPDATE_ITEM_ICON";
   /**
    * The result receiver for an Intent operation.
    */
   public static final String   EXTRA_RESULT_RECEIVER  = _EXTRA + ".RESULT_RECEIVER";
   /**
    * The error message returned for an Intent operation.
    */
   public static final String   EXTRA_ERROR_MSG        = _EXTRA + ".ERROR_MSG";
   /**
    * The service ID as an extra.
    */
   public static final String   EXTRA_SERVICE_ID       = _EXTRA + ".SERVICE_ID";

   /**
    * An URI stream of data.
    */
   public static final String   EXTRA_STREAM_URI       = _EXTRA + ".STREAM_URI";

   /**
    * A list of stream URIs.
    */
   public static final String   EXTRA_STREAM_URIS      = _EXTRA + ".STREAM_URIS";

   /**
    * The MIME types.
    */
   public static final String   EXTRA_MIME_TYPES       = _EXTRA + ".MIME_TYPES";

   /**
    * An ACTION.
    */
   public static final String   EXTRA_ACTION           = _EXTRA + ".ACTION";

   /**
    * The INITIAL flag.
    */
   public static final String   EXTRA_INITIAL          = _EXTRA + ".INITIAL";

   /**
    * An item ID.
    */
   public static final String   EXTRA_ITEM_ID          = _EXTRA + ".ITEM_ID";

   /**
    * An item URI.
    */
   public static final String   EXTRA_BROWSE_URI       = _EXTRA + ".BROWSE_URI";

   /**
    * A query component of a URI.
    */
   public static final String   EXTRA_QUERY_PARAMS     = _EXTRA + ".QUERY_PARAMS";

   /**
    * The view mode.
    */
   public static final String   EXTRA_VIEW_MODE        = _EXTRA + ".VIEW_MODE";
   /**
    * The AUTHORITY of the ContentProvider.
    */
   public static String                 AUTHORITY      = null;

   /**
    * Base columns for any item that can be browsed.
    */
   public interface BrowseableColumns extends BaseColumns, IconColumns
   {
      String IS_DIRECTORY      = "is_directory";
      String DISPLAY_NAME      = "_display_name";
      String SIZE              = "_size";
      String COUNT_CHILDREN    = "count_children";
      String SERVICE_ID        = "service_id";
      String DATE_MODIFIED     = "date_modified";
      String MEDIA_TYPE        = "media_type";
   }

   /**
    * Columns of an icon.
    */
   public interface IconColumns
   {
      String ICON_URI          = "icon_uri";
      String ICON_REMOTE       = "icon_remote";
      String ICON_STATUS       = "icon_status";
   }

   /**
    * The status of an icon.
    */
   public static class Icon implements IconColumns
   {
      public static final int STATUS_NONE    = 0;
      public static final int STATUS_PENDING = 10;
      /**
       * These numbers are stored in the icon_status column, so the values count, not the order
       * they are declared in. STATUS_LOCAL is 5, which sits between NONE and PENDING. Changing a
       * number makes rows already stored read as a different status.
       */
      public static final int STATUS_LOCAL   = 5;
      public static final int STATUS_LOADING = 15;
      public static final int STATUS_LOADED  = 20;
   }

   /**
    * Columns of a Device.
    */
   public interface DevicesColumns extends BaseColumns, IconColumns
   {
      String DEVICE_NAME       = "device_name";
      String DEVICE_TYPE       = "device_type";
      String DEVICE_URI        = "device_uri";
      String DEVICE_KEY        = "device_key";
      String USER_ID           = "user_id";
      String DEVICE_MIME_TYPES = "device_mime_types";
      String DEVICE_STATUS     = "device_status";
      String KIND              = "kind";
   }

   /**
    * Components of a Device.
    */
   public static class Devices implements DevicesColumns
   {
      public static final int    STATUS_NONE         = 0;
      public static final int    STATUS_OFFLINE      = 1;
      public static final int    STATUS_ONLINE       = 2;
      public static final int    STATUS_CONNECTED    = 3;
      public static final String STATUS_TEXT_ONLINE  = "online";
      public static final String STATUS_TEXT_OFFLINE = "offline";
      /**
       * Devices.CONTENT_DIR is a compile-time constant, so this qualified forward reference is
       * inlined and reads "devices", not null. The value is
       * "vnd.android.cursor.dir/vnd.nero.devices". Making CONTENT_DIR non-final or computed would
       * break that.
       */
      public static final String CONTENT_TYPE_DIR    = NERO_CONTENT_TYPE_DIR + Devices.CONTENT_DIR;
      public static final String CONTENT_TYPE_ITEM   = NERO_CONTENT_TYPE_ITEM + Devices.CONTENT_DIR;
      public static final String TABLE_NAME          = "devices";
      public static final String CONTENT_DIR         = "devices";
      /**
       * This stays null until getContentUri runs with AUTHORITY set.
       */
      private static Uri         CONTENT_URI         = null;
      public static final String TRIGGER_CLEANUP     = "trigger_devices_cleanup";


      /**
       * Get the URI for this table.
       *
       * @return the given URI or
       *         null if the AUTHORITY does not exist
       */
      public static Uri getContentUri()
      {
         if (CONTENT_URI == null && !TextUtils.isEmpty(AUTHORITY))
         {
            CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_DIR);
         }
         return CONTENT_URI;
      }


      /**
       * Get the deviceName for this database id.
       *
       * @return the deviceName for this database id
       */
      public static String getDeviceNameForId(final Context ctx, final long deviceId)
      {
         String result = null;
         final ContentResolver cr = ctx.getContentResolver();
         final Uri contentUri = getContentUri();
         final String[] projection =
         {
               BaseColumns._ID, DEVICE_NAME
         };
         // The id is bound as a string argument rather than pasted into the SQL. For id 7 this
         // gives "_id=(?)" with the argument "7".
         final String selection = BaseColumns._ID + "=(?)";
         final String[] selectionArgs =
               {
                     Long.toString(deviceId)
               };

         Cursor cursor = null;
         try
         {
            cursor = cr.query(contentUri, projection, selection, selectionArgs, null);
            // The result stays null when the query returns no cursor or no matching row. Only the
            // first row is read.
            if (cursor != null && cursor.moveToFirst())
            {
               // DEVICE_NAME is in the projection, so the index is found in this cursor.
               final int nameIdx = cursor.getColumnIndex(DEVICE_NAME);
               result = cursor.getString(nameIdx);
            }
         }
         finally
         {
            // The cursor is closed on every path, including when reading it throws.
            if (cursor != null)
            {
               cursor.close();
            }
         }
         return result;
      }


      /**
       * Get ID for device key, for the user with id 0.
       *
       * @param contentResolver the content resolver
       * @param devKey the device key
       * @return ID for the device.
       */
      public static long getIdForDeviceKey(final ContentResolver contentResolver, final String devKey)
      {
         // The convenience overload always looks the key up under content user id 0.
         return getIdForDeviceKey(contentResolver, devKey, 0);
      }


      /**
       * Get ID for device key.
       *
       * @param contentResolver the content resolver
       * @param devKey the device key
       * @param idContentUser id of content user
       * @return ID for the device.
       */
      public static long getIdForDeviceKey(final ContentResolver contentResolver, final String devKey,
            final long idContentUser)
      {
         final StringBuilder builderSel = new StringBuilder();
         // This builds "(device_key=?) AND (user_id=?)". The key and the user id are bound in that
         // order, so a key matches only together with its user.
         builderSel.append("(").append(DEVICE_KEY).append("=").append("?)").append(" AND ");
         builderSel.append("(").append(USER_ID).append("=").append("?)");

         return ContentUtils.getId(contentResolver, getContentUri(), builderSel.toString(),
               new String[] { devKey, String.valueOf(idContentUser) });
      }
   }


   /**
    * Columns of a User.
    */
   public interface UsersColumns extends BaseColumns
   {
      String USER_KEY    = "user_key";
      String STATUS      = "status";
      String DISPLAY_NAME= "_display_name";
      String EMAIL       = "email";
      String NICKNAME    = "nickname";
      String LAST_LOGIN  = "last_login";
   }


   /**
    * Components of a User.
    */
   public static class Users implements UsersColumns
   {
      /**
       * User login values are separate from the Connections status values, where logged in is 4.
       * Each set belongs only to its own table's status column.
       */
      public static final int    STATUS_LOGGED_OUT= 0;
      public static final int    STATUS_LOGGED_IN = 1;
      public static final String CONTENT_TYPE_DIR = NERO_CONTENT_TYPE_DIR + Users.CONTENT_DIR;
      public static final String CONTENT_TYPE_ITEM= NERO_CONTENT_TYPE_ITEM + Users.CONTENT_DIR;
      public static final String TABLE_NAME       = "users";
      public static final String CONTENT_DIR      = "users";
      private static Uri         CONTENT_URI      = null;
      public static final String TRIGGER_CLEANUP  = "trigger_users_cleanup";


      /**
       * Get the URI for this table.
       *
       * @return the given URI or
       *         null if the AUTHORITY does not exist
       */
      public static Uri getContentUri()
      {
         if (CONTENT_URI == null && !TextUtils.isEmpty(AUTHORITY))
         {
            CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_DIR);
         }
         return CONTENT_URI;
      }


      /**
       * Get the user id for this user key.
       *
       * @return the user id for this user key
       */
      public static long getIdForUserKey(final ContentResolver contentResolver, final String uid)
      {
         return ContentUtils.getId(contentResolver, getContentUri(), UsersColumns.USER_KEY + "=?",
               new String[] { uid });
      }


      /**
       * Get the user id of the current user.
       *
       * @return the user id of the current user
       */
      public static long getIdForCurrentUser(final ContentResolver contentResolver)
      {
         // This finds the current user by status = 1 (STATUS_LOGGED_IN), not by key.
         return ContentUtils.getId(contentResolver, getContentUri(), UsersColumns.STATUS + "=?",
               new String[] { String.valueOf(STATUS_LOGGED_IN) });
      }
   }


   /**
    * Columns of a Service.
    */
   public interface ServicesColumns extends BaseColumns
   {
      String SERVICE_KEY  = "service_key";
      String SERVICE_NAME = "service_name";
      String SERVICE_URI  = "service_uri";
      String SERVICE_TYPE = "service_type";
      String DEVICE_ID    = "device_id";
      String SIZE_MAX     = "size_max";
      String SIZE_CURRENT = "size_current";
      String SERVICE_PLAY_SPEED = "service_play_speed";
   }


   /**
    * Components of a Service.
    */
   public static class Services implements ServicesColumns, DevicesColumns
   {
      public static final String CONTENT_TYPE_DIR = NERO_CONTENT_TYPE_DIR + Services.CONTENT_DIR;
      public static final String CONTENT_TYPE_ITEM= NERO_CONTENT_TYPE_ITEM + Services.CONTENT_DIR;
      public static final String TABLE_NAME       = "services";
      public static final String CONTENT_DIR      = "services";
      public static final String VIEW_NAME_DEVS   = "services_devices";
      public static final String INDEX_SERVICE_TYPE = "idx_services_service_type";
      public static final String INDEX_DEVICE_ID    = "idx_services_device_id";
      private static Uri         CONTENT_URI        = null;


      /**
       * Get the URI for this table.
       *
       * @return the given URI or
       *         null if the AUTHORITY does not exist
       */
      public static Uri getContentUri()
      {
         if (CONTENT_URI == null && !TextUtils.isEmpty(AUTHORITY))
         {
            CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_DIR);
         }
         return CONTENT_URI;
      }


      /**
       * Get the id for this service key.
       *
       * @return the id for this service key
       */
      public static long getIdForServiceKey(final ContentResolver contentResolver, final String serviceKey,
            final long idContentDev)
      {
         final StringBuilder builderSel = new StringBuilder();
         // This builds "(service_key=?) AND (device_id=?)". The same service key can exist under
         // several devices, so the device id is needed to pick one row.
         builderSel.append("(").append(SERVICE_KEY).append("=").append("?)");
         builderSel.append(" AND ").append("(").append(DEVICE_ID).append("=").append("?)");

         return ContentUtils.getId(contentResolver, getContentUri(), builderSel.toString(), new String[] { serviceKey,
               String.valueOf(idContentDev) });
      }


      /**
       * Retrieves the playback speeds supported by service with serviceId
       * 
       * @param context the context
       * @param serviceId the service id
       * @return the comma separated playback speeds as a list
       */
      public static List<String> getPlaybackSpeeds(final Context context, final long serviceId)
      {
         final ContentResolver contentResolver = context.getContentResolver();

         final StringBuilder builderSel = new StringBuilder();
         builderSel.append("(").append(_ID).append("=").append("?)");

         // The stored speeds are split on commas with no trimming. "1.0,1.5,2" gives ["1.0",
         // "1.5", "2"], and "1.0, 1.5" keeps " 1.5" with its space. An empty string gives one
         // empty element, and trailing empty parts are dropped. Arrays.asList returns a fixed-size
         // list, so callers cannot add to or remove from it.
         return Arrays.asList(ContentUtils.getContentString(contentResolver, getContentUri(), SERVICE_PLAY_SPEED,
               builderSel.toString(), new String[] { String.valueOf(serviceId) }).split(","));
      }


      public static List<String> getSupportedMimeTypesByService(final Context context, final long serviceId)
      {
         // This takes two lookups. The service row gives its device id, and the MIME types are
         // then read from that device's row, not from the service.
         final long deviceId = getDeviceIdForServiceId(context, serviceId);
         final Uri uriContent = ContentUris.withAppendedId(Devices.getContentUri(), deviceId);
         // DEVICE_MIME_TYPES and DEVICE_NAME resolve through DevicesColumns, which Services also
         // implements. This projection therefore addresses the devices table.
         final String[] proj ={DEVICE_MIME_TYPES, DEVICE_NAME};
         final ContentValues cv = ContentUtils.getContent(context, uriContent, proj);
         final String mimeTypes = cv.getAsString(DEVICE_MIME_TYPES);
         // A null column yields an empty ArrayList that can be modified. A non-null column yields
         // a fixed-size Arrays.asList view. Callers should treat both as read-only. Splitting
         // follows the same comma rules as the playback speeds.
         return (mimeTypes != null) ? Arrays.asList(mimeTypes.split(",")) : new ArrayList<String>();
      }


      public static long getDeviceIdForServiceId(final Context context, final long idContentService)
      {
         final Uri uriContent = ContentUris.withAppendedId(getContentUri(), idContentService);
         final ContentValues cv = ContentUtils.getContent(context, uriContent, new String[]
               { DEVICE_ID });
         return ContentUtils.getLongValue(cv.getAsLong(DEVICE_ID));

      }

   }


   /**
    * Columns of a Connection.
    */
   public interface ConnectionsColumns extends BaseColumns
   {
      String STATUS       = "status";
      String SERVICE_ID   = "service_id";
      String USER_ID      = "user_id";
      String TYPE         = "type";
      String ERROR_REASON = "error_reason";
      String AUTO_SERVICE = "auto_service";
   }


   /**
    * Components of a Connection.
    */
   public static class Connections implements ConnectionsColumns
   {
      /**
       * These values are stored in the connections status column. STATUS_UNKNOWN is -1, which is
       * what getDefaultValues writes on reset.
       */
      public static final int      STATUS_UNKNOWN      = -1;
      public static final int      STATUS_DISCONNECTING= 0;
      public static final int      STATUS_LOGGED_OUT   = 1;
      public static final int      STATUS_DISCONNECTED = 2;
      public static final int      STATUS_CONNECTING   = 3;
      public static final int      STATUS_LOGGED_IN    = 4;
      public static final int      STATUS_CONNECTED    = 5;
      public static final int      REASON_DEFAULT      = 0;

      public static final String CONTENT_TYPE_DIR = NERO_CONTENT_TYPE_DIR + Connections.CONTENT_DIR;
      public static final String CONTENT_TYPE_ITEM    = NERO_CONTENT_TYPE_ITEM + Connections.CONTENT_DIR;
      public static final String TABLE_NAME       = "connections";
      public static final String CONTENT_DIR      = "connections";
      private static Uri         CONTENT_URI      = null;


      /**
       * Get the URI for this table.
       *
       * @return the given URI or
       *         null if the AUTHORITY does not exist
       */
      public static Uri getContentUri()
      {
         if (CONTENT_URI == null && !TextUtils.isEmpty(AUTHORITY))
         {
            CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_DIR);
         }
         return CONTENT_URI;
      }


      /**
       * Get the id for this connection type.
       *
       * @return the id for this connection type
       */
      public static long getIdForType(final ContentResolver contentResolver, final int type)
      {
         return ContentUtils.getId(contentResolver, getContentUri(), TYPE + "=?", new String[] { String.valueOf(type) });
      }


      /**
       * Get reset connection values.
       *
       * @return ContentValues wit the reset connection values
       */
      public static ContentValues getDefaultValues()
      {
         final ContentValues values = new ContentValues();
         // User and service ids of 0 together with STATUS_UNKNOWN form the reset state that
         // resetConnection writes.
         values.put(USER_ID, 0);
         values.put(SERVICE_ID, 0);
         values.put(STATUS, STATUS_UNKNOWN);
         values.put(ERROR_REASON, REASON_DEFAULT);
         return values;
      }


      /**
       * Reset the connection.
       */
      public static void resetConnection(final ContentResolver contentResolver, final int type)
      {
         // This updates every existing row of the given type back to the defaults. It inserts
         // nothing when no such row exists, and the count of changed rows is not returned.
         contentResolver.update(getContentUri(), getDefaultValues(), TYPE + "=?", new String[] { String.valueOf(type) });
      }
   }

   /**
    * Columns of an Item.
    */
   public interface ItemsColumns extends BrowseableColumns
   {
      String TITLE        = "title";
      String PATH         = "path";
      String PARENT_ID    = "parent_id";
      String MIME_TYPE    = "mime_type";
      String DATE_CREATED = "date_created";
   }


   /**
    * Components of an Item.
    */
   public static class Items implements ItemsColumns
   {
      /**
       * These values are stored in media_type columns, so existing numbers must stay fixed. New
       * kinds need numbers not already taken.
       */
      public static final int    MEDIA_TYPE_UNKNOWN  = -1;
      public static final int    MEDIA_TYPE_NONE     = 0;
      public static final int    MEDIA_TYPE_IMAGE    = 1;
      public static final int    MEDIA_TYPE_AUDIO    = 2;
      public static final int    MEDIA_TYPE_VIDEO    = 3;
      public static final int    MEDIA_TYPE_SYNCUP   = 4;
      public static final int    MEDIA_TYPE_PLAYLIST = 5;
      public static final int    MEDIA_TYPE_DIRECTORY= 8;
      public static final String TABLE_NAME          = "items";
      public static final String INDEX_SERVICE_ID    = "idx_items_service_id";
      public static final String INDEX_MEDIA_TYPE    = "idx_items_media_type";
      public static final String CONTENT_TYPE_DIR    = NERO_CONTENT_TYPE_DIR + Items.CONTENT_DIR;
      public static final String CONTENT_TYPE_ITEM   = NERO_CONTENT_TYPE_ITEM + Items.CONTENT_DIR;
      public static final String CONTENT_DIR         = "items";
      public static final String TRIGGER_CLEANUP     = "trigger_items_cleanup";
   }

   /**
    * Columns of a Category.
    */
   public interface CategoryColumns extends BaseColumns
   {
      public static final String DATE_MIN = "date_min";
      String CATEGORY                     = "category";
   }

   /**
    * Components of a Category.
    */
   public static class Category implements CategoryColumns, BrowseableColumns
   {
      public static enum CategoryValue
      {
         RecentlyAdded,
         Music,
         Pictures,
         Video,
         MySyncUPFiles;
      }

      public static final String TABLE_NAME       = "category";
      public static final String VIEW_NAME_ITEMS  = "category_items";
      public static final String CONTENT_TYPE_DIR = NERO_CONTENT_TYPE_DIR + Category.CONTENT_DIR;
      public static final String CONTENT_TYPE_ITEM= NERO_CONTENT_TYPE_ITEM + Category.CONTENT_DIR;
      public static final String CONTENT_DIR      = "category";
      public static final String INDEX_MEDIA_TYPE = "idx_category_media_type";
   }

   /**
    * Columns of a Playable.
    */
   public interface PlayableColumns extends MultimediaColumns
   {
      String ARTIST        = "artist";
      String ALBUM         = "album";
      String GENRE         = "genre";
      String YEAR          = "year";
      String DURATION      = "duration";
      String RATING        = "rating";
      String ARTIST_ID     = "artist_id";
      String ALBUM_ID      = "album_id";
      String TRANSCODE_INFO= "transcode_info";
      String TRACK         = "track";
   }


   /**
    * Components of a Playable.
    */
   public static class Playable implements PlayableColumns, BrowseableColumns
   {
      public static final String TABLE_NAME       = "playable";
      public static final String VIEW_NAME_ITEMS  = "playable_items";
      public static final String CONTENT_TYPE_DIR = NERO_CONTENT_TYPE_DIR + Playable.CONTENT_DIR;
      public static final String CONTENT_TYPE_ITEM= NERO_CONTENT_TYPE_ITEM + Playable.CONTENT_DIR;
      public static final String CONTENT_DIR      = "playable";
      public static final String TRIGGER_CLEANUP  = "trigger_playable_cleanup";
      public static final String INDEX_ARTIST_ID  = "idx_playable_artist_id";
      public static final String INDEX_ALBUM_ID   = "idx_playable_album_id";
   }


   /**
    * Components of a Album.
    */
   public static class Album implements AlbumColumns, BrowseableColumns
   {
      public static final String TABLE_NAME           = "album";
      public static final String VIEW_NAME_ITEMS      = "album_items";
      public static final String CONTENT_TYPE_DIR   = NERO_CONTENT_TYPE_DIR + Album.CONTENT_DIR;
      public static final String CONTENT_TYPE_ITEM  = NERO_CONTENT_TYPE_ITEM + Album.CONTENT_DIR;
      public static final String CONTENT_DIR          = "album";

      public static final String TRIGGER_VIEW_DELETE= "trigger_album_items_delete";
   }


   /**
    * Components of a Artist.
    */
   public static class Artist implements ArtistColumns, BrowseableColumns
   {
      public static final String TABLE_NAME           = "artist";
      public static final String VIEW_NAME_ITEMS      = "artist_items";
      public static final String CONTENT_TYPE_DIR     = NERO_CONTENT_TYPE_DIR + Artist.CONTENT_DIR;
      public static final String CONTENT_TYPE_ITEM    = NERO_CONTENT_TYPE_ITEM + Artist.CONTENT_DIR;
      public static final String CONTENT_DIR          = "artist";

      public static final String TRIGGER_VIEW_DELETE= "trigger_artist_items_delete";
   }


   /**
    * Components of a Month.
    */
   public static class Month implements MonthColumns, BrowseableColumns
   {
      public static final String TABLE_NAME       = "month";
      public static final String VIEW_NAME_ITEMS  = "month_items";
      public static final String CONTENT_TYPE_DIR = NERO_CONTENT_TYPE_DIR + Month.CONTENT_DIR;
      public static final String CONTENT_TYPE_ITEM= NERO_CONTENT_TYPE_ITEM + Month.CONTENT_DIR;
      public static final String CONTENT_DIR      = "month";

   }


   /**
    * Components of a Year.
    */
   public static class Year implements YearColumns, BrowseableColumns
   {
      public static final String TABLE_NAME       = "year";
      public static final String VIEW_NAME_ITEMS  = "year_items";
      public static final String CONTENT_TYPE_DIR = NERO_CONTENT_TYPE_DIR + Year.CONTENT_DIR;
      public static final String CONTENT_TYPE_ITEM= NERO_CONTENT_TYPE_ITEM + Year.CONTENT_DIR;
      public static final String CONTENT_DIR      = "year";

      public static final String TRIGGER_VIEW_DELETE= "trigger_year_items_delete";
   }


   /**
    * Components of a Viewable table.
    */
   public static class Viewable implements ViewableColumns, BrowseableColumns
   {
      public static final String TABLE_NAME        = "viewable";
      public static final String VIEW_NAME_ITEMS   = "viewable_items";
      public static final String CONTENT_TYPE_DIR  = NERO_CONTENT_TYPE_DIR + Viewable.CONTENT_DIR;
      public static final String CONTENT_TYPE_ITEM = NERO_CONTENT_TYPE_ITEM + Viewable.CONTENT_DIR;
      public static final String CONTENT_DIR       = "viewable";
      public static final String TRIGGER_CLEANUP   = "trigger_viewable_cleanup";
      public static final String INDEX_CREATED_MONTH_ID = "idx_viewable_created_month_id";
      public static final String INDEX_CREATED_YEAR_ID = "idx_viewable_created_year_id";
   }


   /**
    * Components of a Video table.
    */
   public static class Video implements PlayableColumns, ViewableColumns, BrowseableColumns
   {
      /**
       * Video takes MultimediaColumns through both PlayableColumns and ViewableColumns. Shared
       * names like TITLE resolve to one field, but a new constant with the same name in two of
       * these interfaces would make its unqualified use ambiguous.
       */
      public static final String TABLE_NAME        = "video";
      public static final String CONTENT_TYPE_DIR  = NERO_CONTENT_TYPE_DIR + Video.CONTENT_DIR;
      public static final String CONTENT_TYPE_ITEM = NERO_CONTENT_TYPE_ITEM + Video.CONTENT_DIR;
      public static final String CONTENT_DIR       = "video";
   }

   /**
    * Columns shared by multimedia items.
    */
   public static interface MultimediaColumns extends BaseColumns
   {
      /** Item title */
      String TITLE        = "title";
      /** Reference to the items table */
      String ITEM_ID      = "item_id";
      String DATE_CREATED = "date_created";
      /** Depending on the values of these fields are set: AlbumColumns, ArtistColumns or MonthColumns, YearColumns */
      String ID_FILTER_ONE = "id_filter_one";
      String ID_FILTER_TWO = "id_filter_two";
   }


   /**
    * Columns of a Viewable.
    */
   public static interface ViewableColumns extends MultimediaColumns
   {
      String CREATED_YEAR_ID  = "created_year_id";
      String CREATED_MONTH_ID = "created_month_id";
      String WIDTH            = "width";
      String HEIGHT           = "height";
   }


   /**
    * Columns of a month base definition.
    */
   public static interface MonthColumns extends BaseColumns
   {
      String VALUE      = "value";
      String MONTH_NAME = "month_name";
   }


   /**
    * Columns of a year base definition.
    */
   public static interface YearColumns extends BaseColumns
   {
      String VALUE    = "value";
      String YEAR_NAME= "year_name";
   }


   /**
    * Columns of an album base definition.
    */
   public static interface AlbumColumns extends BaseColumns
   {
      String ALBUM = "album";
   }


   /**
    * Columns of an artist base definition.
    */
   public static interface ArtistColumns extends BaseColumns
   {
      String ARTIST = "artist";
   }


   /**
    * Ensures non-instantiability.
    */
   private MediaLibraryContract()
   {
      // Prevent Instantiation
   }
}
