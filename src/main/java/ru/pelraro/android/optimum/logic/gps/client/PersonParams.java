/*
 * Looks up, per person, the range-check type, allowed range and permanent location from
 * attributes. Each value is stored in a SparseArray keyed by person.id() on first request and
 * reused until ClientLocationManager replaces the instance. The temporary location is never cached
 * and is read afresh on each call.
 */
package ru.pelraro.android.optimum.logic.gps.client;

import android.util.SparseArray;

import java.util.ArrayList;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

class PersonParams
{
    /**
     * The order matters: readCheckRangeType uses the stored integer as the ordinal, so 0 is
     * NotRequired, 1 Required and 2 RequiredTough.
     */
    public enum CheckType
    {
        NotRequired,
        Required,
        RequiredTough
    }
    private SparseArray<CheckType> _cacheCheckType = new SparseArray<CheckType>();
    private SparseArray<Double> _cacheRange = new SparseArray<Double>();
    private SparseArray<Coordinate> _cacheLocation = new SparseArray<Coordinate>();
    
    public PersonParams()
    {
    }
    
    public CheckType getCheckRangeType(Person person)
    {
        CheckType cached = _cacheCheckType.get(person.id());
        if (cached != null)
        {
            return cached;
        }
        else
        {
            CheckType type = readCheckRangeType(person);
            _cacheCheckType.put(person.id(), type);
            return type;
        }
    }
    
    public double getRange(Person person)
    {
        Double cached = _cacheRange.get(person.id());
        if (cached != null)
        {
            return cached;
        }
        else
        {
            Double range = readRange(person);
            _cacheRange.put(person.id(), range);
            return range;
        }
    }
    
    public Coordinate getLocation(Person person)
    {
        Coordinate cached = _cacheLocation.get(person.id());
        if (cached != null)
        {
            return cached;
        }
        else
        {
            // A null location is stored too, but get then returns null again, so a person without
            // a location is re-read on every call.
            Coordinate location = readLocation(person);
            _cacheLocation.put(person.id(), location);
            return location;
        }
    }
    
    public Coordinate getTempLocation(Person person)
    {
        // Not cached; each call reads the attributes and stamps the coordinate with the current
        // time.
        double latitude = getAttributeValue(person, Attributes.ID.ATTR_LATITUDE_TEMP);
        double longitude = getAttributeValue(person, Attributes.ID.ATTR_LONGITUDE_TEMP);
        if (latitude > 0 && longitude > 0)
        {
            return new Coordinate(latitude, longitude, System.currentTimeMillis());
        }
        
        return null;
    }
    
    /**
     * The first source that has a value wins: the person's own attribute, then the agent's, then
     * the first server attribute from the persistent store. With none of these, the result is
     * NotRequired.
     */
    private CheckType readCheckRangeType(Person person)
    {
        AttributeValue value = person.attributes().getFirstValue(Attributes.ID.ATTR_BLOCK_VISIT_OUT_OF_RANGE);
        if (value != null)
        {
            int type = value.getInteger();
            return CheckType.values()[type];
        }
        value = Persons.getAgentAttribute(Attributes.ID.ATTR_BLOCK_VISIT_OUT_OF_RANGE);
        if (value != null) {
        	int type = value.getInteger();
            return CheckType.values()[type];
        }
        
        ArrayList<Attribute> list = PersistentFacade.getInstance().getCollection(Attribute.class,
                DbOperations.getServerAttribute(Attributes.ID.ATTR_BLOCK_VISIT_OUT_OF_RANGE));
        if ((list != null) && (list.size() > 0))
        {
            int type = (list.get(0)).value().getInteger();
            return CheckType.values()[type];
        }

        return CheckType.NotRequired;
    }
    
    private double readRange(Person person)
    {
        AttributeValue value = person.attributes().getFirstValue(Attributes.ID.ATTR_RANGE);
        if (value != null)
        {
            return value.getDouble();
        }
        
        // The person's own value is read as a double, while the agent fallback is read as an
        // integer and defaults to 0.
        return Persons.getAgentAttributeInteger(Attributes.ID.ATTR_RANGE, 0);
    }
    
    private Coordinate readLocation(Person person)
    {
        double latitude = getAttributeValue(person, Attributes.ID.ATTR_LATITUDE);
        double longitude = getAttributeValue(person, Attributes.ID.ATTR_LONGITUDE);
        // Both values must be above zero, so a missing attribute read as 0 yields null. The
        // timestamp is the time of this read.
        if (latitude > 0 && longitude > 0)
        {
            return new Coordinate(latitude, longitude, System.currentTimeMillis());
        }
        
        return null;
    }
    
    private double getAttributeValue(Person person, int attributeId)
    {
        AttributeValue value = person.attributes().getFirstValue(attributeId);
        if (value != null)
        {
            return value.getDouble();
        }
        
        // A missing attribute gives 0, which the callers' above-zero tests treat as not set.
        return 0;
    }
}
