/*
 * Builds trade Condition objects from cursor rows by handing each row to one of three hierarchy
 * mappers, chosen from its Type and Flags columns. The constructor fills a sparse table keyed by
 * type code. mapperFor picks the key, and sends Type 0 rows with flag bit 1 set to the
 * attribute-value mapper. fetchObject delegates the row to that mapper and logs rows it cannot
 * place. Each nested mapper lists its concrete condition classes in its PersistentHierarchy
 * annotation and passes its type column names to HierarchyMapper.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.logic.tradeconditions.Condition;
import ru.pelraro.android.optimum.logic.tradeconditions.ValueCondition;
import ru.pelraro.android.optimum.logic.tradeconditions.amount.AmountEqualityCondition;
import ru.pelraro.android.optimum.logic.tradeconditions.amount.FirstUnitsAmountCondition;
import ru.pelraro.android.optimum.logic.tradeconditions.amount.SecondUnitsAmountCondition;
import ru.pelraro.android.optimum.logic.tradeconditions.count.CountEqualityCondition;
import ru.pelraro.android.optimum.logic.tradeconditions.object.AgentAttributeValueEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.object.AgentEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.object.AttributeValueEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.object.ClientAttributeValueEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.object.ClientEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.object.DocumentAttributeValueEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.object.DocumentTypeAttributeValueEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.object.DocumentTypeEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.object.EntityAttributeValueEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.object.LegalPersonAttributeValueEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.object.LegalPersonEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.object.ObjectEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.object.OwnerAttributeValueEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.object.OwnerEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.object.PaymentTypeEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.object.PlannedVisitEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.object.PriceListEquality;
import ru.pelraro.android.optimum.logic.tradeconditions.sum.DocumentSumCondition;
import ru.pelraro.android.optimum.persistent.DbMapper;
import ru.pelraro.android.optimum.persistent.HierarchyMapper;
import ru.pelraro.android.optimum.persistent.reflect.PersistentHierarchy;

public class ConditionsMapper extends DbMapper<Condition> {

	/**
	 * Maps each type code key to the mapper for that code. Keys 1 to 5 all share one value mapper
	 * instance.
	 */
	private SparseArray<DbMapper<? extends Condition>> _mappers;

	private static final String TYPECODE_COLUMN = "TypeID";

	public ConditionsMapper() throws SecurityException, NoSuchMethodException, InvalidClassException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		
		// A single instance is reused for all the value-condition codes below.
		ValueConditionsMapper valueMapper = new ValueConditionsMapper();

		// -1: attribute value equality, 0: object equality, 1..5: value conditions
		_mappers = new SparseArray<DbMapper<? extends Condition>>(6);
		_mappers.put(-1, new AttributeValueEqualityConditionMapper());
		_mappers.put(0, new ObjectEqualityConditionMapper());
		_mappers.put(1, valueMapper);
		_mappers.put(2, valueMapper);
		_mappers.put(3, valueMapper);
		_mappers.put(4, valueMapper);
		_mappers.put(5, valueMapper);
	}

	@Override
	public Condition fetchObject(Cursor q, SQLiteDatabase db) {
		Condition result = null;

		int type = DbHelper.intValueOf(q, "Type");
		int flag = DbHelper.intValueOf(q, "Flags");
		
		// mapperFor returns null for any Type outside -1..5.
		DbMapper<? extends Condition> m = mapperFor(type, flag);
		
		// Preset so that a row with an unknown Type yields the shared falseCondition rather than
		// null.
		result = Condition.falseCondition;
		if (m == null) {
			Logger.warn("ConditionsMapper", "Unknown condition type = %d", type);
		} else {
			// If the chosen mapper cannot build a subtype it returns null. That null is logged
			// with the TypeID column and then returned as is, so only an unknown Type falls back
			// to falseCondition.
			result = m.fetchObject(q, db);
			if (result == null) {
				int typeId = DbHelper.intValueOf(q, TYPECODE_COLUMN);
				Logger.warn("ConditionsMapper", "Unknown condition object type = %d", typeId);
			}
		}

		return result;
	}

	@Override
	protected String getFetchQuery() {
		return null;
	}

	@Override
	protected Object[] getParameters(Object id) {
		return null;
	}

	/**
	 * True only for Type 0 with the lowest flag bit set. For example, Flags 3 gives 3 & 1 = 1, so
	 * the row is an attribute-value equality, while Flags 2 gives 0 and the row stays an object
	 * equality.
	 */
	private boolean useAttributevalueEquality(int type, int flag) {
		return type == 0 &&
			(flag & 1) > 0;
	}

	/**
	 * Key -1 is chosen by the flag test; otherwise the raw Type is the key. So Type 4 returns the
	 * value mapper and Type 9 returns null. A stored Type of -1 also reaches the attribute-value
	 * mapper directly.
	 */
	private DbMapper<? extends Condition> mapperFor(int type, int flag) {
		
		return _mappers.get(useAttributevalueEquality(type, flag) ?
			-1 : type);
	}


	/**
	 * Handles value conditions (document sum, amounts in first or second units, amount equality
	 * and count equality) for Type codes 1 to 5. It passes "Type" and "TYPE" to HierarchyMapper.
	 */
	@PersistentHierarchy(
		types = {DocumentSumCondition.class,
				 FirstUnitsAmountCondition.class,
				 SecondUnitsAmountCondition.class,
				 AmountEqualityCondition.class,
				 CountEqualityCondition.class,}
		)
	private class ValueConditionsMapper extends HierarchyMapper<ValueCondition> {
		public ValueConditionsMapper() throws SecurityException,
				NoSuchMethodException, InvalidClassException,
				IllegalArgumentException, NoSuchFieldException,
				IllegalAccessException {
			super("Type", "TYPE");
		}
	}

	/**
	 * Handles Type 0 rows without the attribute flag: equality against a client, owner, agent,
	 * legal person, price list, payment type, entity attribute value or document type. It hands
	 * TYPECODE_COLUMN to HierarchyMapper, the same column fetchObject logs when no subtype is
	 * built.
	 */
	@PersistentHierarchy(
		types = {ClientEquality.class,
				 OwnerEquality.class,
				 AgentEquality.class,
				 LegalPersonEquality.class,
				 PriceListEquality.class,
				 PaymentTypeEquality.class,
				 EntityAttributeValueEquality.class,
				 DocumentTypeEquality.class,}
		)
	private class ObjectEqualityConditionMapper extends HierarchyMapper<ObjectEquality> {
		public ObjectEqualityConditionMapper() throws SecurityException,
				NoSuchMethodException, InvalidClassException,
				IllegalArgumentException, NoSuchFieldException,
				IllegalAccessException {
			super(TYPECODE_COLUMN);
		}
	}

	/**
	 * Handles Type 0 rows whose lowest flag bit is set, and rows stored with Type -1. These cover
	 * attribute-value equality on client, owner, agent, legal person, document type and document,
	 * plus PlannedVisitEquality. It also uses TYPECODE_COLUMN.
	 */
	@PersistentHierarchy(
		types = {ClientAttributeValueEquality.class,
				 OwnerAttributeValueEquality.class,
				 AgentAttributeValueEquality.class,
				 LegalPersonAttributeValueEquality.class,
				 DocumentTypeAttributeValueEquality.class,
				 DocumentAttributeValueEquality.class,
				 PlannedVisitEquality.class,}
		)
	private class AttributeValueEqualityConditionMapper extends HierarchyMapper<AttributeValueEquality> {
		public AttributeValueEqualityConditionMapper() throws SecurityException,
				NoSuchMethodException, InvalidClassException,
				IllegalArgumentException, NoSuchFieldException,
				IllegalAccessException {
			super(TYPECODE_COLUMN);
		}
	}
}
