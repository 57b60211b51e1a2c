/*
 * A rule whose condition objects are the print form properties loaded for a code. type() reads the
 * first loaded object as the form type, and kinds() gathers every PrintFormKind among them into a
 * set.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.printforms;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.android.optimum.logic.tradeconditions.Rule;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;

public final class PrintFormKindAvailabilityRule extends Rule<PrintFormProperty>
{
	public static final int TYPE_ID = 40000112;

	@Override
	protected List<PrintFormProperty> getConditionObjects(int code)
	{
		return PersistentFacade.getInstance().getCollection(PrintFormProperty.class,
				DbOperations.getPrintFormPropertiesFor(code));
	}

	@Override
	public String name()
	{
		return null;
	}

	public PrintFormType type()
	{
		// Expects the first object to be a PrintFormType. An empty list, or a different first
		// entry, makes this call throw.
		return (PrintFormType) objects().get(0);
	}

	public Set<PrintFormKind> kinds()
	{
		List<PrintFormProperty> list = objects();
		// Sized for all objects but the single type entry; an empty list gives a zero
		// capacity.
		Set<PrintFormKind> kinds = new HashSet<PrintFormKind>(Math.max(list.size() - 1, 0));
		for (PrintFormProperty p : list)
		{
			if (p instanceof PrintFormKind)
			{
				// Duplicates collapse, because equality goes by class and id.
				kinds.add((PrintFormKind) p);
			}
		}
		return kinds;
	}
}
