/*
 * Holds the Event being edited and the Bundle it was built from, so a later screen can tell
 * whether the installed manager matches its arguments. The Bundle constructor checks key groups in
 * order and takes the first match: an existing event, a copy of a sample event for a client, a new
 * event, the event of the current script session, or a blank Event. Whatever the source,
 * onStartEdit is called on the event before the constructor returns. create installs a new manager
 * through Services, and isCreated drops an installed one whose Bundle differs.
 */
package ru.pelraro.android.optimum.core.states;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.BundleUtils;
import ru.pelraro.android.optimum.logic.EventOID;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.Events;

public class EventManager {

    /**
     * Compared against new arguments by checkBundleIdentity.
     */
    private Bundle  _initialBundle;

    private Event _event;

    public EventManager(Bundle initialBundle) {
        _initialBundle = initialBundle;

        if (initialBundle.containsKey("KEY_EVENT_ID") && initialBundle.containsKey("KEY_AUTHOR_ID")) {
            int id = initialBundle.getInt("KEY_EVENT_ID", -1);
            int authorId = initialBundle.getInt("KEY_AUTHOR_ID", -1);

            _event = Events.getEvent(new EventOID(id, authorId));
        } else if (initialBundle.containsKey("KEY_SAMPLE_EVENT_ID") && initialBundle.containsKey("KEY_SAMPLE_AUTHOR_ID")
                && initialBundle.containsKey("KEY_SAMPLE_CLIENT_ID")) {
            int id = initialBundle.getInt("KEY_SAMPLE_EVENT_ID", -1);
            int authorId = initialBundle.getInt("KEY_SAMPLE_AUTHOR_ID", -1);
            int clientId = initialBundle.getInt("KEY_SAMPLE_CLIENT_ID", -1);

            // The sample event is copied for the given client; the sample author's id is also
            // resolved to a person and passed along.
            _event = Events.getEvent(new EventOID(id, authorId)).sample(Persons.getClient(clientId), Persons.getClient(authorId));
        } else if(initialBundle.containsKey("KEY_CREATE_CLIENT_ID")) {
            // Both this branch and the next build a new event through createEvent; either a client
            // id or an attribute pair is enough.
            _event = createEvent(initialBundle);
        } else if(initialBundle.containsKey("KEY_CREATE_ATTR_ID") && initialBundle.containsKey("KEY_CREATE_ATTRVALUE_ID")) {
            _event = createEvent(initialBundle);
        } else if(initialBundle.containsKey("KEY_CREATE_IN_SCRIPT")) {
            // Needs an installed session manager whose session holds the event.
            _event = Services.getSessionManager().getSession().getEvent();
        } else {
            _event = new Event();
        }

        _event.onStartEdit();
    }

    /**
     * Wraps an event from a script; the identity Bundle holds only KEY_CREATE_IN_SCRIPT, the same
     * flag that makes the Bundle constructor take the script session's event.
     */
    public EventManager(Event event) {
        _initialBundle = new Bundle();
        _initialBundle.putBoolean("KEY_CREATE_IN_SCRIPT", true);

        _event = event;
        _event.onStartEdit();
    }

    /**
     * Missing ints read as -1. Responsible person: -1 gives a placeholder person with id -1
     * (anybody); a positive id is kept only if it is among Events.getResponsiblePersons, otherwise
     * null; any other value, such as 0, picks the sole responsible person when exactly one exists,
     * else null.
     */
    private Event createEvent(Bundle initialBundle) {
        String theme = initialBundle.getString("KEY_CREATE_THEME");
        int authorId = initialBundle.getInt("KEY_CREATE_AUTHOR_ID", -1);
        int responsiblePersonId = initialBundle.getInt("KEY_CREATE_RESPONSIBLE_ID", -1);
        int clientId = initialBundle.getInt("KEY_CREATE_CLIENT_ID", -1);
        int attrId = initialBundle.getInt("KEY_CREATE_ATTR_ID", -1);
        int attrValueId = initialBundle.getInt("KEY_CREATE_ATTRVALUE_ID", -1);

        Event result;
        // A missing client id creates the event with a null client.
        result = Events.createEvent(clientId != -1 ? Persons.getClient(clientId) : null);

        if(authorId != -1)
            result.setAuthor(Persons.getClient(authorId));

        if(theme != null)
            result.setSubject(theme);

        ArrayList<Person> offTradePersons = Events.getResponsiblePersons();
        Person responsiblePerson = null;
        if(responsiblePersonId == -1) {
            // Anybody
            responsiblePerson = Person.createNewClientObject();
            responsiblePerson.setId(-1);
        } else if(responsiblePersonId > 0) {
            Person person = Persons.getClient(responsiblePersonId);
            if(offTradePersons.contains(person)) {
                responsiblePerson = person;
            }
        } else {
            // Only if there is only one person
            if(offTradePersons.size() == 1)
                responsiblePerson = offTradePersons.get(0);
        }

        result.setResponsiblePerson(responsiblePerson);

        // Called even when the attribute keys are absent, passing -1 and -1.
        result.setAttrValue(attrId, attrValueId);

        return result;
    }

    public Event getEvent() {
        return _event;
    }

    static public boolean isCreated(Bundle args) {
        EventManager manager = Services.getEventManager();
        if (manager != null) {
            if (manager.checkBundleIdentity(args)) {
                return true;
            }
            Services.setEventManager(null);
        }
        return false;
    }

    private boolean checkBundleIdentity(Bundle args) {
        // A null Bundle on either side never matches, so isCreated drops the installed manager.
        if (_initialBundle == null || args == null)
            return false;

        return BundleUtils.equals(_initialBundle, args);
    }

    public static void create(Bundle args) {
        Services.setEventManager(new EventManager(args));
    }
}
