package ru.pelraro.optimum.sync;

/**
 * Interface that describe client credentials.
 */
public interface ClientInfo {
    /**
     * Credential source for synchronization.
     */
    String getLogin();

    String getPassword();

    String getServerUrl();

    String getDeviceId2();

    String getToken();
}
