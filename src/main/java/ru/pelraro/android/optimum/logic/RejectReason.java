/*
 * Reject reason value read from the DS_AttributesValues table, with a factory for the fixed
 * effective-visit reason.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "DS_AttributesValues")
public class RejectReason implements IValue {
    
    public static final int EFFECTIVE_VISIT_ID = 666;
    
    @DatabaseField(name = "AttrValueID")
    private int _id;
    
    @DatabaseField(name = "AttrValueName")
    private String _description;
    
    /**
     * Builds a reason that is not loaded from the table, with id EFFECTIVE_VISIT_ID and the given
     * text.
     */
    public static RejectReason createEffective(String description){
        RejectReason reason = new RejectReason();
        reason._id = EFFECTIVE_VISIT_ID;
        reason._description = description;
        return reason;
    }
    
    public int id() {        
        return _id;
    }
    
    public String name() {
        return _description;
    }
    
    public String toString() {
        return name();
    }
    
    /**
     * Equal only for the exact same class and id; the description is ignored.
     */
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o == null ||  o.getClass() != getClass())
            return false;
        
        return _id == ((RejectReason)o)._id;
    }
}
