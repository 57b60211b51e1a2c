/*
 * Persistent recommended item stored in the DS_FacesItems table; the persistence layer fills the
 * status from the StatusID column through setStatusId, and statusID reads it back.
 */
package ru.pelraro.android.optimum.logic.recommended;

import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;

@PersistentObject(table = "DS_FacesItems")
public class RecommendedItem10 extends RecommendedItem {
    /**
     * Stays 0 until the persistence layer sets it.
     */
    private int _statusID = 0;
    
    public int statusID() {
        return _statusID;
    }
    
    @PersistentObjectMethod(column = "StatusID", type = Integer.class)
    public final void setStatusId(int stID) {
        _statusID = stID;       
    }
}
