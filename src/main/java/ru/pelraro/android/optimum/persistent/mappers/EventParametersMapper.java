package ru.pelraro.android.optimum.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.Attributes;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.EventParameter;
import ru.pelraro.android.optimum.persistent.HierarchyMapper;
import ru.pelraro.android.optimum.persistent.reflect.PersistentHierarchy;

/**
 * Маппер для справочников параметров событий (важность, статус, тип), по классу
 */
@PersistentHierarchy(types = {
        Event.Importance.class,
        Event.Status.class,
        Event.Type.class
})
public class EventParametersMapper extends HierarchyMapper<EventParameter> {

    @Override
    protected String getFetchQuery() {
        // Looks up a single reference row by its value id among the values of the hierarchy's
        // attributes (value ids are unique only within one AttrID); the class column AttrID is
        // what the hierarchy uses to choose among Importance, Status and Type.
        return "SELECT AttrID, AttrValueID, AttrValueName FROM DS_AttributesValues WHERE AttrValueID = ? AND AttrID IN (?, ?, ?)";
    }

    @Override
    protected Object[] getParameters(Object id) {
        return new Object[]{ id, Attributes.ID.ATTR_EVENT_IMPORTANCE, Attributes.ID.ATTR_EVENT_STATE, Attributes.ID.ATTR_EVENT_TYPE };
    }

    public EventParametersMapper() throws SecurityException, NoSuchMethodException, InvalidClassException,
    IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
        // AttrID is the discriminator column that the hierarchy reads to decide which parameter
        // subclass to build.
        super("AttrID");
    }
}
