/*
 * Callbacks reporting on/off changes for Wi-Fi, mobile data, airplane mode, GPS, GPS status and
 * network.
 */
package ru.pelraro.android.optimum.gps;

public interface IStatusListener {
    void onWifiUpdate(boolean enabled);

    void onMobileDataUpdate(boolean enabled);

    void onAirplaneModeUpdate(boolean enabled);

    void onGpsUpdate(boolean enabled);

    void onGPSStatusUpdate(boolean enabled);

    void onNetworkUpdate(boolean enabled);
}
