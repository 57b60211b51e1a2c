package ru.pelraro.optimum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import ru.pelraro.optimum.sync.ClientInfo;

/**
 * Holds information about the device.
 */
class AndroidDeviceInfo implements ClientInfo {
    private final String deviceId;
    private final String androidId;

    @NonNull
    static ClientInfo create(@NonNull Context context) throws SecurityException {
        // getSystemService can return null on devices without telephony, and getDeviceId needs the
        // phone-state permission; a denial surfaces as the declared SecurityException.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephony.getDeviceId();
        // A missing device id becomes an empty string so the device id sent during registration is
        // never null.
        deviceId = deviceId != null ? deviceId : "";

        // The ANDROID_ID value is passed on without a null check, unlike the device id above.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new AndroidDeviceInfo(deviceId, androidId);
    }

    private AndroidDeviceInfo(@NonNull String deviceId, @NonNull String androidId) {
        this.deviceId = deviceId;
        this.androidId = androidId;
    }

    /**
     * @return TelephonyManager.getDeviceId()
     */
    @Override
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @return Secure.ANDROID_ID
     */
    @Override
    public String getAndroidId() {
        return androidId;
    }

    /**
     * @return Build.SERIAL
     */
    @SuppressLint("HardwareIds")
    @Override
    public String getSerial() {
        // Build.SERIAL is sent as the third text field of the registration record.
        return Build.SERIAL;
    }

    /**
     * @return Build.MODEL
     */
    @Override
    public String getModel() {
        return Build.MODEL;
    }

    /**
     * @return Build.VERSION.RELEASE
     */
    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
