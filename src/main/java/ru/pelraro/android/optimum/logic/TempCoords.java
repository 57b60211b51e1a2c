/*
 * Decides, from the agent's coordinate-editing attribute, whether a client's temporary coordinates
 * may be saved and whether they are saved automatically with the first document. It also writes
 * the device's last known position into the client's temporary latitude and longitude attributes.
 * The mode is read afresh on every check, so a changed agent attribute takes effect at once.
 * Writing goes through the person's attributes and ends with Persons.update.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.states.Services;

/**
 * Temporary coordinates of a client (attributes 1071/1072), fixed by the agent at the client's
 * place until the permanent ones (360/361) are confirmed. The agent's attribute 1070 tells when
 * they may be saved (Attributes.Value.TEMP_COORDS_*).
 */
public final class TempCoords {

    private TempCoords() {
    }

    private static int mode() {
        // Without the attribute the default is the disabled mode, which every switch below maps to
        // false.
        return Persons.getAgentAttributeInteger(Attributes.ID.ATTR_CAN_EDIT_COORDINATES, Attributes.Value.TEMP_COORDS_DISABLED);
    }

    /**
     * True when the client has permanent coordinates.
     */
    public static boolean isCoordsAssigned(Person person) {
        return person != null && person.hasPermanentCoordinates();
    }

    /**
     * True when the client has temporary coordinates.
     */
    public static boolean isTempCoordsAssigned(Person person) {
        return person != null && person.getTemporaryCoordinates() != null;
    }

    /**
     * True when the device has a current position to save.
     */
    public static boolean isGPSSavingAvailable() {
        return currentCoordinate() != null;
    }

    /**
     * True when the agent may save temporary coordinates for this client.
     */
    public static boolean isGPSSavingEnabled(Person person) {
        // The plain and the autosave variants of each mode both allow manual saving; they differ
        // only in isGPSSavingEnabledForFirstAction. For example, in an if-not-assigned mode a
        // client with permanent coordinates gets false, while in an always mode the same client
        // gets true.
        switch (mode()) {
            case Attributes.Value.TEMP_COORDS_ALLOWED_IF_NOT_ASSIGEND:
            case Attributes.Value.TEMP_COORDS_ALLOWED_IF_NOT_ASSIGEND_AND_AUTOSAVE_FOR_FIRST_DOC:
                return !isCoordsAssigned(person);
            case Attributes.Value.TEMP_COORDS_ALLOWED_ALWAYS:
            case Attributes.Value.TEMP_COORDS_ALLOWED_ALWAYS_AND_AUTOSAVE_FOR_FIRST_DOC:
                return person != null;
            default:
                return false;
        }
    }

    /**
     * True when the coordinates are to be saved with the first document of the visit.
     */
    public static boolean isGPSSavingEnabledForFirstAction(Person person) {
        // Only the two autosave modes can return true here; the plain allow modes give false even
        // though they allow manual saving.
        switch (mode()) {
            case Attributes.Value.TEMP_COORDS_ALLOWED_IF_NOT_ASSIGEND_AND_AUTOSAVE_FOR_FIRST_DOC:
                return !isCoordsAssigned(person);
            case Attributes.Value.TEMP_COORDS_ALLOWED_ALWAYS_AND_AUTOSAVE_FOR_FIRST_DOC:
                return person != null;
            default:
                return false;
        }
    }

    /**
     * Saves the current position as the client's temporary coordinates; false when there is no
     * position.
     */
    public static boolean saveGPSCoordsForPerson(Person person) {
        // The position is read once and handed on, so latitude and longitude come from the same
        // fix.
        Coordinate coordinate = currentCoordinate();
        if (coordinate == null || person == null)
            return false;
        saveGPSCoordsForPerson(person, coordinate);
        return true;
    }

    public static void saveGPSCoordsForPerson(Person person, Coordinate coordinate) {
        if (person == null || coordinate == null)
            return;

        PersonAttributes attributes = person.attributes();
        // An existing key is reused so the new value replaces the client's current one; a new key
        // is made only when the attribute is absent.
        AttributeKey latitude = attributes.findAttributeKey(Attributes.ID.ATTR_LATITUDE_TEMP);
        if (latitude == null)
            latitude = new AttributeKey(Attributes.ID.ATTR_LATITUDE_TEMP);
        AttributeKey longitude = attributes.findAttributeKey(Attributes.ID.ATTR_LONGITUDE_TEMP);
        if (longitude == null)
            longitude = new AttributeKey(Attributes.ID.ATTR_LONGITUDE_TEMP);

        attributes.setValue(latitude, new AttributeValue(coordinate.getLatitude()));
        attributes.setValue(longitude, new AttributeValue(coordinate.getLongitude()));
        // Runs after both values are set, and Persons.update comes last so it sees the new
        // attributes.
        person.forceCoordinates(null);
        Persons.update(person);
    }

    private static Coordinate currentCoordinate() {
        // A null position manager and a null last coordinate both give null, which
        // isGPSSavingAvailable and saveGPSCoordsForPerson treat as having no position.
        return Services.getPositionManager() != null
                ? Services.getPositionManager().getLastCoordinate() : null;
    }
}
