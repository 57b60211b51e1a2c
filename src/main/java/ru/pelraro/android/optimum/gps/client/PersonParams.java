/*
 * Supplies per-person settings for the GPS module: the range-check mode, the allowed range and the
 * stored location, read from person attributes with fallbacks to agent and server-wide attributes.
 * The first value read is kept in a SparseArray keyed by person id and reused for the life of the
 * instance, so later attribute changes are not seen until a new instance is made. The temporary
 * location is not cached.
 */
package ru.pelraro.android.optimum.gps.client;

import android.util.SparseArray;

import java.util.ArrayList;

import ru.pelraro.android.optimum.gps.core.Coordinate;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.common.Attributes;

// Параметры клиента для ее взаимодействия с модулем слежения за GPS
class PersonParams {

	/**
	 * Attribute values are used as indexes into values(), so the stored integer must be 0 for
	 * NotRequired, 1 for Required or 2 for RequiredTough; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public enum CheckType {
		NotRequired,
		Required,
		RequiredTough
	};

	private SparseArray<CheckType> _cacheCheckType = new SparseArray<CheckType>();
	private SparseArray<Double> _cacheRange = new SparseArray<Double>();
	private SparseArray<Coordinate> _cacheLocation = new SparseArray<Coordinate>();

	public PersonParams() {
	}

	public CheckType getCheckRangeType(Person person) {
		CheckType type = _cacheCheckType.get(person.id());
		if (type == null) {
			type = readCheckRangeType(person);
			_cacheCheckType.put(person.id(), type);
		}
		return type;
	}

	public double getRange(Person person) {
		double val = 0;

		Double d = _cacheRange.get(person.id());
		if (d != null) {
			val = d.doubleValue();
		} else {
			val = readRange(person);
			_cacheRange.put(person.id(), val);
		}

		return val;
	}

	public Coordinate getLocation(Person person) {
		Coordinate location = _cacheLocation.get(person.id());
		// A person without a valid location is read again on every call, because a stored null
		// cannot be told apart from a missing entry.
		if (location == null) {
			location = readLocation(person);
			_cacheLocation.put(person.id(), location);
		}
		return location;
	}

	public Coordinate getTempLocation(Person person) {
		double lat = getAttributeValue(person, Attributes.ID.ATTR_LATITUDE_TEMP);
		double lon = getAttributeValue(person, Attributes.ID.ATTR_LONGITUDE_TEMP);
		// A missing attribute reads as 0 and fails this test, as does any coordinate at or below
		// zero; for example, lat 55.7 with lon 0 gives null.
		if (lat > 0 && lon > 0) {
			return new Coordinate(lat, lon, System.currentTimeMillis());
		}
		return null;
	}

	private double getAttributeValue(Person person, int attrId) {
		PersonAttributes attributes = person.attributes();
		AttributeValue value = attributes.getFirstValue(attrId);
		if (value != null) {
			return value.getDouble();
		}
		return 0;
	}

	private CheckType readCheckRangeType(Person person) {
		// Lookup order is the person's own attribute, then the agent's, then the first matching
		// server attribute, and NotRequired when none of these exists.
		CheckType result = null;
		int code = 1362;

		//проверка регистрации а этом визит
		{
			AttributeValue attr = person.attributes()
					.getFirstValue(Attributes.ID.ATTR_BLOCK_VISIT_OUT_OF_RANGE);

			if (attr != null) {
				int val = attr.getInteger();
				result = CheckType.values()[val];
			}
		}

		//проверка регистрации для агента
		if (result == null) {
			AttributeValue agentAttr = Persons
					.getAgentAttribute(Attributes.ID.ATTR_BLOCK_VISIT_OUT_OF_RANGE);

			if (agentAttr != null) {
				int val = agentAttr.getInteger();
				result = CheckType.values()[val];
			}
		}

		// get global default parameter
		if (result == null) {
			ArrayList<Attribute> attrGlobal = PersistentFacade.getInstance()
				.getCollection(
					Attribute.class, DbOperations.getServerAttribute(code));

			if (attrGlobal != null && attrGlobal.size() > 0) {
				result = CheckType.values()[attrGlobal.get(0).value()
						.getInteger()];
			} else {
				// not required
				result = CheckType.NotRequired;
			}
		}

		return result;
	}

	private double readRange(Person person) {
		AttributeValue attr = person.attributes()
				.getFirstValue(Attributes.ID.ATTR_RANGE);
		if (attr != null) {
			return attr.getDouble();
		}
		// Without a person value, the agent-level setting is read as an integer, with 0 passed as
		// the second argument.
		return Persons.getAgentAttributeInteger(Attributes.ID.ATTR_RANGE, 0);
	}

	private Coordinate readLocation(Person person) {
		double lat = getAttributeValue(person, Attributes.ID.ATTR_LATITUDE);
		double lon = getAttributeValue(person, Attributes.ID.ATTR_LONGITUDE);
		if (lat > 0 && lon > 0) {
			return new Coordinate(lat, lon, System.currentTimeMillis());
		}
		return null;
	}
}
