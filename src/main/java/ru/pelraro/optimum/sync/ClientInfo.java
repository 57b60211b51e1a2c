package ru.pelraro.optimum.sync;

/**
 * Interface that describe client credentials.
 */
public interface ClientInfo {
    /**
     * Credential source for synchronization.
     */
    String getDeviceId();

    String getAndroidId();

    String getSerial();

    String getModel();

    String getOsVersion();
}
