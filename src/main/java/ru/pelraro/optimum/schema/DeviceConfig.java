/*
 * Keeps device settings as key/value pairs stored in the PLAT_Configuration table. load reads the
 * stored pairs, the setters change only the in-memory set and return this for chaining, and save
 * writes every held pair back in one transaction. The static setters write a single pair at once,
 * and computeChecksum derives a CRC32 from the key, mobile_id and license_id integers.
 */
package ru.pelraro.optimum.schema;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Класс для работы с параметрами устройства
 */
public class DeviceConfig {
    private final ContentValues values;
    public static void setDeviceName(SQLiteDatabase db, String value) {
        putValue(db, "device_name", value);
    }

    public static void setDevicePushId(SQLiteDatabase db, String value) {
        putValue(db, "device_push_id", value);
    }

    public static DeviceConfig load(SQLiteDatabase db) {
        ContentValues config = SchemaReader.loadConfiguration(db);
        // A null configuration becomes an empty set, so every getter returns its default.
        return new DeviceConfig(config != null ? config : new ContentValues(1));
    }

    public void save(SQLiteDatabase db) {
        db.beginTransaction();
        // Each pair binds as key then value on one reused statement; unless every execute
        // succeeds, setTransactionSuccessful is skipped and endTransaction rolls back.
        try (SQLiteStatement replace = db.compileStatement("REPLACE INTO PLAT_Configuration VALUES(?, ?)")) {
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                replace.bindString(1, entry.getKey());
                DatabaseUtils.bindObjectToProgram(replace, 2, entry.getValue());
                replace.execute();
                replace.clearBindings();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public String getCredentials() {
        return getStringValue("credentials", null);
    }
    public String getAppCode() {
        return getStringValue("app_code", "");
    }

    public String getDeviceName(String defaultValue) {
        return getStringValue("device_name", defaultValue);
    }

    public String getDevicePushId() {
        return getStringValue("device_push_id", "");
    }

    public UUID getDeviceId() {
        String v = getStringValue("device_id", null);
        // A missing device_id gives nilId, and a malformed stored string makes UUID.fromString
        // throw.
        return v == null ? nilId : UUID.fromString(v);
    }

    public int getMobileId() {
        return getIntValue("mobile_id", -1);
    }

    /**
     * Compute checksum for retrieved parameters
     *
     * @return checksum
     */
    @SuppressFBWarnings("DM_DEFAULT_ENCODING")
    public int computeChecksum() {
        Map<String, StringBuilder> params = new LinkedHashMap<>(3);
        params.put("key", new StringBuilder(3 * 8));
        // mobile_id shares the key builder, so the bytes of the two values interleave in one
        // string.
        params.put("mobile_id", params.get("key"));
        params.put("license_id", new StringBuilder(8));

        // Four passes take bytes from least to most significant and append two uppercase hex
        // digits per entry. With key 1, mobile_id 2 and license_id 0x0A0B, the shared builder ends
        // as 0102000000000000 and the license one as 0B0A0000.
        for (int shift = 0; shift < 32; shift += 8) {
            for (Map.Entry<String, StringBuilder> entry : params.entrySet()) {
                // The shift binds tighter than &, so 0xff is moved to the byte position before
                // masking; >>> then yields 0 to 255, and missing keys count as 0.
                int value = (getIntValue(entry.getKey(), 0) & 0xff << shift) >>> shift;
                StringBuilder str = entry.getValue();
                str.append(String.format(Locale.US, "%1$02X", value));
            }
        }
        CRC32 crc32 = new CRC32();
        // The CRC covers those 24 hex characters, shared string first; casting the unsigned 32-bit
        // value to int may make it negative.
        crc32.update(params.get("mobile_id").append((CharSequence) params.get("license_id")).toString().getBytes());
        return (int) crc32.getValue();
    }

    public DeviceConfig setDeviceId(@NonNull UUID deviceId) {
        values.put("device_id", deviceId.toString());
        return this;
    }

    public DeviceConfig setMobileId(int mobileId) {
        values.put("mobile_id", mobileId);
        return this;
    }

    public DeviceConfig setLicenseId(int licenseId) {
        values.put("license_id", licenseId);
        return this;
    }

    public DeviceConfig setKey(int key) {
        values.put("key", key);
        return this;
    }

    public DeviceConfig setCredentials(@NonNull String hash) {
        if (hash.length() == 0)
            throw new IllegalArgumentException("hash can't be empty");

        values.put("credentials", hash);
        return this;
    }



    private static void putValue(SQLiteDatabase db, String key, String value) {
        ContentValues v = new ContentValues(1);
        v.put(key, value);
        new DeviceConfig(v).save(db);
    }

    private int getIntValue(String key, int defaultValue) {
        Integer result = values.getAsInteger(key);
        return result != null ? result : defaultValue;
    }

    private String getStringValue(String key, String defaultValue) {
        String result = values.getAsString(key);
        return result != null ? result : defaultValue;
    }

    private DeviceConfig(ContentValues values) {
        this.values = values;
    }

    public static final UUID nilId = new UUID(0, 0);
}
