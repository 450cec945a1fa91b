/*
 * Exposes device, build, telephony, signal-strength, system-property and package details as
 * read-only web methods, each returning a plain annotated object for the XML serializer. Build
 * constants are copied once into a static PlatformInfo shared by getPlatformInfo and
 * getDeviceInfo. Telephony and package data are queried from the Context on each call. Signal
 * strength is the one piece of changing state: onRegister subscribes a PhoneStateListener that
 * publishes a new snapshot into a volatile field on each update, and onUnregister stops it.
 * getSignalStrength therefore returns null until onRegister has been called and a first update has
 * arrived.
 */
package com.obtazo.android.neroconnect.services.platformservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obtazo.android.neroconnect.R;
import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.neroconnect.services.RPCService;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

@WebService
public class PlatformService extends RPCService {
    /**
     * Combined device description built by getDeviceInfo from the stored device name and the
     * shared PlatformInfo.
     */
    @XmlRootElement(name = "com.obtazo.android.neroconnect.services.platformservice.PlatformService.DeviceInfo", namespace = "urn:android.obtazo.com:xsd")
    public static class DeviceInfo {
        // Name of the device as configured in the preferences
        public String friendlyName;

        // Information about the manufacturer of the device
        public String manufacturer;

        // Information about the product model
        public String model;

        /**
         * Points at the same static PlatformInfo instance for every DeviceInfo returned, not at a
         * copy.
         */
        public PlatformInfo platformInfo;
    }

    /**
     * Filled by getTelephonyInfo with TelephonyManager values read at call time; simState holds a
     * readable state name rather than the platform's integer constant.
     */
    @XmlRootElement(name = "PSTelephonyInfo", namespace = "urn:android.obtazo.com:xsd")
    public static class TelephonyInfo {
        public String deviceId;
        public String subscriberId;
        public String simCountryIso;
        public String simOperator;
        public String simOperatorName;
        public String simSerialNumber;
        public String simState;
    }

    /**
     * Created once when the class loads, and the same instance is handed out by every call that
     * returns platform data.
     */
    private static final PlatformInfo mPlatformInfo = new PlatformInfo();
    /**
     * Used for system services, preferences, resources and the package manager in the web methods.
     */
    protected Context mContext;

    public PlatformService(Context context) {
        mContext = context;
    }

    @Override
    public void onRegister() {
        // Starts signal-strength callbacks into mListener; until the first one arrives,
        // mSignalStrength keeps its initial uninitialised snapshot.
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(mListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    @Override
    public void onUnregister() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE unsubscribes the same listener instance that onRegister subscribed, so
        // mSignalStrength stops changing but keeps its last value.
        telephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
    }

    @WebMethod(readOnly = true, comment = "Returns device specific details of the phone")
    public DeviceInfo getDeviceInfo() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        DeviceInfo deviceInfo = new DeviceInfo();
        // The preference key comes from a string resource; with no stored name the default null is
        // returned, so friendlyName stays null.
        deviceInfo.friendlyName = prefs.getString(mContext.getString(R.string.libneroconnect_pref_deviceName_key), null);
        // Manufacturer is taken from Build.BRAND, read through the shared PlatformInfo.
        deviceInfo.manufacturer = mPlatformInfo.BRAND;
        deviceInfo.model = mPlatformInfo.MODEL;
        deviceInfo.platformInfo = mPlatformInfo;

        return deviceInfo;
    }

    /**
     * One entry per neighbouring cell, holding the five values that NeighboringCellInfo exposes.
     */
    @XmlRootElement(name = "PSNeighboringCellInfo", namespace = "urn:android.obtazo.com:xsd")
    public static class DeviceNeighboringCellInfo {
        public int Cid;
        public int Lac;
        public int NetworkType;
        public int Psc;
        public int Rssi;
    }

    @WebMethod(readOnly = true, comment = "Returns device specific details of the neighboringCellInfo")
    @XmlRootElement(name = "PSNeighboringCellInfos", namespace = "urn:android.obtazo.com:xsd")
    @XmlElements(@XmlElement(name = "PSNeighboringCellInfo", type = DeviceNeighboringCellInfo.class))
    public Collection<DeviceNeighboringCellInfo> getNeighboringCellInfo() {
        // The method always returns this collection, possibly empty, and never null.
        Vector<DeviceNeighboringCellInfo> infos = new Vector<DeviceNeighboringCellInfo>();

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        Collection<NeighboringCellInfo> nbcinfos = telephonyManager.getNeighboringCellInfo();

        // A null list from TelephonyManager is treated as no neighbours rather than as an error.
        if (nbcinfos != null) {
            Iterator<NeighboringCellInfo> iter = nbcinfos.iterator();
            while (iter.hasNext()) {
                NeighboringCellInfo nbcinfo = iter.next();
                DeviceNeighboringCellInfo info = new DeviceNeighboringCellInfo();
                info.Cid = nbcinfo.getCid();
                info.Lac = nbcinfo.getLac();
                info.NetworkType = nbcinfo.getNetworkType();
                info.Psc = nbcinfo.getPsc();
                info.Rssi = nbcinfo.getRssi();
                infos.add(info);
            }
        }

        return infos;
    }

