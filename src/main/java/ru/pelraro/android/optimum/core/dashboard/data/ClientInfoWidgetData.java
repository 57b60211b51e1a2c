/*
 * Loads one client by "key_id" and exposes its name, external id, address, phone and contact
 * person for display; isEmpty reports when none of these is set.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class ClientInfoWidgetData extends InitableImpl {

    private Person _person;

    @Override
    public void init(Bundle extras)
    {
        // Getting data for widget
        final int clientId = extras.getInt("key_id");
        _person = Persons.getClient(clientId);
    }

    public String getName()
    {
        return _person.name();
    }

    public String getExID()
    {
        return _person.exId();
    }

    public String getAddress()
    {
        // The address is returned only when the client has no coordinates; when coordinates exist
        // this gives null.
        return _person.getCoordinates() == null ? _person.getAddress() : null;
    }

    public String getPhone()
    {
        return _person.getPhone();
    }

    public String getContact()
    {
        return _person.getContactPerson();
    }

    public boolean isEmpty()
    {
        // && binds tighter than ||, so a null person returns true before any getter dereferences
        // it.
        return _person == null || getName() == null && getExID() == null && getAddress() == null
                && getPhone() == null && getContact() == null;
    }
}
