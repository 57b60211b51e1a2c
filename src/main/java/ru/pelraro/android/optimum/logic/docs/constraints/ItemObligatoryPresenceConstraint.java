/*
 * Ensures that products from a product tree iterator, limited to the document's type group and the
 * filter, are present among the document items. Missing products are counted per item, or per
 * parent group when group checking is on. Any count above zero throws MissingItemsException
 * carrying the action name and the warning flag.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import java.util.HashSet;
import java.util.Set;

import ru.pelraro.android.optimum.logic.common.PredicativeIterator;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.MissingItemsException;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

class ItemObligatoryPresenceConstraint implements IConstraint {
	private IProductFilter _checker;
	private String _action;
	private boolean _warning;
	private boolean _checkByGroup = false;
	
	private final PredicativeIterator<ProductTreeNode> _items;

	public ItemObligatoryPresenceConstraint(String actionName, boolean warning, IProductFilter checker, PredicativeIterator<ProductTreeNode> iter, boolean checkByGroup) {
		_checker = checker;
		_action = actionName;
		_warning = warning;
		_items = iter;
		_checkByGroup = checkByGroup;
	}
		
	@Override
	public void check(Document doc) throws BusinessLogicException {
		// The iterator is held across calls, so it is rewound before each pass.
		_items.reset();
		Set<Integer> neededGroups	= new HashSet<Integer>();
		Set<Integer> doneGroups 	= new HashSet<Integer>();
		ItemsDocument cDoc = (ItemsDocument) doc;
		int	needToBeFilled = 0;
		while (_items.hasNext()) {
			ProductTreeNode curItem = _items.next();

			if (curItem.isItemOf(cDoc.documentTypeGroup().id()) && 
					_checker.match(curItem)) {
				
					if(!cDoc.getItems().match(curItem)) {
						// Items without a parent still raise needToBeFilled but join no group, so
						// in group mode they alone never throw.
						if(_checkByGroup && curItem.hasParent())
							neededGroups.add(curItem.getParent().guid());
						needToBeFilled++;
					}	else if(_checkByGroup && curItem.hasParent()) {
						doneGroups.add(curItem.getParent().guid());
					}
			}
		}

		if (needToBeFilled > 0) {
			if(!_checkByGroup)
				throw new MissingItemsException(_action, needToBeFilled, _warning);
			else {
				// a group counts as missing only if none of its items is present
				int needToBeFilledByGroup	= 0;
				for(Integer group: neededGroups) {
					if(!doneGroups.contains(group)) {
						needToBeFilledByGroup++;
					}
				}
				if(needToBeFilledByGroup > 0)
					throw new MissingItemsException(_action, needToBeFilledByGroup, _warning);
			}
		}
	}

}
