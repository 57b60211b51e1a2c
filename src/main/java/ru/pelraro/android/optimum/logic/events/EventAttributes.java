/*
 * An attribute collection keyed by AttributeKey, stored in table DS_EventsAttributes, with all
 * behaviour inherited from AttributesCollection.
 */
package ru.pelraro.android.optimum.logic.events;

import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributesCollection;

@PersistentObject(table="DS_EventsAttributes")
public class EventAttributes extends AttributesCollection<AttributeKey> {

}
