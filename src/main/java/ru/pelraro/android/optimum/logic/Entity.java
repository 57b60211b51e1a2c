/*
 * Generic persistent value identified by a dictionary id and an id, held together in one ObjId,
 * plus a name. The persistence layer fills it through the annotated setters for the DictID, ID and
 * Name columns. Equality and hashing use both ids, so the same id in two dictionaries stays
 * distinct.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;

@PersistentObject(table = "")
public class Entity implements IValue
{
    /**
     * Dictionary id constants used with ObjId; DocumentType.type() returns the DOCUMENT value.
     */
    public class Type
    {
        public final static int ITEM = 1;
        public final static int FACE = 2;
        public final static int TYPE = 3;
        public final static int GROUP = 4;
        public final static int ATTRIBUTE_VALUE = 5;
        public final static int ATTRIBUTE = 10;
        public final static int NODE = 7;
        public final static int DOCUMENT = 9;
        public final static int MERTYPE = 8;
        public final static int PRICE = 12;
        public final static int PAYMENT = 13;
        public final static int SALE_RULE = 17;
        public final static int PART = 16; // кусок
    }

    private ObjId _id = new ObjId();
    private String _name;

    public Entity()
    {
        _id = new ObjId();
    }

    public Entity(int dictId, int id)
    {
        _id = new ObjId(dictId, id);
    }

    public Entity(ObjId id)
    {
        // A null id becomes (-1, -1) instead of being stored as null, so the getters always have
        // an object to read.
        if(id == null)
            _id = new ObjId(-1,-1);
        else
            _id = id;
    }

    public final int getDictionaryId()
    {
        return _id.getDictId();
    }

    @PersistentObjectMethod(column = "DictID", type = Integer.class)
    public final void setDictionaryId(int dictionaryId)
    {
        // Changes the ObjId in place, and getObjId returns that same object, so holders of it see
        // the change.
        _id.setDictId(dictionaryId);
    }

    /**
     * @return identifier.
     */
    @Override
    public final int id()
    {
        return _id.getId();
    }

    @PersistentObjectMethod(column = "ID", type = Integer.class)
    public final void setId(int id)
    {
        _id.setId(id);
    }

    @Override
    public final String name()
    {
        return _name;
    }

    @PersistentObjectMethod(column = "Name", type = String.class)
    public void setName(String _name)
    {
        this._name = _name;
    }

    public ObjId getObjId(){ return _id;}

    @Override
    public String toString()
    {
        return _name;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (o == null || o.getClass() != getClass())
        {
            return false;
        }

        Entity other = (Entity) o;
        // Equal when both the dictionary id and the id match, through ObjId.equals; hashCode is
        // built from the same two values.
        return _id.equals(other._id);
    }

    @Override
    public int hashCode()
    {
        // E.g. dictionary 9 with id 5 hashes to 31*9+5 = 284.
        return 31 * _id.getDictId() + _id.getId();
    }
}
