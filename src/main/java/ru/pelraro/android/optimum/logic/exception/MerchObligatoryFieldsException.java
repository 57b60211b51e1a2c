/*
 * Collects the missing obligatory attributes and formats them as a list for display.
 */
package ru.pelraro.android.optimum.logic.exception;

import java.util.HashSet;
import java.util.Iterator;

import ru.pelraro.android.optimum.logic.Attribute;

public class MerchObligatoryFieldsException extends BusinessLogicException {
    private HashSet<Attribute> _attrs;
    
    public MerchObligatoryFieldsException(final HashSet<Attribute> attrs) {
        _attrs = attrs;
    }
    
    /**
     * Each name gets a " - " prefix and a line break goes only between entries, so A and B give "
     * - A", a break, then " - B". Order follows HashSet iteration, and an empty set gives an empty
     * string.
     */
    public String getAttrsListString() {
        StringBuilder lstStr = new StringBuilder();
        Iterator<Attribute> it = _attrs.iterator();

        while (it.hasNext()) {
            lstStr.append(" - ").append(it.next().name());
            if (it.hasNext()) {
                lstStr.append("\n");
            }
        }
        
        return lstStr.toString();
    }
}
