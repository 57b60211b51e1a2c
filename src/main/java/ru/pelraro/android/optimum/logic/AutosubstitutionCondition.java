/*
 * Row of the DS_Autosubstitution_Conditions table filled by the persistence layer through the
 * DatabaseField mappings, exposing the asId and AttrId columns read-only; toString() joins both
 * with a space, for example "5 12".
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table="DS_Autosubstitution_Conditions")
public final class AutosubstitutionCondition {
    @DatabaseField(name="asId")
    private int _id;
    @DatabaseField(name="AttrId")
    private int _attrId;
    
    public int id()     { return _id; }
    public int attrId() { return _attrId; }

    @Override
    public String toString() {
        return new StringBuilder()
            .append(_id)
            .append(" ")
            .append(_attrId)
            .toString();
    }
    
}
