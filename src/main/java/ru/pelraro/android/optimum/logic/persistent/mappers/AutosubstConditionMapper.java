/*
 * Loads autosubstitution conditions for a document type: the join yields one row for every pair of
 * autosubstitution id and attribute id, ordered by autosubstitution id, and the key binds to dtId.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper;
import ru.pelraro.android.optimum.logic.AutosubstitutionCondition;

public class AutosubstConditionMapper extends ReflectionMapper<AutosubstitutionCondition> {

    public AutosubstConditionMapper() throws SecurityException, NoSuchMethodException,
            InvalidClassException {}

    @Override
    protected String getFetchQuery() {
        return  "SELECT a.asId as asID, ac.AttrId as AttrId " +
                "FROM DS_Autosubstitution a " +
                "INNER JOIN DS_Autosubstitution_Conditions ac ON a.asId = ac.asId " +
                "WHERE dtId = ? ORDER BY asId";
    }

    @Override
    protected Object[] getParameters(Object key) {
        return new Object[] { key };
    }
}
