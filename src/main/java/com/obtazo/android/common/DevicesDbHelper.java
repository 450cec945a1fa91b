/*
 * Creates and versions the SQLite database behind DevicesContentProvider: four tables, two indexes
 * on services, the services_devices view used for service reads, and two triggers that cascade
 * deletes from users to devices and from devices to services. Each object's SQL is built by a
 * private method and executed in onCreate in dependency order. Any version change is handled by
 * dropping every object and recreating the schema, so stored rows do not survive an upgrade.
 */
package com.obtazo.android.common;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DevicesDbHelper extends SQLiteOpenHelper {

    final static private String LOG_TAG = DevicesDbHelper.class.getSimpleName();

    final static private String DATABASE_NAME = "devices.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which discards
     * all existing rows.
     */
    final static private int DATABASE_VERSION = 11;

    public DevicesDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Tables come before the indexes, view and triggers because those statements name the tables;
     * a failure is logged and rethrown, so SQLiteOpenHelper does not complete the creation
     * transaction it runs this in.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(LOG_TAG, "Create new database " + DATABASE_NAME + " with version " + DATABASE_VERSION);
        try {
            db.execSQL(getSqlCreateTableUsers());
            db.execSQL(getSqlCreateTableDevices());
            db.execSQL(getSqlCreateTableServices());
            db.execSQL(getSqlCreateTableConnections());
            db.execSQL(getSqlCreateIndex("idx_services_device_id", "services", "device_id"));
            db.execSQL(getSqlCreateIndex("idx_services_service_type", "services", "service_type"));
            db.execSQL(getSqlCreateViewDeviceServices());
            db.execSQL(getSqlCreateTriggerDeviceCleanUp());
            db.execSQL(getSqlCreateTriggerUserCleanUp());

        } catch (SQLException ex) {
            Log.e(LOG_TAG, "Could not create DB " + DATABASE_NAME, ex);
            throw ex;
        }
    }

    /**
     * clearDatabase already recreates the schema, so the following onCreate finds every object
     * present and, since each statement uses IF NOT EXISTS, changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(LOG_TAG, "Upgrading database " + DATABASE_NAME + " from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        clearDatabase(db);
        onCreate(db);
    }

    /**
     * Drops triggers, the view and indexes before the tables they depend on, and connections and
     * services before devices and users; IF EXISTS lets it run on a partial or empty schema.
     */
    private void clearDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TRIGGER IF EXISTS trigger_users_cleanup");
        db.execSQL("DROP TRIGGER IF EXISTS trigger_devices_cleanup");
        db.execSQL("DROP VIEW IF EXISTS services_devices");
        db.execSQL("DROP INDEX IF EXISTS idx_services_service_type");
        db.execSQL("DROP INDEX IF EXISTS idx_services_device_id");
        db.execSQL("DROP TABLE IF EXISTS connections");
        db.execSQL("DROP TABLE IF EXISTS services");
        db.execSQL("DROP TABLE IF EXISTS devices");
        db.execSQL("DROP TABLE IF EXISTS users");

        onCreate(db);
    }

    /**
     * user_key is UNIQUE, so inserting a second user with the same key fails in insertOrThrow and
     * reaches the provider's caller as an SQLException; SQLite does not treat NULLs as equal here,
     * so several rows may leave it unset.
     */
    private String getSqlCreateTableUsers() {
        StringBuilder sbCreate = new StringBuilder();
        sbCreate.append("CREATE TABLE IF NOT EXISTS ").append("users").append(" (");
        sbCreate.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sbCreate.append("_display_name").append(" TEXT, ");
        sbCreate.append("user_key").append(" TEXT UNIQUE, ");
        sbCreate.append("nickname").append(" TEXT, ");
        sbCreate.append("email").append(" TEXT, ");
        sbCreate.append("status").append(" INTEGER, ");
        sbCreate.append("last_login").append(" INTEGER);");
        return sbCreate.toString();
    }

    /**
     * device_key and kind are NOT NULL and must be supplied on insert; user_id defaults to 0 and
     * is the column the user cleanup trigger compares with the deleted user's _id.
     */
    private String getSqlCreateTableDevices() {
        StringBuilder sbCreate = new StringBuilder();
        sbCreate.append("CREATE TABLE IF NOT EXISTS ").append("devices").append(" (");
        sbCreate.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sbCreate.append("device_key").append(" TEXT NOT NULL, ");
        sbCreate.append("device_name").append(" TEXT, ");
        sbCreate.append("device_type").append(" TEXT, ");
        sbCreate.append("device_uri").append(" TEXT, ");
        sbCreate.append("device_mime_types").append(" TEXT, ");
        sbCreate.append("device_status").append(" INTEGER, ");
        sbCreate.append("icon_uri").append(" TEXT, ");
        sbCreate.append("icon_remote").append(" TEXT, ");
        sbCreate.append("icon_status").append(" INTEGER DEFAULT 0, ");
        sbCreate.append("kind").append(" INTEGER NOT NULL, ");
        sbCreate.append("user_id").append(" INTEGER DEFAULT 0);");
        return sbCreate.toString();
    }

    /**
     * device_id ties each service to devices._id; the view joins on it, the device trigger deletes
     * by it, and onCreate indexes it.
     */
    private String getSqlCreateTableServices() {
        StringBuilder sbCreate = new StringBuilder();
        sbCreate.append("CREATE TABLE IF NOT EXISTS ").append("services").append(" (");
        sbCreate.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sbCreate.append("device_id").append(" INTEGER NOT NULL REFERENCES ");
        sbCreate.append("devices").append("(").append("_id").append("), ");
        sbCreate.append("service_key").append(" TEXT NOT NULL, ");
        sbCreate.append("service_name").append(" TEXT, ");
        sbCreate.append("service_type").append(" TEXT, ");
        sbCreate.append("service_play_speed").append(" TEXT, ");
        sbCreate.append("service_uri").append(" TEXT, ");
        sbCreate.append("size_current").append(" INTEGER DEFAULT 0, ");
        sbCreate.append("size_max").append(" INTEGER DEFAULT 0);");
        return sbCreate.toString();
    }

    /**
     * Nothing beyond _id is keyed or constrained here, and neither cleanup trigger touches this
     * table.
     */
    private String getSqlCreateTableConnections() {
        StringBuilder sbCreate = new StringBuilder();
        sbCreate.append("CREATE TABLE IF NOT EXISTS ").append("connections").append(" (");
        sbCreate.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sbCreate.append("type").append(" INTEGER, ");
        sbCreate.append("user_id").append(" INTEGER, ");
        sbCreate.append("service_id").append(" INTEGER, ");
        sbCreate.append("status").append(" INTEGER, ");
        sbCreate.append("error_reason").append(" INTEGER, ");
        sbCreate.append("auto_service").append(" INTEGER);");
        return sbCreate.toString();
    }

    /**
     * For example idx_services_device_id, services, device_id produces CREATE INDEX IF NOT EXISTS
     * idx_services_device_id ON services(device_id);
     */
    private String getSqlCreateIndex(String nameIndex, String nameTable, String nameColumn) {
        StringBuilder sbCreate = new StringBuilder();
        sbCreate.append("CREATE INDEX IF NOT EXISTS ").append(nameIndex).append(" ON ");
        sbCreate.append(nameTable).append("(").append(nameColumn).append(");");
        return sbCreate.toString();
    }

    /**
     * Runs once per deleted user, before the row goes, using old._id as that user's id; deleting
     * the matching devices fires the device trigger in turn, so those devices' services are
     * removed as well.
     */
    private String getSqlCreateTriggerUserCleanUp() {
        StringBuilder sbCreate = new StringBuilder();
        sbCreate.append("CREATE TRIGGER IF NOT EXISTS ").append("trigger_users_cleanup");
        sbCreate.append(" BEFORE DELETE ON ").append("users");
        sbCreate.append(" BEGIN ");
        sbCreate.append("DELETE FROM ").append("devices").append(" WHERE ");
        sbCreate.append("user_id").append("=").append("old.").append("_id");
        sbCreate.append("; ");
        sbCreate.append("END");
        return sbCreate.toString();
    }

    /**
     * Removes every service whose device_id equals the id of the device being deleted, before the
     * device row itself is removed.
     */
    private String getSqlCreateTriggerDeviceCleanUp() {
        StringBuilder sbCreate = new StringBuilder();
        sbCreate.append("CREATE TRIGGER IF NOT EXISTS ").append("trigger_devices_cleanup");
        sbCreate.append(" BEFORE DELETE ON ").append("devices");
        sbCreate.append(" BEGIN ");
        sbCreate.append("DELETE FROM ").append("services").append(" WHERE ");
        sbCreate.append("device_id").append("=").append("old.").append("_id");
        sbCreate.append("; ");
        sbCreate.append("END");
        return sbCreate.toString();
    }

    /**
     * Selects all service columns plus device columns except the device's _id, so _id in the view
     * is the service id; the inner join leaves out any service whose device_id has no matching
     * device.
     */
    private String getSqlCreateViewDeviceServices() {
        final String TABLE_SERVICES = "services";
        final String TABLE_DEVICES = "devices";

        StringBuilder sbCreate = new StringBuilder();
        sbCreate.append("CREATE VIEW IF NOT EXISTS ").append("services_devices").append(" ");
        sbCreate.append("AS SELECT ");
        sbCreate.append(TABLE_SERVICES).append(".*, ");
        sbCreate.append(TABLE_DEVICES).append(".").append("device_key").append(", ");
        sbCreate.append(TABLE_DEVICES).append(".").append("device_name").append(", ");
        sbCreate.append(TABLE_DEVICES).append(".").append("device_type").append(", ");
        sbCreate.append(TABLE_DEVICES).append(".").append("device_uri").append(", ");
        sbCreate.append(TABLE_DEVICES).append(".").append("device_status").append(", ");
        sbCreate.append(TABLE_DEVICES).append(".").append("icon_uri").append(", ");
        sbCreate.append(TABLE_DEVICES).append(".").append("icon_remote").append(", ");
        sbCreate.append(TABLE_DEVICES).append(".").append("icon_status").append(", ");
        sbCreate.append(TABLE_DEVICES).append(".").append("kind").append(", ");
        sbCreate.append(TABLE_DEVICES).append(".").append("user_id").append(" ");
        sbCreate.append("FROM ").append(TABLE_SERVICES).append(" ");
        sbCreate.append("INNER JOIN ").append(TABLE_DEVICES).append(" ON ");
        sbCreate.append(TABLE_SERVICES).append(".").append("device_id").append("=");
        sbCreate.append(TABLE_DEVICES).append(".").append("_id").append(";");
        return sbCreate.toString();
    }

}
