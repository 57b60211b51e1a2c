/*
 * Checks the agent's day result for today before the day is finished, and reports problems as
 * DayResultException with text from the given context. checkDayResult fetches today's document,
 * then checks begin mileage, then end mileage, then the document's own attributes. The first
 * failure stops the rest. checkCurrentMileage uses the same lookup and turns every failure into 0.
 */
package ru.pelraro.android.optimum.core.logic;

import android.content.Context;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentAttributesManager;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.AbstractDocument;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.constraints.DayResultAttributeConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.IConstraint;
import ru.pelraro.android.optimum.logic.exception.AttributeNotAssignedException;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.DayResultException;
import ru.pelraro.android.optimum.logic.exception.NoRequiredAttribute;
import ru.pelraro.android.optimum.logic.exception.SetException;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Checks on the agent's day result document and its begin (474) and end (475) mileage attributes;
 * messages come from the given context.
 */
public class DayResults {

	/**
	 * Only the first entry of getDayResultDocuments is used. It must be dated today; otherwise, or
	 * when the list is empty, the method throws the no_day_result message.
	 */
	private static AbstractDocument getDayResultDocument(Context context) throws DayResultException {
		ArrayList<DocumentInfo> dayResultDocumentsID = Documents.getDayResultDocuments();

		if (dayResultDocumentsID.isEmpty() || !DateUtils.isToday(dayResultDocumentsID.get(0).getDate())) {
			throw new DayResultException(context.getString(R.string.no_day_result));
		}
		return (AbstractDocument) Documents.createDocument(dayResultDocumentsID.get(0).getId());
	}

	/**
	 * Skipped entirely when attribute 1094 (day result reports) is 0. Otherwise checks the mileage,
	 * then the document attributes against the given sign IDs.
	 */
	public static void checkDayResult(Context context, ArrayList<Integer> attributeSignIDs) throws BusinessLogicException {
		int dayResultReports = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_CHECK_DAY_RESULT_FIELDS);
		if (dayResultReports == 0)
			return;
		// Throws if there is no day result for today, so none of the checks below run then.
		AbstractDocument dayResult = getDayResultDocument(context);
		checkBeginMileage(context, dayResult);
		checkEndMileage(context, dayResult);
		// The manager is registered as a listener on the document before its attributes feed the
		// constraint.
		DocumentAttributesManager attributeManager = new DocumentAttributesManager(dayResult);
		dayResult.addListener(attributeManager);

		IConstraint constraint = new DayResultAttributeConstraint(attributeManager.getAttributes(), attributeSignIDs);

		try {
			// The inner catch unwraps a SetException to its first member, and the outer catches
			// then sort that member exactly as if it had been thrown alone.
			try {
				constraint.check(dayResult);
			} catch (SetException e) {
				// the first exception of a set is handled like a single one
				throw e.getExceptions().get(0);
			}
		} catch (AttributeNotAssignedException e) {
			// passes on unchanged: callers read the attribute from it
			throw e;
		} catch (NoRequiredAttribute e) {
			String msg = context.getString(R.string.MSG_FIELD_VALUE_NOT_ASSIGNED, e.getDocumentAttribute().getShortName());
			throw new DayResultException(msg);
		} catch (BusinessLogicException e) {
			// Any other business error loses its detail and becomes a generic message.
			throw new DayResultException("Error!");
		}
	}

	private static void checkBeginMileage(Context context, AbstractDocument dayResult) throws BusinessLogicException {
		// 173: kind of obtaining mileage
		if (Persons.getAgentAttributeInteger(Attributes.ID.OFID_MUST_INPUT_KM) > 0) {
			AttributeValue attrValBeginMileage = dayResult.getAttributes().getFirstValue(Attributes.ID.ATTR_BEGIN_MILEAGE);
			if (attrValBeginMileage == null) {
				throw new DayResultException(context.getString(R.string.MSG_BEGIN_MILEAGE_MUST_BE_ASSIGNED));
			}
		}
	}

	private static void checkEndMileage(Context context, AbstractDocument dayResult) throws BusinessLogicException {
		// For example, mode 1 needs only the begin mileage, and mode 3 needs both.
		switch (Persons.getAgentAttributeInteger(Attributes.ID.OFID_MUST_INPUT_KM)) {
		case 3:
		case 4:
			if (dayResult.getAttributes().getFirstValue(Attributes.ID.ATTR_END_MILEAGE) == null) {
				throw new DayResultException(context.getString(R.string.MSG_END_MILEAGE_MUST_BE_ASSIGNED));
			}
			break;
		default:
		}

		AttributeValue attrValEndMileage = dayResult.getAttributes().getFirstValue(Attributes.ID.ATTR_END_MILEAGE);
		AttributeValue attrValBeginMileage = dayResult.getAttributes().getFirstValue(Attributes.ID.ATTR_BEGIN_MILEAGE);
		// Only compared when both values exist; an end equal to the begin passes. For example,
		// begin 1200 and end 1150 fails.
		if (attrValEndMileage != null && attrValBeginMileage != null) {
			int endMileage = attrValEndMileage.getInteger();
			int beginMileage = attrValBeginMileage.getInteger();
			if (endMileage < beginMileage) {
				throw new DayResultException(context.getString(R.string.MSG_END_MILEAGE_MUST_BE_GREATER_THAN_BEGIN));
			}
		}
	}

	/**
	 * Returns -1 if the value is below begin mileage, 1 if above a positive end mileage, otherwise
	 * 0. Also returns 0 when there is no day result for today.
	 */
	public static int checkCurrentMileage(Context context, double currentMileage) {
		try {
			AbstractDocument dayResult = getDayResultDocument(context);
			DocumentAttributes attributes = dayResult.getAttributes();
			// For example, with begin 1000 and end 1250, a current mileage of 990 gives -1, 1300
			// gives 1, and 1100 gives 0.
			if (attributes.contains(Attributes.ID.ATTR_BEGIN_MILEAGE)) {
				if (currentMileage < attributes.getFirstValue(Attributes.ID.ATTR_BEGIN_MILEAGE).getDouble())
					return -1;
			}
			if (attributes.contains(Attributes.ID.ATTR_END_MILEAGE)) {
				double endMileage = attributes.getFirstValue(Attributes.ID.ATTR_END_MILEAGE).getDouble();
				// an end mileage of 0 counts as not entered
				if (endMileage > 0 && currentMileage > endMileage)
					return 1;
			}
		} catch (DayResultException e) {
		}
		return 0;
	}
}
