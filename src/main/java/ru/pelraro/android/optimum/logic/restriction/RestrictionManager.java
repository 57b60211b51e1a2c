/*
 * Validates attribute values of a Merchandising document against restrictions read from the
 * database, parsing each object's rules lazily and caching them per ObjId. check validates one key
 * and, when it fails, records that key as locked together with its error message. checkLinked
 * walks the keys whose rules reference an object and removes their values from the document when
 * they no longer pass. The TokenEvaluator defined here resolves tokens such as {dict.id.attr} to
 * document values, so expressions read the document's current state. Removed keys stay in _removed
 * until setNotRemoved clears them.
 */
package ru.pelraro.android.optimum.logic.restriction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.printing.form.math.tokens.Token;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.log.Logger;

/**
 * Restriction manager performs <b>toggling-exclusion</b> mode which means that 
 * any linked value that fails its restriction will be removed from the 
 * document and the restrictions of the values linked to it will be checked in turn.
 */
public class RestrictionManager {
    public RestrictionManager(Merchandising doc) {
        _document = doc;
        _restrictions = new HashMap<ObjId, RestrictionSet>();
        _removed = new HashSet<ObjAttributeKey>();
        _parser = new RestrictionParser(_document.getType(), _evaluator);
    }

    /**
     * Gives a message only for the key that failed the most recent check; every other key gets
     * null.
     */
    public String getErrorMessage(ObjAttributeKey key) {
        if (key.equals(_locked))
            return _errorMessage;
        return null;
    }
    
    public boolean isRemoved(ObjAttributeKey key) {
        return _removed.contains(key);
    }
    
    public void setNotRemoved(ObjAttributeKey key) {
        _removed.remove(key);
    }

    /**
     * True while the most recent check call has failed.
     */
    public boolean hasLocked() {
        return _locked != null;
    }

    private AttributeValue getValue(ObjAttributeKey key) {
        return _document.getItems().getValue(key);
    }

    /**
     * Parses the object's rules again. For each attribute referenced in their expressions, it
     * registers this key as linked on the referenced object's set, creating an unloaded
     * placeholder set if needed. An object's dependents are therefore known only after their own
     * rules have been loaded.
     */
    private void loadRestriction(ObjAttributeKey key) {
        ArrayList<Restriction> restrictions = _parser.getRestrictionList(key.getObjId());
        RestrictionSet set = _restrictions.get(key.getObjId());
        if (set == null) {
            set = new RestrictionSet();
            _restrictions.put(key.getObjId(), set);
        }
        set.setRestrictions(restrictions);

        // Linked objects - objects that contain dependent attributes (used in expressions)
        Set<ObjAttributeKey> expressionObjs = set.getEvaluatingObjects();
        for (ObjAttributeKey depKey : expressionObjs) {
            RestrictionSet depSet = _restrictions.get(depKey.getObjId());
            if (depSet == null) {
                depSet = new RestrictionSet();
                _restrictions.put(depKey.getObjId(), depSet);
            }
            depSet.addLinkedObject(key);
        }
    }

    private RestrictionSet getRestrictionSet(ObjAttributeKey key) {
        RestrictionSet set = _restrictions.get(key.getObjId());
        // A placeholder set made only to hold links is not loaded, so its rules are parsed now;
        // setRestrictions keeps the links already collected.
        if (set == null || !set.isLoaded()) {
            loadRestriction(key);
            set = _restrictions.get(key.getObjId());
        }
        return set;
    }

    /**
     * A missing or empty value passes unchecked. Otherwise the result is the first failing rule's
     * message for this attribute, or null.
     */
    private String checkObjectRestrictions(RestrictionSet restrictions, ObjAttributeKey key) {
        String result = null;
        
        AttributeValue value = getValue(key);
        if (value != null && !value.getText().isEmpty()) {
            String text = value.getText();
            result = restrictions.check(key.getAttrId(), text);
        }

        return result;
    }

