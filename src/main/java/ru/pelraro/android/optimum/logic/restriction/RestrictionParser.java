/*
 * Turns restriction texts loaded from the database into Restriction objects for one object and
 * document type. The constructor fetches all RestrictionItem rows once. getRestrictionList filters
 * them by ObjId, keeps texts whose "{docType}:" prefix matches this parser's document type, splits
 * the remainder on semicolons and parses each rule. parse checks the rule syntax and that the
 * target attribute and every attribute referenced in the expression exist, are numeric or boolean,
 * and agree in kind.
 */
package ru.pelraro.android.optimum.logic.restriction;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

class RestrictionParser {

    RestrictionParser(int docTypeId, EvaluatingExpression.TokenEvaluator evaluator) {
        _docTypeId = docTypeId;
        _evaluator = evaluator;
        _attrCache = new SparseArray<Attribute>();
        // Loads every restriction row up front; each getRestrictionList call then scans this whole
        // list.
        _restrictions = PersistentFacade.getInstance().getCollection(RestrictionItem.class,
                DbOperations.getAllRestrictonItems());
    }

    public ArrayList<Restriction> getRestrictionList(ObjId objId) {
        ArrayList<Restriction> list = new ArrayList<Restriction>();

        for (RestrictionItem item : _restrictions) {
            if (!item.getObjId().equals(objId))
                continue;

            // Expected form after trimming is "{3}:rule;rule", where 3 is the document type and
            // there is no space before the colon.
            String text = item.getText().trim();

            Pattern pattern = Pattern.compile("\\{(\\d+)\\}:(.*)");
            Matcher matcher = pattern.matcher(text);

            if (matcher.matches()) {
                String strDocType = matcher.group(1).trim();
                String allRules = matcher.group(2);

                try {
                    // Rows for another document type are skipped without logging. Because rules
                    // are split on ";", a semicolon cannot appear inside a rule or its message.
                    if (Integer.parseInt(strDocType) == _docTypeId && allRules != null) {
                        String[] rules = allRules.split(RULES_DELIMITER);

                        for (String tmp : rules) {
                            Restriction restr = parseRule(objId, tmp);
                            if (restr != null) {
                                list.add(restr);
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    logError(objId, "Document type is not number");
                }
            } else {
                logError(objId, "Wrong format of attribute's value");
            }
        }

        return list;
    }

    public Restriction parse(String text) throws ParserException {
        // Groups are the target attribute id, the operator, the expression, and the last braced
        // part as the error message. For "{5} > {1.42.7} {Too big}", the id is 5, the operator is
        // ">", the expression is "{1.42.7} " and the message is "Too big". Two-character operators
        // are listed first so that "<=" is not read as "<".
        Pattern pattern = Pattern
                .compile("\\s*\\{(\\d+)\\}\\s*(<=|>=|<|>|=)\\s*(.*)\\s*\\{(.*)\\}\\s*$");
        Matcher matcher = pattern.matcher(text);

        if (!matcher.matches()) {
            throw new ParserException("Wrong format of restriction");
        }

        String strAttrId = matcher.group(1);
        String strComparsion = matcher.group(2);
        String strExpr = matcher.group(3);
        String strErrMessage = matcher.group(4);

        int attrId = 0;
        try {
            attrId = Integer.parseInt(strAttrId);
        } catch (NumberFormatException e) {
            throw new ParserException("Attribute of restriction is not number");
        }

        Attribute attr = getAttribute(attrId);
        if (attr == null) {
            throw new ParserException(String.format("There is no attribute %d in database",
                    attrId));
        }

        if (!attr.isNumeric() && !attr.isBoolean()) {
            throw new ParserException("Attribute of restriction is not numeric or boolean");
        }

        Comprasion comp = Comprasion.bySymbol(strComparsion);

        // Rejects an id of 0, an empty expression as in "{5}>{msg}", and an empty message "{}".
        if (attrId <= 0 ||
            comp == null ||
            strExpr.isEmpty() ||
            strErrMessage.isEmpty()) {
            throw new ParserException("Missing data in restriction");
        }

        try {
            EvaluatingExpression expression = new EvaluatingExpression(strExpr, _evaluator);
            
            // Building the expression resolves reference tokens through the evaluator. Each
            // referenced attribute must match the target's numeric-versus-boolean kind.
            Set<ObjAttributeKey> keys = expression.getEvaluatingTokens();
            for (ObjAttributeKey key : keys) {
                
                Attribute attrExpr = getAttribute(key.getAttrId());
                
                if (attrExpr == null) {
                    throw new ParserException(String.format("There is no attribute %d in database",
                            key.getAttrId()));
                }
                
                if (!attrExpr.isNumeric() && !attrExpr.isBoolean()) {
                    throw new ParserException(String.format(
                            "Attribute %d is not numeric or boolean", key.getAttrId()));
                }
                
                if (attrExpr.isNumeric() != attr.isNumeric()) {
                    throw new ParserException("Attributes in expression have different types");
                }
            }
            
            return new Restriction(attrId, comp, expression, strErrMessage);
        } catch (Exception e) {
            throw new ParserException("Error parsing expression: " + e.getMessage());
        }
    }

    /**
     * Turns a parse failure into a logged null, so one bad rule does not stop the remaining rules
     * from loading.
     */
    public Restriction parseRule(ObjId objId, String rule) {
        try {
            return parse(rule);
        } catch (ParserException e) {
            logError(objId, String.format("Error: %s. Restriction: '%s'", e.getMessage(), rule));
            return null;
        }
    }

    /**
     * Caches attributes by id. A missing attribute is stored as null, which get cannot tell apart
     * from absent, so it is queried again on the next lookup.
     */
    private Attribute getAttribute(int attrId) {
        Attribute attr = _attrCache.get(attrId);
        if (attr == null) {
            attr = PersistentFacade.getInstance().get(Attribute.class, attrId);
            _attrCache.append(attrId, attr);
        }

        return attr;
    }

    private static void logError(ObjId objId, String message) {
        Logger.error("RestrictionParser", "Invalid restriction for objId: " + objId + ": " +
                message);
    }
    private int _docTypeId;
    private SparseArray<Attribute> _attrCache;
    private EvaluatingExpression.TokenEvaluator _evaluator;
    private static final String RULES_DELIMITER = ";";
    private ArrayList<RestrictionItem> _restrictions;
}
