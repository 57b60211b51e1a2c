/*
 * Database-mapped row that holds a restriction text for one object. The object is identified by
 * dictionary id and id, which getObjId combines.
 */
package ru.pelraro.android.optimum.logic.restriction;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;

public class RestrictionItem {
    /**
     * Builds a new ObjId on every call.
     */
    public ObjId getObjId() {
        return new ObjId(_dictId, _id);
    }

    public String getText() {
        return _text;
    }

    @DatabaseField(name = "DictID")
    private int     _dictId;

    @DatabaseField(name = "ID")
    private int     _id;

    @DatabaseField(name = "AttrText")
    private String  _text;
}
