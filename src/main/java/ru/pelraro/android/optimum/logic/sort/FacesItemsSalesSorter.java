/*
 * Orders product tree items so that items matching the filter and absent from a stored list of
 * sales ids for one faces id come first; all other ties go to a replaceable main comparator. The
 * id list is read once, in the constructor.
 */
package ru.pelraro.android.optimum.logic.sort;

import java.util.HashSet;
import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class FacesItemsSalesSorter implements IAtomarSorter {

	private Products.IProductComparator mainComparator;
	
	IProductFilter filter;
	
	private HashSet<Integer> facesItemsSales;
	
	public FacesItemsSalesSorter(Products.IProductComparator mainComparator, int facesId, IProductFilter filter) {
		this.mainComparator = mainComparator;
		this.filter = filter;
		
		List<Integer> salesList = PersistentFacade.getInstance().getCollection(Integer.class, DbOperations.getFacesItemsSales(facesId));
		this.facesItemsSales = new HashSet<Integer>(salesList);
	}
	
	public int compare(ProductTreeItem item1, ProductTreeItem item2) {
		int isContain1 = 0;
		int isContain2 = 0;
		
		// Parsed as (inSales || !matches) ? 0 : 1, so only a filter-matching item outside the
		// sales set is flagged 1.
		isContain1 = findItemSales(item1) || !filter.match(item1.node()) ? 0 : 1;
		isContain2 = findItemSales(item2) || !filter.match(item2.node()) ? 0 : 1;

		// Flagged items sort before unflagged ones; when both or neither are flagged, the main
		// comparator decides.
		if(isContain1 != 0 && isContain2 == 0) {
			return -1;
		} else if(isContain1 == 0 && isContain2 != 0) {
			return 1;
		} else {
			return mainComparator.compare(item1, item2);
		}
	}
	
	public void setMainComparator(Products.IProductComparator mainComparator) {
		this.mainComparator = mainComparator;
	}
	
	@Override
	public String name() {
		return null;
	}
	
	private boolean findItemSales(ProductTreeItem item) {
		// Linear scan of the set, comparing each stored id with the item's object id.
		for (Integer faceSales : facesItemsSales) {
			if(item.objectId().getId() == faceSales)
				return true;
		}
		return false;
	}
}