    @WebMethod(readOnly = true, comment = "Returns platform specific details of the phone")
    public PlatformInfo getPlatformInfo() {
        // Returns the shared static instance, so callers see the same object each time.
        return mPlatformInfo;
    }

    @WebMethod(readOnly = true, comment = "Returns the unique device and subscriber IDs, for example, the IMEI and IMSI for GSM and the MEID for CDMA phones.")
    public TelephonyInfo getTelephonyInfo() {
        TelephonyInfo info = new TelephonyInfo();
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        info.deviceId = telephonyManager.getDeviceId();
        info.subscriberId = telephonyManager.getSubscriberId();
        info.simCountryIso = telephonyManager.getSimCountryIso();
        info.simOperator = telephonyManager.getSimOperator();
        info.simOperatorName = telephonyManager.getSimOperatorName();
        info.simSerialNumber = telephonyManager.getSimSerialNumber();

        // Maps the integer SIM state to a name; SIM_STATE_UNKNOWN and any value not listed here
        // become UNKNOWN.
        switch (telephonyManager.getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT:
                info.simState = "ABSENT";
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                info.simState = "NETWORK_LOCKED";
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                info.simState = "PIN_REQUIRED";
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                info.simState = "PUK_REQUIRED";
                break;
            case TelephonyManager.SIM_STATE_READY:
                info.simState = "READY";
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
            default:
                info.simState = "UNKNOWN";
                break;
        }

        return info;
    }

    /**
     * Snapshot of the android.os.Build and Build.VERSION values; each XML element name is the full
     * name of the constant it copies.
     */
    @XmlRootElement(name = "PSPlatformInfo", namespace = "urn:android.obtazo.com:xsd")
    public static class PlatformInfo {
        @XmlElement(name = "android.os.Build.BOARD")
        public String BOARD;

        @XmlElement(name = "android.os.Build.BRAND")
        public String BRAND;

        @XmlElement(name = "android.os.Build.DEVICE")
        public String DEVICE;

        @XmlElement(name = "android.os.Build.DISPLAY")
        public String DISPLAY;

        @XmlElement(name = "android.os.Build.FINGERPRINT")
        public String FINGERPRINT;

        @XmlElement(name = "android.os.Build.HOST")
        public String HOST;

        @XmlElement(name = "android.os.Build.ID")
        public String ID;

        @XmlElement(name = "android.os.Build.MODEL")
        public String MODEL;

        @XmlElement(name = "android.os.Build.PRODUCT")
        public String PRODUCT;

        @XmlElement(name = "android.os.Build.TAGS")
        public String TAGS;

        @XmlElement(name = "android.os.Build.TYPE")
        public String TYPE;

        @XmlElement(name = "android.os.Build.USER")
        public String USER;

        @XmlElement(name = "android.os.Build.TIME")
        public Long TIME;

        @XmlElement(name = "android.os.Build.VERSION.INCREMENTAL")
        public String VERSION_INCREMENTAL;

        @XmlElement(name = "android.os.Build.VERSION.RELEASE")
        public String VERSION_RELEASE;

        @XmlElement(name = "android.os.Build.VERSION.SDK")
        public String VERSION_SDK;

        /**
         * Copies the constants at construction time; in this class it runs once, for the static
         * mPlatformInfo.
         */
        public PlatformInfo() {
            BOARD = Build.BOARD;
            BRAND = Build.BRAND;
            DEVICE = Build.DEVICE;
            DISPLAY = Build.DISPLAY;
            FINGERPRINT = Build.FINGERPRINT;
            HOST = Build.HOST;
            ID = Build.ID;
            MODEL = Build.MODEL;
            PRODUCT = Build.PRODUCT;
            TAGS = Build.TAGS;
            TYPE = Build.TYPE;
            USER = Build.USER;
            // Build.TIME is a primitive long and is boxed into the Long field.
            TIME = Build.TIME;
            VERSION_INCREMENTAL = Build.VERSION.INCREMENTAL;
            VERSION_RELEASE = Build.VERSION.RELEASE;
            VERSION_SDK = Build.VERSION.SDK;
        }
    }

