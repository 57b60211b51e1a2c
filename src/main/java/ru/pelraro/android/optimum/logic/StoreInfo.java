/*
 * Value object for a warehouse entry. The persistence layer fills it from the fID and fName
 * columns of DS_Faces through the annotated fields, or it is built directly with both values.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

/**
 * A warehouse as listed for choosing: its face id and name (fID, fName of the store queries).
 */
@PersistentObject(table = "DS_Faces")
public class StoreInfo implements IValue {

    @DatabaseField(name = "fID")
    private int _id;

    @DatabaseField(name = "fName")
    private String _name;

    /**
     * The reflective loader sets the fields after this runs; until then id is 0 and name is null.
     */
    public StoreInfo() {
    }

    public StoreInfo(int id, String name) {
        _id = id;
        _name = name;
    }

    /**
     * id and name are final, so every subclass reports the stored fields.
     */
    @Override
    public final int id() {
        return _id;
    }

    @Override
    public final String name() {
        return _name;
    }

    @Override
    public String toString() {
        return _name;
    }
}
