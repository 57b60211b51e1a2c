/*
 * Computes the money value of a trade condition for a document: the cost of the items the
 * condition matches, plus a history sum. For a document in a session, it sums every items document
 * of the session. It then subtracts the sums that sale actions in that session already bound to
 * the document. The history value is added last; it is computed once and then cached.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.sum;

import java.util.Date;

import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.common.LogicService;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.tradeconditions.Condition;
import ru.pelraro.android.optimum.logic.tradeconditions.HistoryRule;
import ru.pelraro.android.optimum.logic.tradeconditions.ValueCondition;
import ru.pelraro.android.optimum.logic.tradeconditions.itempredicates.BelongsToDocument;

public class DocumentSumCondition extends ValueCondition{

	public static final int TYPE = 1;

	@Override
	public double valueFor(Document doc) {
		double result=0.0;
		if (doc instanceof ItemsDocument){
			// Without a session, only this document's own matching items count.
			if(doc.session() == null){
				result += calcSum((ItemsDocument)doc);
			}else{
				for(Document document : doc.session()){
					if (document instanceof ItemsDocument) {
						ItemsDocument nextDoc = (ItemsDocument)document;
						result += calcSum(nextDoc);
					}
					if (document instanceof SaleAction) {
						SaleAction action = (SaleAction)document;
						// Sums already bound to the document by sale actions are subtracted
						for (Condition c : action.getConditions()) {
							if (c.isValueCondition() && ((ValueCondition)c).getItemPredicate() instanceof BelongsToDocument) {
								// Each bound sum counts once per use of the action, so a 500 bound
								// by an action used twice takes 1000 off the result.
								result -= ((ValueCondition)c).value() * action.getActionUseCount();
							}
						}
					}
				}
			}
		}
		
		// Added even when the document holds no items, so such a document yields the history value
		// alone.
		result += getHistoryValue(doc);
		return result;
	}

	private double calcSum(final ItemsDocument doc){
		double result = 0.0;
		for (DocumentItem di : doc.getItems()) {
			// Only items accepted by the condition's match count; 3 units at 20.0 add 60.0.
			if (match(di))
				result += di.getEnteredAmount() * di.getCost();
		}
		return result;
	}


	@Override
	public String unit() {
		return LogicService.getContext().getString(R.string.money_unit_rubles);
	}

	@Override
	public boolean isMoneyCondition() {
		return true;
	}

	@Override
	public double getHistoryValue(Document doc) {
		// The first call's document decides the cached sum; later calls return it for any
		// document.
		if(_historyResult == null){
			final boolean isByAttribute = getItemPredicate().isByAttribute();
			final Date start = getHistoryStartDate(doc);
			_historyResult = HistoryRule.calcHistorySum(_typeId, _objectId, doc,
					getSessionDocumentIds(doc), start, isByAttribute);
		}
		return _historyResult;
	}
}
