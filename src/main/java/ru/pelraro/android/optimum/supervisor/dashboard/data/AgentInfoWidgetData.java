/*
 * Loads one person by the "key_id" int and exposes its contact fields to the agent info widget.
 */
package ru.pelraro.android.optimum.supervisor.dashboard.data;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class AgentInfoWidgetData extends InitableImpl {

    private Person _person;

    @Override
    public void init(Bundle parameters) {
        int id = parameters.getInt("key_id");
        _person = Persons.getClient(id);
    }

    /**
     * These getters dereference _person directly, so callers check isEmpty first.
     */
    public String getName() {
        return _person.name();
    }

    public String getExID() {
        return _person.exId();
    }

    public String getComment() {
        return _person.getComment();
    }

    public String getPhone() {
        return _person.getPhone();
    }

    public boolean isEmpty() {
        // Empty when no person was found or all four fields are null. && binds tighter than ||, so
        // the field checks run only for a non-null person.
        return _person == null
                || getName() == null
                    && getExID() == null
                    && getComment() == null
                    && getPhone() == null;
    }
}
