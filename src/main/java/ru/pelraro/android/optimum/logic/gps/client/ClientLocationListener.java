/*
 * Watches incoming position fixes for one client and reports the outcome to the shared
 * ClientLocationManager. A fix that counts as near marks the client confirmed with that fix. If
 * the wait expires without one, the client is marked not confirmed.
 */
package ru.pelraro.android.optimum.logic.gps.client;

import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.ICoordinateListener;
import ru.pelraro.android.optimum.gps.log.LoggerGPS;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.states.Services;

public class ClientLocationListener implements ICoordinateListener
{
    private final static String TAG = ClientLocationListener.class.getSimpleName();
    private Person _person;
    private ClientLocationManager _clm;

    public ClientLocationListener(Person person)
    {
        _person = person;
        // The manager is taken from Services once, when the listener is built, and is reused for
        // every fix.
        _clm = Services.getClientLocationManager();
    }

    public boolean onUpdate(Coordinate coordinate)
    {
        if (coordinate == null)
            return false;
        // The nearness test follows the client's range-check type, so a client who needs no check
        // is confirmed by any non-null fix.
        if (_clm.isNearToCoordinate(_person, coordinate))
        {
            LoggerGPS.info(TAG, "Coordinates for visit fid = %d received. Status is CONFIRMED", _person.id());
            _clm.setClientConfirmed(_person.id(), coordinate);
            // True only once the client has been confirmed; null or distant fixes give false.
            return true;
        }
        return false;
    }

    public void onTimeout()
    {
        LoggerGPS.info(TAG, "Coordinates for visit fid = %d not received before timeout. Status is NOT_CONFIRMED", _person.id());

        // With tracking off, only a warning is logged and the cached status is left untouched.
        if (ClientLocationManager.isGPSTrackingEnabled()) {
            ClientLocationManager clm = Services.getClientLocationManager();
            clm.setClientNotConfirmed(_person.id());
        } else {
            LoggerGPS.warn(TAG, "Trying to use ClientLocationManager, when OFID_USE_GPS (1025) is 0. Attempt has been rejected");
        }
    }
}
