/*
 * A rule whose condition objects are the print form types loaded for a code. type() gives the
 * first of them.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.printforms;

import java.util.List;

import ru.pelraro.android.optimum.logic.tradeconditions.Rule;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;

public final class PrintFormTypeAvailabilityRule extends Rule<PrintFormType>
{
    public static final int TYPE_ID = 40000111;

    @Override
    protected List<PrintFormType> getConditionObjects(int code)
    {
        return PersistentFacade.getInstance().getCollection(PrintFormType.class,
                                                            DbOperations.getPrintFormTypesFor(code));
    }

    @Override
    public String name() { return null; }
    
    public PrintFormType type()
    {
        PrintFormType type = null;
        List<PrintFormType> objects = objects();
        // Returns null instead of throwing when objects() is null or empty.
        if (objects != null && objects.size() > 0)
        {
            type = objects.get(0);
        }
        return type;
    }
}
