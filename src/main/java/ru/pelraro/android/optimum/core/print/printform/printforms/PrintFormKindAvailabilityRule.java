/*
 * Rule that loads, for a given id, print-form properties under both the kind and the type type
 * ids, then splits them. type() takes the first loaded object as the form type, and kinds()
 * collects every loaded object that is a PrintFormKind. Both methods read the same objects() list,
 * which the base Rule fills through getConditionObjects.
 */
package ru.pelraro.android.optimum.core.print.printform.printforms;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.tradeconditions.Rule;

/**
 * "Kind of printing forms availability" Rule.
 * 
 */
public final class PrintFormKindAvailabilityRule extends Rule<PrintFormProperty> {

    /**
     * Rule type id.
     */
    public static final int TYPE_ID = 40000112;
    
    private static final String TAG = "PrintFormKindAvailabilityRule";
    
    @Override
    public String name() { return null; }
    
    @Override
    protected List<PrintFormProperty> getConditionObjects(int id) {
        // Both type ids are passed, so one query returns the kinds and the types linked to this
        // rule id together.
        return PersistentFacade.getInstance().getCollection(PrintFormProperty.class,
            DbOperations.getPrintFormPropertiesFor(
                PrintFormKind.TYPE_ID,
                PrintFormType.TYPE_ID,
                id));
    }

    /**
     * Returns type of printing form associated with that rule.
     * 
     * @see ru.pelraro.android.optimum.core.print.printform.printforms.PrintFormType
     */
    public PrintFormType type() {
        List<PrintFormProperty> list = objects();
                
        // A null or empty list logs a warning and yields null.
        if ((list != null) && (list.size() > 0)) {
            return (PrintFormType)list.get(0);
        }
        else {
            Logger.warn(TAG, "There is no Object associated with Rule for \"Kind of printing form\". Rule type " + Integer.toString(TYPE_ID) + ".");
            return null;
        }
    }
    
    /**
     * Returns kinds available for use, according to this Rule.
     * 
     * @see ru.pelraro.android.optimum.core.print.printform.printforms.PrintFormKind
     */
    public Set<PrintFormKind> kinds() {
        List<PrintFormProperty> list = objects();
        // The capacity is one less than the list size, floored at zero: 4 objects give 3 and 1
        // object gives 0. Entries that are not kinds are skipped, and kinds with the same id
        // collapse into one entry through equals and hashCode.
        Set<PrintFormKind> result = new HashSet<PrintFormKind>(Math.max(list.size() - 1, 0));
        for (PrintFormProperty property : list) {
            if (property instanceof PrintFormKind) {
                result.add((PrintFormKind) property);
            }
        }
        return result;
    }
}
