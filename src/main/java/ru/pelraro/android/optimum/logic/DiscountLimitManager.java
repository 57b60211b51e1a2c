/*
 * Caps how many units of a document item may get a discount by checking each of the discount's
 * rules against a distributor quantity limit, a distributor money limit and a client program money
 * limit. limitDiscount runs limitDistributor and then limitFacesLimit for each rule, feeding the
 * first result into the second, and keeps the smallest positive amount. -1 means the limit is used
 * up outside this document, and 0 means other lines of this document use it up. Limit records and
 * sums read from the database stay in instance caches that nothing here clears.
 */
package ru.pelraro.android.optimum.logic;

import android.util.SparseArray;

import java.math.BigDecimal;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemDetailsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.Discount;

public class DiscountLimitManager {
	/**
	 * These are keyed by rule id for limit records, or by the limit's srID for sums from unsent
	 * documents. A rule with no DistributorLimit row is not cached and is queried again on every
	 * call.
	 */
	private final SparseArray<DistributorLimit> _limitCache = new SparseArray<DistributorLimit>();
	private final SparseArray<Double> _limitAmountCache = new SparseArray<Double>();
	private final SparseArray<Double> _limitMoneyCache = new SparseArray<Double>();
	private final SparseArray<RulesFacesLimit> _facesLimitCache = new SparseArray<RulesFacesLimit>();
	
	/**
	 * Returns at once on the first rule whose limits leave zero or less, so a later rule cannot
	 * raise the result again.
	 */
	public double limitDiscount(ItemsDocument document, DocumentItem item,
			Discount discount) {

		// Stays -1 when the discount has no rules; with several rules the smallest result is
		// returned.
		double minAmount = -1;
		for (Integer ruleId : discount.getRuleIds()) {
			double amount = limitDistributor(document, item, discount, ruleId, item.getAmount());			
			if(amount <= 0){
				return amount;
			}
			
			amount = limitFacesLimit(document, item, discount, ruleId, amount);			
			if(amount <= 0){
				return amount;
			}
			minAmount = minAmount < 0 ? amount : Math.min(minAmount, amount);
		}
		return minAmount;
	}

