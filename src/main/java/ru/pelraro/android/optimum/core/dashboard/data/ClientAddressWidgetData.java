/*
 * Loads one client by the id in "key_id" and exposes its address, coordinates and whether those
 * coordinates are permanent. init must run first, because every getter reads the loaded person.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class ClientAddressWidgetData extends InitableImpl {

    private Person _person;

    @Override
    public void init(Bundle extras)
    {
        // Getting data for widget
        final int clientId = extras.getInt("key_id");
        // getInt without a default gives 0 when the key is absent, and that 0 is passed on as the
        // client id.
        _person = Persons.getClient(clientId);
    }

    public String getAddress()
    {
        return _person.getAddress();
    }

    public LatLng getCoordinates()
    {
        return _person.getCoordinates();
    }

    public boolean isPermanent()
    {
        return _person.hasPermanentCoordinates();
    }
}
