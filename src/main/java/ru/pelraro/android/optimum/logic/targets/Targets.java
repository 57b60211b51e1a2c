/*
 * Fills in the additional result of a target for seven amount, sum, weight and document target
 * types, by running AdditionalResultMapper through the persistence facade and storing the value it
 * read back. For TARGET_BY_PRODUCT_AMOUNT_IN_TT a second query adds the product remains, built
 * from the target's dates and its target objects. Other target types leave the additional result
 * as it was.
 */
package ru.pelraro.android.optimum.logic.targets;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class Targets {
    /**
     * Expects a target whose type id, and for the remains case its dates and target objects, are
     * already set.
     */
    public static void calc(Target target){
        switch (target.getTypeID()){
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT_IN_TT:
            case Attributes.Value.TARGET_BY_DOCS_AMOUNT:
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT:
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT2:
            case Attributes.Value.TARGET_BY_PRODUCT_AMOUNT3:
            case Attributes.Value.TARGET_BY_PRODUCT_SUM:
            case Attributes.Value.TARGET_BY_PRODUCT_WEIGHT:
                AdditionalResultMapper additionalResultMapper = new AdditionalResultMapper(target);
                // The query must run before getAdditionalResult is read, since the mapper only
                // holds the value after execution.
                PersistentFacade.getInstance().execQuery(additionalResultMapper);
                double additionalResultFromDb = additionalResultMapper.getAdditionalResult();
                // only this target type also counts the product remains
                target.setAdditionalResult(target.getTypeID() == Attributes.Value.TARGET_BY_PRODUCT_AMOUNT_IN_TT ?
                        additionalResultFromDb + getProductRemainsForTarget(target) : additionalResultFromDb);
                break;
            default:
                break;
        }
    }

    /**
     * Collects every client object plus the last seen excluded document type, excluded
     * merchandising attribute and product attribute value, then sums remains over the target's
     * period. Those ids stay -1 when no such object exists; duplicates keep only the last one.
     */
    private static double getProductRemainsForTarget(Target target) {
        final Date dateFrom = target.getBeginDate();
        final Date dateTo = target.getEndDate();
        ArrayList<Integer> clients = new ArrayList<Integer>();
        int docTypeId = -1;
        int attrId = -1;
        int attrValueId = -1;
        // Objects whose type matches none of the four cases are ignored.
        for (TargetObject targetObject : target.targetObjects()) {
            switch (targetObject.objectTypeID()) {
                case Attributes.Value.DISCOBJ_CLIENT:
                    clients.add(targetObject.objectID());
                    break;
                case Attributes.Value.DISCOBJ_DOCTYPE_EXCLUDE:
                    docTypeId = targetObject.objectID();
                    break;
                case Attributes.Value.DISCOBJ_MERCH_ATTR_EXCLUDE:
                    attrId = targetObject.objectID();
                    break;
                case Attributes.Value.DISCOBJ_ITEMATTR:
                    attrValueId = targetObject.objectID();
                    break;
            }
        }
        // Ids that were never found go in as -1, and the client list may be empty when no client
        // objects exist.
        DbOperation op = DbOperations.getProductRemainsForTarget(clients, docTypeId, dateFrom, dateTo, attrId, attrValueId);
        Double resultFromDb = PersistentFacade.getInstance().get(Double.class, op);
        // A missing query result counts as 0, which keeps the addition in calc from unboxing null.
        return resultFromDb == null ? 0 : resultFromDb;
    }
}