	private double limitDistributor(ItemsDocument document, DocumentItem item,
			Discount discount, int ruleId, final double docAmount) {
		DistributorLimit limit = null;
		DistributorLimit limitCached = _limitCache.get(ruleId);
		if(limitCached != null) {
			limit = limitCached;
		} else {			
			limit = PersistentFacade
					.getInstance()
					.getSingle(DistributorLimit.class, DbOperations.getDistributorLimit(ruleId));

			if (limit != null) {
				_limitCache.put(ruleId, limit);
			} else {
				return docAmount;
			}
		}

		double limitAmount = docAmount;

		if (limit.srLimitAmount >= 0) {
			Double doubleLimitAmount = _limitAmountCache.get(limit.srID);
			if(doubleLimitAmount == null){
				doubleLimitAmount = PersistentFacade
						.getInstance()
						.get(Double.class,
								DbOperations.getSumOfOrderedCountFromNotSentDocsOfTheRule(
										document.getAgent().id(), document.getId().ownerDistId(),
										document.getId().id(), limit.srID));
	
				if (doubleLimitAmount == null) {
					doubleLimitAmount = 0.0;
				}
				_limitAmountCache.put(limit.srID, doubleLimitAmount);
			}
			
			double limitRemain = limit.srLimitAmountRemain
					- doubleLimitAmount;
			
			if (limitRemain <= 0) {
				return -1;
			}
			
			// Other lines of the document that already use this rule take their share. The item
			// itself is skipped, since its own amount is what is being limited.
			double sumOfOrderedAmountInDocument = 0;
			for(DocumentItem i : document.getItems()){
				if(!i.equals(item)) {
					if(i.details() == null) {
						continue;
					}
					ItemDetailsCollection.ItemDetail detail = 
							i.details().getValue(ItemDetailsCollection.DetailType.DISCOUNT, ruleId);
					if(detail != null) {
						sumOfOrderedAmountInDocument+=detail.getAmount();
					}
				}
			}
			
			// For example, a remaining 10 minus 4 in unsent documents leaves 6, and minus 5 on
			// other lines leaves 1, so an item amount of 3 is cut to 1.
			limitRemain -= sumOfOrderedAmountInDocument;

			if (limitRemain < 0) {
				limitRemain = 0;
			}

			limitAmount = Math.min(limitAmount, limitRemain);
		}

		if (limit.srLimitMoney >= 0) {
			
			double itemCostRoubles = RegularCostManager.getCost(item);
			double itemDiscount = discount.value(itemCostRoubles, item.getAmount()).value();
			// Discount money for the full item amount, not the quantity capped above.
			double discountSumRoubles = getAbsoluteDiscount(item.getAmount(), itemDiscount);
			
			Double doubleLimitMOney = _limitMoneyCache.get(limit.srID);
			if(doubleLimitMOney == null){

				doubleLimitMOney = PersistentFacade
					.getInstance()
					.get(Double.class,
							DbOperations.getSumOfOrderedMoneyFromNotSentDocsOfTheRule(
									document.getAgent().id(), document.getId().ownerDistId(),
									document.getId().id(), limit.srID));
	
				if (doubleLimitMOney == null) {					
					doubleLimitMOney = 0.0;
				}
				_limitMoneyCache.put(limit.srID, doubleLimitMOney);
			}
			
			double limitRemain = limit.srLimitMoneyRemain
					- doubleLimitMOney;

			if (limitRemain <= 0) {
				return -1;
			}
			if (getAbsoluteDiscount(1, discount.value(itemCostRoubles, 1).value()) >= limitRemain) {
				return -1;
			}
			
			double sumOfOrderedMoneyInDocument = 0;
			for(DocumentItem i : document.getItems()){
				if(!i.equals(item)) {
					if(i.details() == null) {
						continue;
					}
					ItemDetailsCollection.ItemDetail detail = 
							i.details().getValue(ItemDetailsCollection.DetailType.DISCOUNT, ruleId);
					if(detail != null) {
						sumOfOrderedMoneyInDocument+=(detail.getAmount()*detail.getCostRoubles());
					}
				}
			}
			
			limitRemain -= sumOfOrderedMoneyInDocument;
			
			// Running out here returns 0 rather than -1, because the shortfall comes from this
			// document's own lines.
			if (limitRemain <= 0) {
				return 0;
			}
			if (getAbsoluteDiscount(1, discount.value(itemCostRoubles, 1).value()) >= limitRemain) {
				return 0;
			}

			// The whole discount fits, so the quantity cap from above stands.
			if (discountSumRoubles < limitRemain) {
				return limitAmount;
			}
			
			// Largest whole amount whose discount still fits into the remaining money limit
			double lower = 0;
			// Steps down one unit at a time, recomputing the per-unit discount because it may
			// depend on amount. With 100 left and 30 per unit, the totals are 150, then 120, then
			// 90, which fits, so the result is 3. If no amount fits, lower stays 0.
			for (int amount = (int) limitAmount; amount > 0; amount--) {
				double upperCost = getAbsoluteDiscount(amount,
						discount.value(itemCostRoubles, amount).value());

				if (upperCost < limitRemain) {
					
					lower = amount;
					break;
				}
			}				

			limitAmount = Math.min(limitAmount, lower);
		}

		return limitAmount;
	}

	/**
	 * The cache is keyed by rule id only, so the record loaded for the first document's client is
	 * reused for later documents.
	 */
	private double limitFacesLimit(ItemsDocument document, DocumentItem item, Discount discount, int ruleId, double amount) {
		RulesFacesLimit limit = _facesLimitCache.get(ruleId);
		if(limit == null) {
			limit = RulesFacesLimit.load(ruleId, document.getClient().id());
			_facesLimitCache.put(ruleId, limit);
		}
		
		if(limit == RulesFacesLimit.Null) {
			return amount;
		}
		
		// Money one unit adds to the program: item cost minus the discount value, subtracted as
		// BigDecimal and turned back into a double.
		double discountProgrammByOne = BigDecimal.valueOf(item.getCost()).subtract(BigDecimal.valueOf(discount.value(item.getCost(), amount).value())).doubleValue();

		double moneyFreeToSell = limit.limit - limit.currenSales - limit.getSumOfNotSentDocsMoney(document); 

		if(moneyFreeToSell <= 0) {
			return -1;
		}

		if (discountProgrammByOne >= moneyFreeToSell) {
			return -1;
		}

		// Money left after other program items on this document. For example, 100 left at 30 per
		// unit with amount 5 fails the full check (100 - 150) and yields (int)(100/30) = 3.
		double thisDocumentMoneyToSell = moneyFreeToSell - limit.calculateCurrentDocumentProgramProductsSum(document, item.getItemId());

		if (thisDocumentMoneyToSell < discountProgrammByOne) {
			return 0;
		}

		if (thisDocumentMoneyToSell - (amount * discountProgrammByOne) > 0) {
			return amount;
		}
		
		amount = Math.min(amount, (int)(thisDocumentMoneyToSell / discountProgrammByOne));
	
		return amount;
	}

	public double getAbsoluteDiscount(double amount, double discount){
		return amount*discount;
	}
}
