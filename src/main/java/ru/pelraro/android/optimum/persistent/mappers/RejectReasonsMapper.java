/*
 * Supplies the reject-reason query to the ReflectionMapper base class: rows of DS_AttributesValues
 * with attribute 157, leaving out value 666.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.RejectReason;
import ru.pelraro.android.optimum.persistent.ReflectionMapper;

public class RejectReasonsMapper extends ReflectionMapper<RejectReason> {

    public RejectReasonsMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
    }

    @Override
    protected String getFetchQuery() {
        return "SELECT AttrValueID, AttrValueName FROM DS_AttributesValues WHERE AttrID = ? AND AttrValueID <> ?";
    }

    @Override
    protected Object[] getParameters(Object id) {
        // Both values are fixed, so the id argument is ignored.
        return new Object[] { 157, 666};
    }

}
