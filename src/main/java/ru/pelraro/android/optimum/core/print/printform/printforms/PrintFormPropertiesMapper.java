/*
 * Persistence mapper for the PrintFormProperty hierarchy. It lists PrintFormType and PrintFormKind
 * as its concrete types and passes "ObjDictID" to the base mapper as the column name.
 */
package ru.pelraro.android.optimum.core.print.printform.printforms;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.HierarchyMapper;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentHierarchy;

@PersistentHierarchy(types = {PrintFormType.class, PrintFormKind.class})
public class PrintFormPropertiesMapper extends HierarchyMapper<PrintFormProperty> {

    public PrintFormPropertiesMapper() throws SecurityException, NoSuchMethodException,
                InvalidClassException, IllegalArgumentException,
                NoSuchFieldException, IllegalAccessException {
        super("ObjDictID");
    }

}
