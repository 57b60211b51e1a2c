/*
 * Maps one row of the DS_TargetsObjects table onto fields by column name and exposes them
 * read-only; Targets sorts these objects by their type id into clients, an excluded document type,
 * an excluded merchandising attribute and a product attribute value.
 */
package ru.pelraro.android.optimum.logic.targets;

import ru.pelraro.android.optimum.database.persistent.IPersistent;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "DS_TargetsObjects")
public class TargetObject implements IPersistent {

    @DatabaseField(name = "ObjID")
    private int _objectID;

    @DatabaseField(name = "ObjectTypeID")
    private int _objectTypeID;

    @DatabaseField(name = "ObjName")
    private String _objectName;

    @DatabaseField(name = "ObjectTypeTitle")
    private String _objectTypeTitle;

    @DatabaseField(name = "Flags")
    private int _flags;

    @DatabaseField(name = "ObjDictId")
    private int _ObjDictId;

    @Override
    public boolean isDeleted() {
        // The value is fixed, so a target object is never reported as deleted by this method.
        return false;
    }

    public int objectTypeID(){
        return _objectTypeID;
    }
    public int objectID(){
        return _objectID;
    }
    public String getObjectTypeTitle(){
        return _objectTypeTitle;
    }
    public String getObjectName(){
        // A null or empty name reads as "-", so callers always get displayable text.
        if (_objectName == null || _objectName.isEmpty())
            return "-";
        return _objectName;
    }
    public int flags(){
        return _flags;
    }
}
