/*
 * Holds the parsed rules of one object and the set of keys whose rules reference that object. A
 * set starts unloaded with null rules and can gain links before its rules arrive; setRestrictions
 * replaces the rules but keeps the links.
 */
package ru.pelraro.android.optimum.logic.restriction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.android.optimum.logic.ObjAttributeKey;

public class RestrictionSet {
    public void setRestrictions(ArrayList<Restriction> restrictions) {
        _restrictions = restrictions;
    }
    
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (_restrictions != null) {
            for (Restriction r : _restrictions) {
                sb.append(r);
                sb.append(" :: ");
            }
        } else {
            sb.append("null");
        }
        
        sb.append(" LINKED: ");
        for (ObjAttributeKey key : _linked) {
            sb.append(key);
            sb.append("+");
        }
        
        return sb.toString();
    }
    
    /**
     * Checks rules for attrId in list order and returns the first failing rule's message, or null
     * if all pass. Requires a loaded set.
     */
    public String check(int attrId, String value) {
        for (Restriction r : _restrictions) {
            if (r.getAttrID() == attrId && !r.check(value)) {
                return r.getErrorMessage();
            }
        }

        return null;
    }
    
    public void addLinkedObject(ObjAttributeKey key) {
        _linked.add(key);
    }
    
    public Set<ObjAttributeKey> getLinkedObjects() {
        return _linked;
    }
    
    /**
     * False for a placeholder that so far only holds links.
     */
    public boolean isLoaded() {
        return _restrictions != null;
    }

    /**
     * Union of the attribute keys referenced by every rule expression. Requires loaded rules.
     */
    public Set<ObjAttributeKey> getEvaluatingObjects() {
        Set<ObjAttributeKey> result = new HashSet<ObjAttributeKey>();
        for (Restriction r : _restrictions) {
            result.addAll(r.getEvaluatingTokens());
        }
        return result;
    }
    
    private ArrayList<Restriction> _restrictions;
    private Set<ObjAttributeKey> _linked = new HashSet<ObjAttributeKey>();
}
