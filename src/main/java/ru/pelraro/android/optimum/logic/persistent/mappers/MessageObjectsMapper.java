/*
 * Binds MessageObjects to ReflectionMapper but supplies neither a fetch query nor parameters (both
 * null), so any behaviour it has comes from ReflectionMapper.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.MessageObjects;

/**
* Mapper for binded objects for messages.
*/
public class MessageObjectsMapper extends ReflectionMapper<MessageObjects> {
    public MessageObjectsMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
    }

    @Override
    protected Object[] getParameters(Object id) {
        return null;
    }

    @Override
    protected String getFetchQuery() {
        return null;
    }
}
