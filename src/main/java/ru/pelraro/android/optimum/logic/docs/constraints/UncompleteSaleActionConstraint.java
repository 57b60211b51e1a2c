/*
 * Collects the sale actions that the document has partly fulfilled, with completeness strictly
 * between 0.5 and 1.0, and throws them together with the document. Actions that are already active
 * are skipped. Without a manager nothing is checked.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.logic.SaleActionsManager;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.UncompletedSaleActionsException;
import ru.pelraro.android.optimum.logic.tradeconditions.IRule;
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionRule;

public class UncompleteSaleActionConstraint implements IConstraint {

	private final SaleActionsManager _manager;
	public UncompleteSaleActionConstraint(SaleActionsManager manager) {
		_manager = manager;
	}
	
	@Override
	public void check(Document document) throws BusinessLogicException {
		if (_manager == null) {
			return;
		}
		
		List<SaleActionRule> uncompleted = new ArrayList<SaleActionRule>(); 

		List<SaleActionRule> activeSaleActions = _manager.getActiveSaleActions();
		List<? extends IRule> saleActions = _manager.getActions();
		for (IRule rule : saleActions) {
			// Every rule returned by the manager is cast, so each must be a SaleActionRule or a
			// ClassCastException is thrown.
			SaleActionRule saleRule = (SaleActionRule) rule;
			// A null active list means no action is skipped.
			if(activeSaleActions != null && activeSaleActions.contains(saleRule)){
				continue;	// действующие акции игнорируются
			}
			double completeness = saleRule.completeness(document);
			// Both bounds are exclusive: completeness 0.5 is not reported, 0.75 is, and 1.0, a
			// fully met action, is not.
			if (completeness > 0.5 
					&& completeness < 1.0) {
				uncompleted.add(saleRule);
			}
		}
		
		if (!uncompleted.isEmpty()) {
			throw new UncompletedSaleActionsException(uncompleted, document);
		}
	}
}
