/*
 * Condition on a quantity. It sums matching item amounts, or merchandising mark values, across
 * every subject of the session. It subtracts what used actions with the same predicate consumed,
 * adds a history value for the document, and compares the total with the threshold from the Value
 * column. The TypeID and ObjID columns build the ItemPredicate that decides which products match.
 * howManyIn returns the fill ratio against the threshold, so check passes at 100 percent or more;
 * inversion and the zero-enable flag change that. Subclasses supply the history value, the unit
 * level and the unit text.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.conditions;

import android.content.Context;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.EntityAttributesCollection;
import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.value.itempredicates.ItemPredicate;

public abstract class ValueCondition extends Condition {

	protected int _objectId;
    protected int _typeId;

	@DatabaseField(name = "Value")
	protected double _value;

    private ItemPredicate _predicate;

	protected Double _historyResult;
	@DatabaseField(name = "HistoryType")
	protected int _historyType;
	@DatabaseField(name = "HistoryValue")
	protected int _historyValue;
	@DatabaseField(name = "RuleStartDate")
	protected Date _ruleStartDate;

    /**
     * isAttributeValue reads the Flags bits, so Flags must be mapped before this runs. The
     * predicate it creates is needed by setObject.
     */
    @PersistentObjectMethod(column = "TypeID", type = Integer.class, priority = 1)
    private void setPredicateByTypeId(int typeId) {
        this._typeId = typeId;
        this._predicate = ItemPredicate.create(typeId, isAttributeValue());
    }

    /**
     * Dereferences _predicate, which only setPredicateByTypeId creates, so TypeID has to be
     * applied before ObjID.
     */
    @PersistentObjectMethod(column = "ObjID", type = Integer.class)
    private void setObject(int objId) {
        this._objectId = objId;
        this._predicate.setObject(objId);
    }
    
    /**
     * Example: two session subjects with 4 and 6 matching units, plus one used action whose
     * equal-predicate condition has value 5, give 4 + 6 - 5 = 5.
     */
    private double calculate(IConditionSubject simpleTrade) {
		
    	ArrayList<Double> partialValues = new ArrayList<Double>();
    	
    	ArrayList<IConditionSubject> session = simpleTrade.getSession();
    	
    	// Each subject adds one partial sum: from merchandising marks for the
    	// merchandising-attribute type, otherwise from document items. A null collection adds
    	// nothing.
    	for (IConditionSubject subject : session) {
			// условие по отметкам мерчендайзинга
			if (_typeId == Attributes.Value.DISCOBJ_ATTRMERCH) {
				calcAttributes(partialValues, subject.getMerch());
			}
			else {
				calcItems(partialValues, subject.getItems());
			}
    	}
		
		ArrayList<IConditionUsed> actions = simpleTrade.getActions();
		
		for (IConditionUsed saleAction : actions) {
			calcSaleAction(partialValues, saleAction);
		}
		
		return calcSum(partialValues);
	}

    /**
     * Суммирует массив частных сумм
     *
     * @param sums массив частных сумм
     * @return сумма значений массива
     */
    protected double calcSum(ArrayList<Double> sums) {
        double result = 0;
        for (Double sum : sums) {
            result += sum;
        }

        return result;
    }

    private void calcAttributes(
            ArrayList<Double> partialValues,
            MerchendisingItemsCollection coll) {

        if (coll == null)
            return;

        double result = 0;
        if (coll != null) {
            for (Map.Entry<ObjAttributeKey, AttributeValue> entry : coll) {
                if (matchAttribute(entry)) {
                    result += entry.getValue().getDouble();
                }
            }
        }
        partialValues.add(result);
    }

    /**
     * In attribute mode an entry matches when its object's attributes contain the value id
     * _objectId; otherwise its object id must equal _objectId.
     */
    private boolean matchAttribute(Map.Entry<ObjAttributeKey, AttributeValue> entry) {
        if (isAttributeValue()) {
            EntityAttributesCollection attributes = entry.getKey().attributes();
            return attributes != null && attributes.containsValueId(_objectId);
        }
        return entry.getKey().getObjId().getId() == _objectId;
    }

    /**
     * Converts each matching amount to the unit at level getUnitLevel(), so 24 pieces at rate 12
     * count as 2. Items whose product has no units, or no unit at that level, are skipped.
     */
    protected void calcItems(ArrayList<Double> partialValues, DocumentItemsCollection coll) {
        if (coll == null)
            return;
        double total = 0;

        for (DocumentItem item : coll) {
            if (match(item.product())) {

                ProductUnits productUnits = item.product().units();
                if (productUnits == null)
                    continue;

                Unit unit = productUnits.getSafeUnitByLevel(getUnitLevel());
                if (unit == null)
                    continue;

                total += item.getAmount() / unit.rate();
            }
        }

        partialValues.add(total);
    }

    protected int getUnitLevel() {
        return 1;
    }

    /**
     * Each value condition of the action with an equal predicate subtracts its threshold times the
     * action's use count.
     */
    protected void calcSaleAction(@NonNull ArrayList<Double> partialValues, IConditionUsed saleAction) {
        List<Condition> conditions = saleAction.getConditions();
        for (Condition condition : conditions) {
            if (condition.isValueCondition()) {
                ValueCondition valueCondition = (ValueCondition) condition;

                if (valueCondition.getItemPredicate().equals(getItemPredicate())) {
                    partialValues.add(valueCondition.value() * -1 * saleAction.getActionUseCount());
                }
            }
        }
    }

    protected final boolean match(Product product) {
        return _predicate == null ? false : _predicate.match(product);
    }

    /**
     * History is added only when the subject has a document.
     */
    public final double valueFor(IConditionSubject simpleTrade) {
		double result = calculate(simpleTrade);
		if (simpleTrade.doc() != null)
			result += getHistoryValue(simpleTrade.doc());
		return result;
	}
	
	@Override
	public String toString() {
		IEntity obj = object();
		return obj == null ? "" : obj.name();
	}

	/**
	 * Requires a predicate, so TypeID must have been mapped.
	 */
	public IEntity object() {
		return _predicate.object();
	}	
	
	public final double value() {
		return _value;
	}

	public String unit(Context context) {
		return null;
	}

	/**
	 * Object, sign and threshold with its unit, e.g. "Juice >= 10 pcs"; an inverted condition
	 * reads "<".
	 */
	@Override
	public String getTextDescription(Context context) {
		// The default unit is null, so no suffix is appended.
		String unit = unit(context);
		return toString() + (isInverse() ? " < " : " >= ") + ToString.amount(_value)
				+ (unit != null ? " " + unit : "");
	}

	public boolean isMoneyCondition() {
		return false;
	}
	
	@Override
	public boolean check(IConditionSubject simpleTrade) {
		return howManyIn(simpleTrade) >= 1 && super.check(simpleTrade);
	}

    public ItemPredicate getItemPredicate() {
        return _predicate;
    }

	/**
	 * Example: threshold 10 and total 7 give 0.7, which fails check; inverted, it gives 1. With
	 * zero-enable set, a total of 0 gives 1 before any ratio is computed.
	 */
	@Override
	public double howManyIn(IConditionSubject simpleTrade) {
		double part = valueFor(simpleTrade);
		
		if (isZeroEnable() && part == 0)
			return 1;
		
		double result = getPercentFullness(simpleTrade);
		
		if (isInverse()) {
			result = result < 1 ? 1 : 0;
		}
		
		return result;
	}
	
	protected abstract double getHistoryValue(Document doc);
	
	/**
	 * Returns the start of the history period as a date without time, or null for an unknown
	 * history type.
	 */
	protected final Date getHistoryStartDate(Document doc) {
		
		Date result = null;
		
		switch (_historyType) {
		case Attributes.Value.HISTORY_LAST_DAYS: {
			Calendar calendar = Calendar.getInstance();
			// Counts _historyValue days back from now.
			calendar.add(Calendar.DAY_OF_YEAR, -1*_historyValue);
			result = calendar.getTime();
			break;
		}

		case Attributes.Value.HISTORY_LAST_DOCS: {
			
		    //Документы, уже выбранные в акции, входят в общий набор запроса

			List<Integer> docIds = getSessionDocumentIds(doc);
			
			// Asks for the date of the last _historyValue documents of this type for this client,
			// passing the session's document ids.
			result = PersistentFacade.getInstance().get(Date.class,
					DbOperations.getDateOfLastDocuments(doc.getType(), doc.getClient().id(), docIds, _historyValue));
			break;
		}
		
		case Attributes.Value.HISTORY_FROM_DATE: {
			Calendar calendar = Calendar.getInstance();
			calendar.set(1899, 11, 30);
			// _historyValue is a day count from the fixed base date set just above.
			calendar.add(Calendar.DAY_OF_YEAR, _historyValue);
			result = calendar.getTime();
			break;
		}
		
		case Attributes.Value.HISTORY_FROM_START: {
			Calendar calendar = Calendar.getInstance();
			// Requires a non-null rule start date; the period starts _historyValue days before it.
			calendar.setTime(_ruleStartDate);
			calendar.add(Calendar.DAY_OF_YEAR, -1*_historyValue);
			result = calendar.getTime();
			break;
		}
		}
		
		return (result != null) ? DateUtils.dateOnly(result) : null;
	}
	
	/**
	 * Ids of all session documents, or only the document's own id when it has no session.
	 */
	protected final List<Integer> getSessionDocumentIds(Document doc) {
		Iterable<Document> docs = doc.session();
		
		List<Integer> docIds = new ArrayList<Integer>();
		if (docs != null) {
			for (Document sessionDoc : docs) {
				docIds.add(sessionDoc.getId().id());			
			}
		}
		else {
			docIds.add(doc.getId().id());
		}
		return docIds;
	}

    /**
     * Example: threshold 10 and total 15 give 1.5. A zero threshold gives 1 only when the total is
     * also 0.
     */
    protected double getPercentFullness(IConditionSubject simpleTrade){
        double part = valueFor(simpleTrade);
        if (value() == 0)
            return part == 0 ? 1 : 0;
        return valueFor(simpleTrade) / value();
    }

	@Override
	public final boolean isValueCondition() {
		return true;
	}

}