    public void checkLinked(ObjAttributeKey key) {
        RestrictionSet set = getRestrictionSet(key);
        Set<ObjAttributeKey> linked = set.getLinkedObjects();
        // Checking linked objects
        for (ObjAttributeKey linkKey : linked) {
            // This set exists and is loaded, because linkKey becomes a link only while its own
            // object's rules are being loaded.
            RestrictionSet curSet = _restrictions.get(linkKey.getObjId());
            String result = checkObjectRestrictions(curSet, linkKey);
            if (result != null) {
                // The failing value is removed before recursing, so keys that depend on linkKey
                // are rechecked against the document without it.
                _document.getItems().remove(linkKey);
                checkLinked(linkKey);
                _removed.add(linkKey);
            }
        }
    }

    /**
     * Overwrites _errorMessage and _locked on every call, so only the latest failure is kept.
     */
    public boolean check(ObjAttributeKey key) {
        RestrictionSet set = getRestrictionSet(key);
        _errorMessage = checkObjectRestrictions(set, key);
        
        if (_errorMessage != null) {
            _locked = key;
            return false;
        } else {
            _locked = null;
            return true;
        }
    }

    private String _errorMessage;
    private ObjAttributeKey _locked;
    private Merchandising _document;
    private HashSet<ObjAttributeKey> _removed;
    private HashMap<ObjId, RestrictionSet> _restrictions;
    private RestrictionParser _parser;
    /**
     * Dictionary id used for two-part tokens such as {42.7}.
     */
    private static final int DEFAULT_DICTID = 1;
    /**
     * Matches {id.attr}, for example {42.7}.
     */
    private static final Pattern PATTERN_ID = Pattern.compile("\\{(\\d+)\\.(\\d+)\\}");
    /**
     * Matches {dict.id.attr}, for example {1.42.7}, which is attribute 7 of object (1, 42).
     */
    private static final Pattern PATTERN_DICTID_ID = Pattern.compile("\\{(\\d+)\\.(\\d+)\\.(\\d+)\\}");
    private EvaluatingExpression.TokenEvaluator _evaluator = new EvaluatingExpression.TokenEvaluator() {
        @Override
        public String getTokenValue(Token t) {
            String token = t.getText();
            ObjAttributeKey key = getTokenObjAttributeKey(t);
            if (key != null) {
                AttributeValue value = getValue(key);
                // A referenced attribute with no value in the document evaluates as "0".
                return (value == null) ? "0" : value.getText();
            }

            // A token that is not a reference must parse as a number; otherwise it is logged and
            // replaced by "0" so that evaluation can continue.
            try {
                Double.valueOf(token);
                return token;
            } catch (NumberFormatException e) {
                Logger.error("RestrictionManager", "Invalid value of token %s", t.getText());
                return "0";
            }
        }
        
        @Override
        public ObjAttributeKey getTokenObjAttributeKey(Token t) {
            String token = t.getText();
            // find lets the braced reference sit anywhere inside the token text.
            Matcher matcher = PATTERN_DICTID_ID.matcher(token);
            if (matcher.find()) {
                String dictIdStr = matcher.group(1);
                String idStr = matcher.group(2);
                String attrIdStr = matcher.group(3);
                // The groups contain only digits, so this fails only for numbers too large for an
                // int.
                try {
                    int dictId = Integer.parseInt(dictIdStr);
                    int id = Integer.parseInt(idStr);
                    int attrId = Integer.parseInt(attrIdStr);
                    return new ObjAttributeKey(attrId, new ObjId(dictId, id));
                } catch (NumberFormatException e) {
                    Logger.error("RestrictionManager", "Invalid value of token %s", t.getText());
                    return null;
                }
            } else {
                matcher = PATTERN_ID.matcher(token);
                if (matcher.find()) {
                    String idStr = matcher.group(1);
                    String attrIdStr = matcher.group(2);
                    try {
                        int id = Integer.parseInt(idStr);
                        int attrId = Integer.parseInt(attrIdStr);
                        return new ObjAttributeKey(attrId, new ObjId(DEFAULT_DICTID, id));
                    } catch (NumberFormatException e) {
                        Logger.error("RestrictionManager", "Invalid value of token %s", t.getText());
                        return null;
                    }
                }
            }

            return null;
        }
    };
}
