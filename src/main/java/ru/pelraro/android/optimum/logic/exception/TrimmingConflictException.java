/*
 * Acceptance warning, never overridable through the inherited ignore(), that can list the document
 * items in conflict.
 */
package ru.pelraro.android.optimum.logic.exception;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.logic.docs.DocumentItem;

public class TrimmingConflictException extends AcceptException {
    private ArrayList<DocumentItem> _items;
    
    /**
     * The no-argument form leaves the list null, so getItems() may return null.
     */
    public TrimmingConflictException() {
    }
    
    public TrimmingConflictException(ArrayList<DocumentItem> items) {
        _items = items;
    }
    
    public List<DocumentItem> getItems () {
    	return _items;
    }

}
