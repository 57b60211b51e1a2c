/*
 * Hierarchy mapper for discounts that registers the base Discount class and four subclasses. It
 * passes ObjDictID as its single column name, in the same way the object-equality mappers in
 * ConditionsMapper pass TypeID.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.HierarchyMapper;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentHierarchy;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.CategoryDiscount;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.Discount;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.GroupDiscount;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.ItemAttributeDiscount;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.ItemDiscount;

/**
 * Discount itself is listed next to its subclasses, unlike the condition mappers, whose lists
 * leave out their base types.
 */
@PersistentHierarchy(types =
{ Discount.class, ItemDiscount.class, CategoryDiscount.class, GroupDiscount.class, ItemAttributeDiscount.class })
public class DiscountsMapper extends HierarchyMapper<Discount>
{

    public DiscountsMapper() throws SecurityException, NoSuchMethodException, InvalidClassException, IllegalArgumentException, NoSuchFieldException,
            IllegalAccessException
    {
        super("ObjDictID");
    }
}
