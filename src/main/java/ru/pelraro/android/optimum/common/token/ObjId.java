/*
 * A mutable key made of a dictionary id and an object id, compared, hashed and ordered on both.
 * The no-argument constructor sets each id to -1.
 */
package ru.pelraro.android.optimum.common.token;

import java.io.Serializable;

/**
 * Идентификатор объекта на мобильном устройстве
 */
public class ObjId implements Comparable<ObjId>, Serializable{

    public ObjId()
    {
        this(-1, -1);
    }
    public ObjId(int dictId, int id) {
        _dictId = dictId;
        _id = id;
    }

    public void setDictId(int dictId) {
        _dictId = dictId;
    }

    public int getDictId() {
        return _dictId;
    }

    public void setId(int id) {
        _id = id;
    }
    public int getId() {
        return _id;
    }

    @Override
    public boolean equals(Object obj) {
        // Classes must match exactly, so a subclass instance never equals an ObjId.
        if (obj != null && obj.getClass() == this.getClass()) {
            ObjId other = (ObjId) obj;
            return other.getDictId() == this.getDictId() && other.getId() == this.getId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: dictId 2 and id 5 give (629 + 5) * 37 + 2 = 23460.
        return (17 * 37 + this.getId()) * 37 + this.getDictId();
    }

    @Override
    public String toString() {
        return "DictId: " + Integer.toString(_dictId) + " Id: " + Integer.toString(_id);
    }

    /**
     * Orders by dictId, then by id. A null argument sorts before this object.
     */
    @Override
    public int compareTo(ObjId obj) {
        if (obj == null) {
            return 1;
        }
        int res = _dictId - obj._dictId;
        if (res == 0)
            res = _id - obj._id;
        return res;
    }

    private int _dictId;
    private int _id;
    public static final String KEY_DICTID = "key_dictid";
    public static final String KEY_ID = "key_id";
}
