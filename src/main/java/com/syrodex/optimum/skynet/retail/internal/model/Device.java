/*
 * Holds the single device record kept in the FCT_Devices table and collects hardware and system
 * details for it. getInstance loads the record lazily, create replaces it in memory, and save
 * writes it back along with freshly gathered IP, IMEI, model, CPU, RAM and time zone data. Other
 * models, such as Transaction, read the shared instance through the static getCompanyId and
 * getGuid. isSyncDue decides from lastSync whether a sync is needed, and getDeviceInfo builds a
 * readable text report of the same details.
 */
package com.syrodex.optimum.skynet.retail.internal.model;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.syrodex.optimum.skynet.retail.OSERecognition;
import com.syrodex.optimum.skynet.retail.internal.AppContext;
import com.syrodex.optimum.skynet.retail.internal.DateUtils;
import com.syrodex.optimum.skynet.retail.internal.model.base.CachedQueryModel;
import com.syrodex.optimum.skynet.retail.internal.model.base.UuidModel;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import ru.pelraro.optimum.db.Julianday;

public class Device extends UuidModel {

    /**
     * Shared instance, guarded by the class lock in create, getInstance and isSyncDue; it is null
     * until created or loaded.
     */
    private static Device instance = null;

    private int companyId;
    private Date lastSync;
    private String libraryVersion;
    private String apiKey;
    private String deviceName;

    /**
     * lastSync starts at the current time, so a newly created device is not due for sync for 14
     * days.
     */
    private Device(String uuid, int companyId, String apiKey, String deviceName) {
        super(uuid);
        this.companyId = companyId;
        this.lastSync = new Date();
        this.libraryVersion = "1.4.1.174";
        this.apiKey = apiKey;
        this.deviceName = deviceName;
    }

