/*
 * Blocks creating a document or starting a script when the device's last known position fails the
 * client-location check. `check` passes when there is neither a document type nor a script, or
 * when no `RangeException` is thrown. On an exception it logs the details, shows a one-button
 * dialog with request code 1008 and a message matching the failure type, and returns false. The
 * message uses the document wording whenever a type is set, and the script wording otherwise.
 */
package ru.pelraro.android.optimum.core.fragments.runner;

import android.location.Location;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.exception.RangeException;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class CoordinateChecker implements DocumentRunnerFragment.IChecker{
    private Person _person;
    private Script _script;
    private DocumentType _type;

    private Fragment _fragment;

    public  CoordinateChecker(Fragment fragment, Person person, DocumentType type, Script script){
        _person = person;
        _type = type;
        _fragment = fragment;
        _script = script;
    }

    @Override
    public boolean check() {
        boolean hasDoc = _type != null;
        boolean hasActions = _script != null;
        // With neither a document type nor a script there is nothing to guard, so the check passes
        // without reading any coordinates.
        if (!hasDoc && !hasActions) {
            return true;
        }

        try {
            checkNearToPerson();
        } catch (RangeException e) {
            logException( e);
            Bundle arg = new Bundle();
            // Each failure type picks a document or script message. A type not listed here leaves
            // the bundle without `message_resid`.
            switch (e.getType()) {
                case TooFar:
                    arg.putInt("message_resid", hasDoc ? R.string.MSG_DOCUMENT_TOO_FAR_CREATE : R.string.MSG_SCRIPT_TOO_FAR_CREATE);
                    break;
                case NoCoordinatesTP:
                    arg.putInt("message_resid", hasDoc ? R.string.MSG_DOCUMENT_TP_COORDINATES_NOT_AVAILABLE : R.string.MSG_SCRIPT_TP_COORDINATES_NOT_AVAILABLE);
                    break;
                case NoCoordinatesTT:
                    arg.putInt("message_resid", hasDoc ? R.string.MSG_DOCUMENT_TT_COORDINATES_NOT_AVAILABLE : R.string.MSG_SCRIPT_TT_COORDINATES_NOT_AVAILABLE);
                    break;
            }
            DialogsFragment.oneButtonDialog(_fragment, 1008, arg);
            return false;
        }
        return true;
    }

    private void checkNearToPerson() throws RangeException {
        // Skip the distance check if the document type's attribute 1371 is set
        if( _type != null) {
            AttributeValue attr = _type.attributes().getFirstValue(Attributes.ID.ATTR_NOT_BLOCK_DOCTYPE);
            if (attr != null && attr.getBoolean()) {
                return;
            }
        }

        // The last coordinate from the position manager is compared against the client's location;
        // the location manager signals a failure by throwing `RangeException`.
        Coordinate coordinate = Services.getPositionManager().getLastCoordinate();
        Services.getClientLocationManager().checkNearToCoordinateWithReason(_person, coordinate);
    }

    private void logException(RangeException e){
        // The exception class name is used as the log tag for every message.
        String exceptionClassName = RangeException.class.getName();
        int personID = _person.id();
        boolean hasDoc = _type != null;
        // When both a type and a script are set, the document wording is used. `check` returns
        // early when both are null, so `_script` is non-null whenever `_type` is null.
        String sActionName = hasDoc ? "create document" : "start script";
        String sDataName = hasDoc ? "Document's type" : "Script's name";
        String sDataValue = hasDoc ? _type.getShortName() : _script.name();
        // Each failure type gets its own log line; only `TooFar` carries locations, and its
        // message depends on which of them are present.
        if (e.getType() == RangeException.RangeExceptionType.NoCoordinatesTP) {
            Logger.info(exceptionClassName, "Unsuccessful attempt to %s. %s is: %s. Coordinates TP are not determined.", sActionName,
                    sDataName, sDataValue);
        } else if (e.getType() == RangeException.RangeExceptionType.NoCoordinatesTT) {
            Logger.info(exceptionClassName, "Unsuccessful attempt to %s. %s is: %s. Coordinates TT are not determined.", sActionName,
                    sDataName, sDataValue);
        } else if (e.getType() == RangeException.RangeExceptionType.TooFar) {
            Location location_tt = e.getLocationTT();
            Location location_tp = e.getLocationTP();
            // TP and TT set
            if (location_tp != null && location_tt != null) {
                // The distance comes from `Location.distanceTo`, which gives metres as a float; it
                // is cast to double for `%f`.
                Logger.info(exceptionClassName,
                        "Unsuccessful attempt to %s. %s is: %s. Distance between TP and TT is: %f. Coordinates of TT: (FID = %d) Lat = %f Lon = %f. Coordinates of TP: Lat = %f Lon = %f.",
                        sActionName, sDataName, sDataValue,
                        (double) location_tp.distanceTo(location_tt), personID, location_tt.getLatitude(),
                        location_tt.getLongitude(), location_tp.getLatitude(),
                        location_tp.getLongitude());
                // Only TT set
            } else if (location_tt != null) {
                Logger.info(exceptionClassName,
                        "Unsuccessful attempt to %s. %s is: %s. Coordinates of TT: (FID = %d) Lat = %f Lon = %f. Coordinates of TP are not determined.",
                        sActionName, sDataName, sDataValue, personID, location_tt.getLatitude(),
                        location_tt.getLongitude());
                // TT unset
            } else {
                // With no client location the line records both sets of coordinates as
                // undetermined, even if a device location was present.
                Logger.info(exceptionClassName,
                        "Unsuccessful attempt to %s. %s is: %s. Coordinates of TT (FID = %d) are not determined Coordinates of TP are not determined.",
                        sActionName, sDataName, sDataValue, personID);
            }
        }
    }
}
