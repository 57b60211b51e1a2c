/*
 * Quantitative rule type 40000075 whose condition objects are promo product amounts loaded for
 * this rule and whose name is its Comment column.
 */
package ru.pelraro.android.optimum.logic.tradeconditions;

import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public final class PromoSaleRule extends QuantitativeRule<ConditionObject> {
	
	public static final int TYPE_ID = 40000075;
	
	@DatabaseField(name = "Comment")
	private String _name;
	
	@Override
	protected List<ConditionObject> getConditionObjects(int id){
		return PersistentFacade.getInstance().getCollection(
				ConditionObject.class, DbOperations.getPromoProductsAmounts(id()));
	}
	
	@Override
	public String name(){
		return _name;
	}
}
