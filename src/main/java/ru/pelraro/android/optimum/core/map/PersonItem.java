/*
 * Map cluster item for one point. It holds a position, title, snippet and marker icon, plus an
 * arbitrary tag that getPerson returns only when that tag is a Person.
 */
package ru.pelraro.android.optimum.core.map;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import ru.pelraro.android.optimum.logic.Person;

public class PersonItem implements ClusterItem {
    private LatLng _position;
    private String _title;
    private String _snippet;
    private BitmapDescriptor _icon;
    private Object _tag;

    public PersonItem(LatLng pos, String title, String snippet, BitmapDescriptor icon) {
        _position = pos;
        _title = title;
        _snippet = snippet;
        _icon = icon;
    }

    @Override
    public LatLng getPosition() {
        return _position;
    }

    @Override
    public String getTitle() {
        return _title;
    }

    @Override
    public String getSnippet() {
        return _snippet;
    }
    
    public BitmapDescriptor getIcon() {
    	return _icon;
    }

    public Object getTag() {
        return _tag;
    }

    public void setTag(Object tag) {
        _tag = tag;
    }

    public Person getPerson() {
        Object person = getTag();
        // A tag that is missing or not a Person yields null.
        return (person != null && person instanceof Person) ? (Person) person : null;
    }
}