    /**
     * Holds the values from one signal-strength update; the listener fills a new instance each
     * time instead of changing one that is already published.
     */
    @XmlRootElement(name = "PSSignalStrength", namespace = "urn:android.obtazo.com:xsd")
    public static class PhoneSignalStrength {
        public int                  CdmaDbm;
        public int                  CdmaEcio;
        public int                  EvdoDbm;
        public int                  EvdoEcio;
        public int                  EvdoSnr;
        public int                  GsmBitErrorRate;
        public int                  GsmSignalStrength;
        public boolean              IsGsm;
        /**
         * Marks whether the values came from a real update; the default instance in
         * mSignalStrength keeps it false, which getSignalStrength turns into null.
         */
        transient boolean           Initialized = false;
    }
    /**
     * Marked volatile so a snapshot written by the listener callback is seen by threads serving
     * web methods; replacing the whole reference keeps readers from seeing a half-filled object.
     */
    protected volatile PhoneSignalStrength mSignalStrength = new PhoneSignalStrength();
    protected PhoneStateListener mListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // Builds a fresh object and sets Initialized last, then publishes it with a single
            // reference write.
            PhoneSignalStrength ss = new PhoneSignalStrength();

            ss.CdmaDbm = signalStrength.getCdmaDbm();
            ss.CdmaEcio = signalStrength.getCdmaEcio();
            ss.GsmSignalStrength = signalStrength.getGsmSignalStrength();
            ss.EvdoDbm = signalStrength.getEvdoDbm();
            ss.EvdoEcio = signalStrength.getEvdoEcio();
            ss.EvdoSnr = signalStrength.getEvdoSnr();
            ss.GsmBitErrorRate = signalStrength.getGsmBitErrorRate();
            ss.IsGsm = signalStrength.isGsm();
            ss.Initialized = true;
            mSignalStrength = ss;
        }
    };

    @WebMethod(method = WebMethod.Method.GET)
    @XmlRootElement(name = "PSSignalStrength", namespace = "urn:android.obtazo.com:xsd")
    public PhoneSignalStrength getSignalStrength() {
        // Reads the volatile field once, so the Initialized check and the returned object are the
        // same snapshot even if an update arrives in between.
        PhoneSignalStrength ss = mSignalStrength;

        // Before any callback, or if onRegister was never called, the caller gets null.
        if (!ss.Initialized)
            ss = null;

        return ss;
    }

    @WebMethod(method = WebMethod.Method.GET)
    @XmlRootElement(name = "PSSerialNumber", namespace = "urn:android.obtazo.com:xsd")
    public String getSerialNumber() {
        // The empty string is the result when the lookup fails.
        String serial = "";

        try {
            // android.os.SystemProperties is not public API, so it is reached through reflection;
            // a missing class or method, or a failed call, ends in the catch block.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // get is static, so the receiver argument passed to invoke is ignored; the call
            // returns the value of the ro.serialno property.
            serial = (String) get.invoke(c, "ro.serialno");

        } catch (Exception ignored) {
            Log.e("PlatformService.getSerialNumber", "Failed to get the serialNubmer\n" + ignored.toString());
        }

        return serial;
    }

    @WebMethod(method = WebMethod.Method.GET)
    @XmlRootElement(name = "PSSystemProperty", namespace = "urn:android.obtazo.com:xsd")
    public String getSystemProperty(@WebParam(name = "propName", type = WebParam.Type.QUERY) String propertyName) {
        // Uses the same reflective lookup as getSerialNumber, but for a caller-supplied name taken
        // from the propName query parameter; on failure it logs and returns the empty string.
        String propertyValue = "";

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            propertyValue = (String) get.invoke(c, propertyName);

        } catch (Exception ignored) {
            Log.e("PlatformService.getSystemProperty", "Failed to get the serialNubmer\n" + ignored.toString());
        }

        return propertyValue;
    }

    @WebMethod(readOnly = true)
    public ApkInfo getApkVersion() {
        // Stays null if the package manager cannot find this app's own package, and the caller
        // then gets null.
        ApkInfo info = null;
        String packageName = mContext.getPackageName();
        PackageInfo pinfo = null;
        try {
            // Flags value 0 requests only the basic package fields, which are all that is copied
            // here.
            pinfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
            info = new ApkInfo();
            info.PackageName = pinfo.packageName;
            info.Version = pinfo.versionName;
            info.VersionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(getClass().getSimpleName(), "getApkVersion", e);
        }
        return info;
    }

    /**
     * Package name, version name and version code of the application hosting this service.
     */
    @XmlRootElement(name = "PSApkInfo", namespace = "urn:android.obtazo.com:xsd")
    public static class ApkInfo {
        @XmlElement(name = "android.package")
        public String PackageName;

        @XmlElement(name = "android.version")
        public String Version;

        @XmlElement(name = "android.versionCode")
        public Integer VersionCode;
    }
}