    /**
     * Replaces the shared instance in memory only; the row reaches the database only when save is
     * called.
     */
    public static synchronized Device create(String uuid, int companyId, String apiKey, String deviceName) {
        instance = new Device(uuid, companyId, apiKey, deviceName);
        return instance;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(OSERecognition.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Needs a created or stored device, because getInstance returns null when neither exists and
     * the field access then throws NullPointerException.
     */
    static int getCompanyId() {
        return getInstance().companyId;
    }

    /**
     * Each missing or empty value is shown as <unknown>. Every line ends with a newline except the
     * final time zone line.
     */
    public static String getDeviceInfo() {
        String result = "Device info:\n";

        String ip = getIpAddress();
        result += String.format("IP address - %s\n", ip != null && !ip.isEmpty()
                ? ip : "<unknown>");

        TelephonyManager tm = (TelephonyManager) OSERecognition.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        result += String.format("IMEI - %s\n", imei != null && !imei.isEmpty()
                ? imei : "<unknown>");

        result += String.format("Model - %s\n", Build.MODEL != null
                && !Build.MODEL.isEmpty() ? Build.MODEL : "<unknown>");

        result += String.format("Serial number - %s\n", Build.SERIAL != null
                && !Build.SERIAL.isEmpty() ? Build.SERIAL : "<unknown>");

        result += String.format("API Level - %s\n", Build.VERSION.SDK_INT);

        result += String.format("OS version - %s\n", Build.VERSION.RELEASE);

        // Below API 21 the single CPU_ABI is used; from 21 on, the first entry of SUPPORTED_ABIS
        // is used.
        result += String.format("CPU architecture - %s\n", Build.VERSION.SDK_INT < 21
                ? Build.CPU_ABI : Build.SUPPORTED_ABIS[0]);

        result += String.format(Locale.getDefault(), "CPU count - %d\n", getCpuCount());

        result += String.format(Locale.getDefault(), "RAM amount - %d mb\n", getRamAmountMb());

        TimeZone timeZone = TimeZone.getDefault();
        // Raw offset plus the zone's DST saving, so 3,600,000 + 3,600,000 ms gives 120 minutes.
        int timeZoneOffsetMs = timeZone.getRawOffset() + timeZone.getDSTSavings();
        int timeZoneOffsetMin = timeZoneOffsetMs / (60 * 1000);
        result += String.format(Locale.getDefault(), "Time zone - %d minutes", timeZoneOffsetMin);

        return result;
    }

    /**
     * Loads from the first FCT_Devices row only when nothing is cached. If the table has no row,
     * it returns null and the next call queries again.
     */
    public static synchronized Device getInstance() {
        if (instance == null) {
            String guid = CachedQueryModel.queryString("SELECT DeviceGUID from FCT_Devices");
            if (guid != null) {
                instance = CachedQueryModel.queryObject(Device.class, guid, "SELECT DeviceGUID, CompanyID, " +
                        "DeviceLastSyncLocalDatetime, LibraryFullVersion, " +
                        "APIKey, DeviceName from FCT_Devices");
            }
        }

        return instance;
    }

    static String getGuid() {
        return getInstance().uuid;
    }

    /**
     * Returns true when no device exists. Otherwise the elapsed time is converted to fractional
     * days and must exceed 14, so 14.5 days is due and exactly 14 is not.
     */
    public static synchronized boolean isSyncDue() {
        Device device = getInstance();

        if (device == null) {
            return true;
        }

        long toMillis = new Date().getTime();
        long fromMillis = device.lastSync.getTime();

        double timeDelta = (toMillis - fromMillis) / 1000.0 / 60.0 / 60.0 / 24.0;

        return timeDelta > 14;
    }


    /**
     * Counts the cpuN entries under the sysfs CPU directory. If the directory can't be listed,
     * listFiles gives null, the length access throws, and the runtime processor count, at least 1,
     * is used instead.
     */
    private static int getCpuCount() {
        try {
            final File dir = new File("/sys/devices/system/cpu/");
            return dir.listFiles(file -> isCpuDirectory(file)).length;
        } catch (Exception ignored) {
            return Math.max(1, Runtime.getRuntime().availableProcessors());
        }
    }

    /**
     * Returns the first non-loopback address of the first interface that has one, which may be
     * IPv4 or IPv6. It returns null when there is none or when enumeration fails.
     */
    private static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * totalMem is in bytes, so 3,221,225,472 bytes becomes 3072 MB.
     */
    private static int getRamAmountMb() {
        ActivityManager activityManager = (ActivityManager) OSERecognition.getApplicationContext().
                getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return (int) (memoryInfo.totalMem / 1024 / 1024);
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * Empty IP, IMEI, model and serial values are stored as NULL. CONFLICT_REPLACE makes a save
     * that hits a unique constraint replace the conflicting row instead of failing.
     */
    public synchronized Device save() {
        final ContentValues values = new ContentValues();

        values.put("DeviceGUID", uuid);
        values.put("CompanyID", companyId);
        values.put("APIKey", apiKey);

        if (deviceName != null) {
            values.put("DeviceName", deviceName);
        } else {
            values.putNull("DeviceName");
        }

        // Device info
        String ip = getIpAddress();
        values.put("DeviceIP", ip != null && !ip.isEmpty() ? ip : null);
        values.put("DeviceCode", getAndroidId());

        TelephonyManager telephonyManager = (TelephonyManager) OSERecognition
                .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        values.put("DeviceIMEI", imei == null || imei.length() == 0? null : imei);
        values.put("DeviceModel", Build.MODEL != null && !Build.MODEL.isEmpty()
                ? Build.MODEL : null);
        values.put("DeviceSerial", Build.SERIAL != null && !Build.SERIAL.isEmpty()
                ? Build.SERIAL : null);
        values.put("DeviceAndroidAPI", Build.VERSION.SDK_INT);
        values.put("DeviceAndroidVersion", Build.VERSION.RELEASE);
        if (Build.VERSION.SDK_INT < 21) {
            values.put("DeviceArchitecture", Build.CPU_ABI);
        } else {
            values.put("DeviceArchitecture", Build.SUPPORTED_ABIS[0]);
        }
        values.put("DeviceCPUCount", getCpuCount());
        values.put("DeviceRamAmountMB", getRamAmountMb());
        values.putNull("DeviceInfo");

        TimeZone timeZone = TimeZone.getDefault();
        // Uses the offset in effect right now, so DST counts only while it is active; -18,000,000
        // ms gives -300.
        int timeZoneOffsetMs = timeZone.getOffset(System.currentTimeMillis());
        int timeZoneOffsetMin = timeZoneOffsetMs / (60 * 1000);
        values.put("DeviceTimezoneMinuteOffset", timeZoneOffsetMin);

        // Dates are stored as Julian day numbers, once in local time and once converted to UTC.
        values.put("DeviceLastSyncLocalDatetime", Julianday.toDouble(lastSync));
        values.put("DeviceLastSyncUTCDatetime", Julianday.toDouble(DateUtils.toUtc(lastSync)));

        values.put("LibraryFullVersion", "1.4.1.174");
        String modelVersions = OSEModel.serializeModels();
        if (modelVersions != null) {
            values.put("ModelFullVersions", modelVersions);
        } else {
            values.putNull("ModelFullVersions");
        }
        values.put("ActiveFlag", 1);

        AppContext.getDatabase().insertWithOnConflict("FCT_Devices", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        return this;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * The whole name must match, so cpu0 and cpu12 count but cpufreq and cpuidle do not.
     */
    private static boolean isCpuDirectory(File pathname) {        return Pattern.matches("cpu[0-9]+", pathname.getName());    }

    public void setLastSync(Date date) {
        this.lastSync = date;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Reads indexes 1 to 5, which must follow the column order of the SELECT in getInstance.
     */
    Device(Cursor cursor) {
        super(cursor);
        this.companyId = cursor.getInt(1);
        this.lastSync = Julianday.toDate(cursor.getDouble(2));
        this.libraryVersion = cursor.getString(3);
        this.apiKey = cursor.getString(4);
        this.deviceName = cursor.getString(5);
    }
}
