package ru.pelraro.android.optimum.core.print.printform.printforms;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.tradeconditions.Rule;

/**
 * Rule which sets list of Printing forms types available for use now.
 *
 */
public final class PrintFormTypeAvailabilityRule extends Rule<PrintFormType> {
    /**
     * Rule type id.
     */
    public static final int TYPE_ID = 40000111;
    
    @Override
    public String name() { return null; }
    
    @Override
    protected List<PrintFormType> getConditionObjects(int id) {
        // Loads only PrintFormType objects for this rule id.
        return PersistentFacade.getInstance().getCollection(PrintFormType.class,
            DbOperations.getPrintFormTypesFor(
                PrintFormType.TYPE_ID,
                id));
    }

    /**
     * Returns type of printing form associated with that rule.
     * 
     * @see ru.pelraro.android.optimum.core.print.printform.printforms.PrintFormType
     */
    public PrintFormType type() {
        // Returns the first type or null; any further types in the list are ignored.
        List<PrintFormType> list = objects();
                
        return ((list != null) && (list.size() > 0))
                    ? list.get(0)
                    : null;
    }
}
