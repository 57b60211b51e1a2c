/*
 * Maps discount rows to the base Discount class or one of its item, category, group or
 * item-attribute subclasses, as listed in the PersistentHierarchy annotation. All query and row
 * handling comes from HierarchyMapper, configured only with the ObjDictID column.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.tradeconditions.discounts.CategoryDiscount;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.Discount;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.GroupDiscount;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.ItemAttributeDiscount;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.ItemDiscount;
import ru.pelraro.android.optimum.persistent.HierarchyMapper;
import ru.pelraro.android.optimum.persistent.reflect.PersistentHierarchy;

@PersistentHierarchy(types =
		{Discount.class,
		 ItemDiscount.class,
		 CategoryDiscount.class,
		 GroupDiscount.class,
		 ItemAttributeDiscount.class
		}
)
public class DiscountsMapper extends HierarchyMapper<Discount> {

	public DiscountsMapper() throws SecurityException, NoSuchMethodException, InvalidClassException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		// ObjDictID is the column name handed to HierarchyMapper, so renaming that column in the
		// schema means changing it here.
		super("ObjDictID");
	}

}
