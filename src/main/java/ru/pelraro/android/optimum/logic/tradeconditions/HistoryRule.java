/*
 * Computes history figures for a document's client (a sum, an amount or a count) by choosing a
 * DbOperations query from the rule type and running it through the persistence facade as a Double.
 * Each method returns 0.0 when dateTo is null, when the rule type matches no case, or when the
 * query yields null, so callers never receive null. For the type, group and item rule types,
 * objectType goes into the first, second or third of three object arguments, with -1 filling the
 * other two.
 */
package ru.pelraro.android.optimum.logic.tradeconditions;

import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class HistoryRule {
	/**
	 * Whenever a case matches, doc and its client must be non-null, since the client id is read in
	 * every case.
	 */
	public static Double calcHistorySum(int ruleType, int objectType,
			Document doc, List<Integer> documentTypes, Date dateTo,
			boolean useAsInDoc) {
		if (dateTo == null)
			return 0.0;

		DbOperation op = null;

		switch (ruleType) {
		case Attributes.Value.DISCOBJ_DOCUMENT:
			// objectType is not passed here, only the document type, client id, document types and
			// end date.
			op = DbOperations.calcHistorySumDocument(doc.getType(),
					doc.getClient().id(), documentTypes, dateTo);
			break;
		case Attributes.Value.DISCOBJ_TYPE:
			op = DbOperations.calcHistorySumByObject(doc.getType(), doc
					.getClient().id(), documentTypes, dateTo, objectType, -1,
					-1, useAsInDoc);
			break;
		case Attributes.Value.DISCOBJ_GROUP:
			// Example: DISCOBJ_GROUP with objectType 7 passes -1, 7, -1 as the three object
			// arguments.
			op = DbOperations.calcHistorySumByObject(doc.getType(), doc
					.getClient().id(), documentTypes, dateTo, -1, objectType,
					-1, useAsInDoc);
			break;
		case Attributes.Value.DISCOBJ_ITEM:
			op = DbOperations.calcHistorySumByObject(doc.getType(), doc
					.getClient().id(), documentTypes, dateTo, -1, -1,
					objectType, useAsInDoc);
			break;

		default:
			break;
		}

		if (op == null)
			return 0.0;

		final Double result = PersistentFacade.getInstance().get(Double.class,
				op);

		// A null query result is mapped to 0.0.
		return result != null ? result : 0.0;
	}

	/**
	 * Same pattern as calcHistorySum, except productId goes to every object-based query and
	 * DISCOBJ_ATTRMERCH uses a separate merchandising query taking objectType directly.
	 */
	public static Double calcHistoryAmount(int ruleType, int objectType,
			Document doc, List<Integer> documentTypes, int productId,
			Date dateTo, boolean useAsInDoc) {
		if (dateTo == null)
			return 0.0;

		DbOperation op = null;

		switch (ruleType) {
		case Attributes.Value.DISCOBJ_ATTRMERCH:
			op = DbOperations.calcHistoryMerchAmount(doc.getType(), doc
					.getClient().id(), documentTypes, dateTo, objectType);
			break;
		case Attributes.Value.DISCOBJ_DOCUMENT:
			// The document rule type passes productId with all three object arguments as -1.
			op = DbOperations.calcHistoryAmountByObject(doc.getType(), doc
					.getClient().id(), documentTypes, dateTo, productId, -1,
					-1, -1, useAsInDoc);
			break;
		case Attributes.Value.DISCOBJ_TYPE:
			op = DbOperations.calcHistoryAmountByObject(doc.getType(), doc
					.getClient().id(), documentTypes, dateTo, productId,
					objectType, -1, -1, useAsInDoc);
			break;
		case Attributes.Value.DISCOBJ_GROUP:
			op = DbOperations.calcHistoryAmountByObject(doc.getType(), doc
					.getClient().id(), documentTypes, dateTo, productId, -1,
					objectType, -1, useAsInDoc);
			break;
		case Attributes.Value.DISCOBJ_ITEM:
			op = DbOperations.calcHistoryAmountByObject(doc.getType(), doc
					.getClient().id(), documentTypes, dateTo, productId, -1,
					-1, objectType, useAsInDoc);
			break;

		default:
			break;
		}

		if (op == null)
			return 0.0;

		final Double result = PersistentFacade.getInstance().get(Double.class,
				op);

		return result != null ? result : 0.0;
	}

	/**
	 * Count variant: DISCOBJ_DOCUMENT fills all three object arguments with -1, and
	 * DISCOBJ_ATTRMERCH uses the merchandising count query.
	 */
	public static Double calcHistoryCount(int ruleType, int objectType,
			Document doc, List<Integer> documentTypes, Date dateTo,
			boolean useAsInDoc) {
		if (dateTo == null)
			return 0.0;

		DbOperation op = null;

		switch (ruleType) {
		case Attributes.Value.DISCOBJ_ATTRMERCH:
			op = DbOperations.calcHistoryMerchCount(doc.getType(), doc
					.getClient().id(), documentTypes, dateTo, objectType);
			break;
		case Attributes.Value.DISCOBJ_DOCUMENT:
			op = DbOperations.calcHistoryCountDocument(doc.getType(), doc
					.getClient().id(), documentTypes, dateTo, -1, -1, -1,
					useAsInDoc);
			break;
		case Attributes.Value.DISCOBJ_TYPE:
			op = DbOperations.calcHistoryCountDocument(doc.getType(), doc
					.getClient().id(), documentTypes, dateTo, objectType, -1,
					-1, useAsInDoc);
			break;
		case Attributes.Value.DISCOBJ_GROUP:
			op = DbOperations.calcHistoryCountDocument(doc.getType(), doc
					.getClient().id(), documentTypes, dateTo, -1, objectType,
					-1, useAsInDoc);
			break;
		case Attributes.Value.DISCOBJ_ITEM:
			op = DbOperations.calcHistoryCountDocument(doc.getType(), doc
					.getClient().id(), documentTypes, dateTo, -1, -1,
					objectType, useAsInDoc);
			break;

		default:
			break;
		}

		if (op == null)
			return 0.0;

		final Double result = PersistentFacade.getInstance().get(Double.class,
				op);

		return result != null ? result : 0.0;
	}

}
