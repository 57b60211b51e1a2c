/*
 * Read-only group entity loaded from table DS_IGroups, with its id and name mapped from columns.
 * Its attributes are fetched lazily, on the first attributes() call, as an
 * EntityAttributesCollection keyed by an ObjId built from the type constant and the group id. The
 * group never reports changes and keeps a sort index of 0.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table="DS_IGroups")
public final class Group implements IEntity
{
    /**
     * Serves both as type() and as the dictionary part of the ObjId used to load attributes.
     */
    private static final int TYPE_ID = 4;
    
    @DatabaseField(name = "igID")
    private int									_id;
    @DatabaseField(name = "igName")
    private String								_name;
    private EntityAttributesCollection			_attributes;
    
    @Override
    public int id()
    {
        return _id;
    }
    
    @Override
    public String exId()
    {
        return "";
    }
    
    @Override
    public String name()
    {
        return _name;
    }
    
    /**
     * Groups are never marked changed, so setUnchanged has nothing to reset.
     */
    @Override
    public boolean isChanged()
    {
        return false;
    }
    
    @Override
    public void setUnchanged()
    {
    }
    
    @Override
    public int type()
    {
        return TYPE_ID;
    }
    
    @Override
    public int sortIndex()
    {
        return 0;
    }
    
    /**
     * The loaded collection is cached in _attributes; if the facade returns null, the lookup runs
     * again on the next call.
     */
    @Override
    public IAttributesCollection<AttributeKey> attributes()
    {
        if (_attributes == null)
        {
            _attributes = PersistentFacade.getInstance().get(
                    EntityAttributesCollection.class,
                    new ObjId(type(), _id));
        }
        return _attributes;
    }
    
    @Override
    public String toString()
    {
        return _name;
    }
}
