/*
 * Maps common print-form properties through HierarchyMapper, with the annotation naming
 * PrintFormType and PrintFormKind as the types in the hierarchy.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.tradeconditions.printforms.PrintFormKind;
import ru.pelraro.android.optimum.logic.tradeconditions.printforms.PrintFormProperty;
import ru.pelraro.android.optimum.logic.tradeconditions.printforms.PrintFormType;
import ru.pelraro.android.optimum.persistent.HierarchyMapper;
import ru.pelraro.android.optimum.persistent.reflect.PersistentHierarchy;

/**
 * Мапер для общих свойств печатных форм.
 * 
 *
 */
@PersistentHierarchy(types = {PrintFormType.class, PrintFormKind.class})

public class PrintFormPropertiesMapper extends HierarchyMapper<PrintFormProperty>
{
	public PrintFormPropertiesMapper() throws SecurityException, NoSuchMethodException, InvalidClassException,
			IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		// Passes the string ObjDictID to the HierarchyMapper constructor; the long throws list
		// covers reflection failures during that setup.
		super("ObjDictID");
	}
}
