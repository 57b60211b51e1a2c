/*
 * Holds one program money limit row for a rule and client: the limit, the sales already made, and
 * a comma-separated attribute list. load returns the shared Null instance when no row exists, and
 * callers test for it by reference. The attribute list drives two lazily cached queries: money in
 * unsent documents, and the ids matched against each item's getItemId(). That matching is used to
 * sum this document's program items.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

@PersistentObject(table = "DS_SalesRulesFacesLimits")
public class RulesFacesLimit {
	/**
	 * Stands for a missing row, and its fields keep their default values.
	 */
	public static RulesFacesLimit Null = new RulesFacesLimit();

	@DatabaseField(name = "ProgrammLimit")
	public double limit;

	@DatabaseField(name = "ProgrammCurrentSalesOut")
	public double currenSales;

	@DatabaseField(name = "DiscountProgramm")
	public int discountProgramID;

	@DatabaseField(name = "ProgrammItemsAttributes")
	private String itemsAttributesString;

	private ArrayList<Integer> itemsAttributes = null;

	private Double sumOfNotSentDocsMoney = null;

	private HashSet<Integer> programIidsCache = null;

	public static RulesFacesLimit load(int ruleId, int clientId) {
		RulesFacesLimit rule = PersistentFacade
				.getInstance()
				.getSingle(RulesFacesLimit.class,
						DbOperations.getSalesRulesFacesLimit(ruleId, clientId));
		if (rule == null) {
			return RulesFacesLimit.Null;
		}
		return rule;
	}

	private List<Integer> getItemsAttributes() {
		if (itemsAttributes == null) {
			itemsAttributes = new ArrayList<Integer>();
			// Parsed once, with each comma-separated part going through Convert.toInteger.
			for (String s : itemsAttributesString.split(",")) {
				itemsAttributes.add(Convert.toInteger(s));
			}
		}

		return itemsAttributes;
	}

	/**
	 * Queried on the first call and cached on the instance, so later calls return that same sum
	 * even for another document.
	 */
	public double getSumOfNotSentDocsMoney(Document doc) {
		if (sumOfNotSentDocsMoney == null) {
			sumOfNotSentDocsMoney = PersistentFacade
					.getInstance()
					.getSingle(
							Double.class,
							DbOperations.getSalesRulesFacesLimitUnsentSum(
									doc.getId().agentId(), doc.getId().id(),
									getItemsAttributes(), doc.getClient().id()));
		}

		return sumOfNotSentDocsMoney;
	}

	/**
	 * When the query gives a null list, null is returned, and the caller treats that as a sum of
	 * 0.
	 */
	private HashSet<Integer> getProgramIids() {
		if (programIidsCache == null) {
			ArrayList<Integer> programsList = PersistentFacade.getInstance()
					.getCollection(
							Integer.class,
							DbOperations
									.getIidsWithProgram(getItemsAttributes()));

			programIidsCache = new HashSet<Integer>();

			if (programsList == null) {
				return null;
			}

			programIidsCache.addAll(programsList);
		}
		
		return programIidsCache;
	}

	public double calculateCurrentDocumentProgramProductsSum(ItemsDocument doc, int itemId) {
		HashSet<Integer> programIids = getProgramIids();
		if (programIids == null) {
			return 0;
		}

		double sum = 0;
		for (DocumentItem item : doc.getItems()) {
			// Every line with the given item id is skipped, not just one, so the item being
			// limited never counts against itself.
			if (item.getItemId() == itemId) {
				continue;
			}

			if (programIids.contains(item.getItemId())) {
				sum += item.getSumRoubles();
			}
		}

		return sum;
	}
}
