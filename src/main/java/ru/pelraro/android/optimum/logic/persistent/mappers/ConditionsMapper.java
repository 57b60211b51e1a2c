/*
 * Reads trade-condition rows by handing each cursor row to one of three hierarchy mappers, chosen
 * from the row's Type and Flags columns. The constructor fills a SparseArray keyed by type. Key 0
 * holds the object-equality mapper, keys 1 to 5 share one value-condition mapper, and key -1 holds
 * the attribute-value-equality mapper that mapperFor picks for Type 0 rows with flag bit 1 set.
 * fetchObject gets the mapper from mapperFor and passes the row to it. When no mapper matches, it
 * logs a warning and returns Condition.falseCondition. getParameters and getFetchQuery return
 * null, so the class has no query of its own and works only on cursors its caller passes in.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.DbMapper;
import ru.pelraro.android.optimum.database.persistent.HierarchyMapper;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentHierarchy;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.Condition;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.ObjectEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.ValueCondition;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.object.AgentAttributeValueEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.object.AgentEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.object.AttributeValueEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.object.ClientAttributeValueEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.object.ClientEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.object.DocumentAttributeValueEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.object.DocumentTypeAttributeValueEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.object.DocumentTypeEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.object.LegalPersonAttributeValueEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.object.LegalPersonEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.object.MerchendisingAttributeValueEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.object.OwnerAttributeValueEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.object.OwnerEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.object.PaymentAttributeValueEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.object.PaymentTypeEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.object.PriceAttributeValueEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.object.PriceListEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.object.ProductAttributeValueEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.value.AmountEqualityCondition;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.value.CountEqualityCondition;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.value.DocumentSumCondition;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.value.FirstUnitsAmountCondition;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.value.SecondUnitsAmountCondition;

public class ConditionsMapper extends DbMapper<Condition>
{

    /**
     * Column that the two object-equality mappers read to choose a concrete subclass; fetchObject
     * reads it again to report which object type failed to map.
     */
    private static final String TYPECODE_COLUMN = "TypeID";
    /**
     * Keyed by the row's Type value, plus the extra key -1 that mapperFor uses for flagged
     * object-equality rows.
     */
    private SparseArray<DbMapper<? extends Condition>> _mappers;

    public ConditionsMapper() throws SecurityException, NoSuchMethodException, InvalidClassException, IllegalArgumentException, NoSuchFieldException,
            IllegalAccessException
    {
        // One instance is shared by keys 1 through 5, because this mapper tells the
        // value-condition subclasses apart itself from the Type column it is given.
        DbMapper<ValueCondition> valueConditionMapper = new ValueConditionsMapper();
        // Initial capacity 6 is only a hint; SparseArray grows, so the seven entries put below all
        // fit.
        _mappers = new SparseArray<DbMapper<? extends Condition>>(6);
        _mappers.put(-1, new AttributeValueEqualityConditionMapper());
        _mappers.put(0, new ObjectEqualityConditionMapper());
        _mappers.put(1, valueConditionMapper);
        _mappers.put(2, valueConditionMapper);
        _mappers.put(3, valueConditionMapper);
        _mappers.put(4, valueConditionMapper);
        _mappers.put(5, valueConditionMapper);

    }

    @Override
    protected Object[] getParameters(Object obj)
    {
        return null;
    }

    @Override
    protected String getFetchQuery()
    {
        return null;
    }

    @Override
    public Condition fetchObject(Cursor cursor, SQLiteDatabase db)
    {
        // Type picks the mapper family, and Flags matters only when Type is 0. Trace: Type 0,
        // Flags 3 gives 3 & 1 = 1, so key -1. Type 0, Flags 2 gives 0, so key 0. Type 7 has no
        // entry, so it logs a warning and returns falseCondition.
        int type = DbHelper.intValueOf(cursor, "Type");
        int flags = DbHelper.intValueOf(cursor, "Flags");

        DbMapper<? extends Condition> mapper = mapperFor(type, flags);

        // Returned only when no mapper exists; a null coming back from the chosen mapper is logged
        // and returned as is.
        Condition cond = Condition.falseCondition;
        if (mapper == null)
        {
            Logger.warn("ConditionsMapper", "Unknown condition type = %d", type);
        }
        else
        {
            cond = mapper.fetchObject(cursor, db);
            if (cond == null)
            {
                // The type variable is reused for the TypeID value, so this warning reports the
                // sub-type code rather than the Type column.
                type = DbHelper.intValueOf(cursor, TYPECODE_COLUMN);
                Logger.warn("ConditionsMapper", "Unknown condition object type = %d", type);
            }
        }

        return cond;
    }

    private DbMapper<? extends Condition> mapperFor(int type, int flags)
    {
        // Object equality with flag bit 1 set is handled by the attribute value mapper (key -1)
        if (useAttributevalueEquality(type, flags))
        {
            return _mappers.get(-1);
        }
        // SparseArray.get gives null for any Type without an entry, and fetchObject treats that as
        // an unknown condition type.
        return _mappers.get(type);
    }

    private boolean useAttributevalueEquality(int type, int flags)
    {
        // Only the lowest flag bit is tested, so higher flag bits never change the dispatch.
        return type == 0 && (flags & 1) > 0;
    }

    /**
     * Handles the five value-condition classes, passing "Type" and "TYPE" to HierarchyMapper, the
     * same arguments DiscountConditionMapper passes.
     */
    @PersistentHierarchy(types =
    { DocumentSumCondition.class, FirstUnitsAmountCondition.class, SecondUnitsAmountCondition.class, AmountEqualityCondition.class,
            CountEqualityCondition.class })
    private class ValueConditionsMapper extends HierarchyMapper<ValueCondition>
    {

        public ValueConditionsMapper() throws SecurityException, NoSuchMethodException, InvalidClassException, IllegalArgumentException,
                NoSuchFieldException, IllegalAccessException
        {
            super("Type", "TYPE");
        }
    }

    /**
     * Handles Type 0 rows with flag bit 1 clear, choosing among seven equality classes by the
     * TypeID column.
     */
    @PersistentHierarchy(types =
    { ClientEquality.class, OwnerEquality.class, AgentEquality.class, LegalPersonEquality.class, PriceListEquality.class, PaymentTypeEquality.class, DocumentTypeEquality.class })
    private class ObjectEqualityConditionMapper extends HierarchyMapper<ObjectEquality>
    {

        public ObjectEqualityConditionMapper() throws SecurityException, NoSuchMethodException, InvalidClassException, IllegalArgumentException,
                NoSuchFieldException, IllegalAccessException
        {
            super(TYPECODE_COLUMN);
        }
    }

    /**
     * Handles Type 0 rows with flag bit 1 set, choosing among ten attribute-value-equality
     * classes, also by the TypeID column.
     */
    @PersistentHierarchy(types =
    { ClientAttributeValueEquality.class, OwnerAttributeValueEquality.class, AgentAttributeValueEquality.class,
            LegalPersonAttributeValueEquality.class, ProductAttributeValueEquality.class, DocumentTypeAttributeValueEquality.class,
            DocumentAttributeValueEquality.class, PriceAttributeValueEquality.class, MerchendisingAttributeValueEquality.class, PaymentAttributeValueEquality.class })
    private class AttributeValueEqualityConditionMapper extends HierarchyMapper<AttributeValueEquality>
    {

        public AttributeValueEqualityConditionMapper() throws SecurityException, NoSuchMethodException, InvalidClassException,
                IllegalArgumentException, NoSuchFieldException, IllegalAccessException
        {
            super(TYPECODE_COLUMN);
        }
    }

}
