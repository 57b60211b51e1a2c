/*
 * Validates the agent's day-result document for today. getDayResultDocument loads the first entry
 * of the day-result list and rejects it unless it is dated today; the check methods then inspect
 * its begin and end mileage attributes and required fields, with the agent's mileage-input
 * attribute deciding which checks apply. Failures are thrown as DayResultException or related
 * business exceptions with localized messages, while checkCurrentMileage returns a sign code
 * instead.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.db.utils.DateUtil;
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

public class DayResults {
	public static AbstractDocument getDayResultDocument()
			throws DayResultException {
		ArrayList<DocumentInfo> dayResultDocumentsID = Documents
				.getDayResultDocuments();

		// Only the first listed day-result document is used; an empty list or a first entry not
		// dated today both fail with the localized no_day_result message.
		if (dayResultDocumentsID.isEmpty()
				|| !DateUtil
						.isToday(dayResultDocumentsID.get(0).getDate())) {

			String msg = OptimumApplication.app().getString(
					R.string.no_day_result);

			throw new DayResultException(msg);
		}

		DocumentInfo documentInfo = dayResultDocumentsID.get(0);
		AbstractDocument dayResult = (AbstractDocument) Documents.createDocument(documentInfo
				.getId());
		return dayResult;
	}
	
	/**
	 * Does nothing when agent attribute 1094 is 0; otherwise the mileage checks run first, outside
	 * the try below, so their messages reach the caller unchanged, and then the attribute
	 * constraints.
	 */
	public static void checkDayResult(ArrayList<Integer> attributeSignIDs) throws BusinessLogicException {
		// 1094: day result reports
		int dayResultReports = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_CHECK_DAY_RESULT_FIELDS);
		if (dayResultReports == 0)
			return; 
		AbstractDocument dayResult = getDayResultDocument();
		checkBeginMileage(dayResult);
		checkEndMileage(dayResult);
		DocumentAttributesManager attributeManager = new DocumentAttributesManager(dayResult);
		dayResult.addListener(attributeManager);
		
		IConstraint constraint = new DayResultAttributeConstraint(attributeManager.getAttributes(), attributeSignIDs);

		try {
			// the first exception of a set is handled like a single one
			try {
				constraint.check(dayResult);
			} catch (SetException e) {
				throw (BusinessLogicException) e.getExceptions().get(0);
			}
		} catch (AttributeNotAssignedException e) {
			String msg = OptimumApplication
					.app()
					.getString(
							R.string.MSG_FIELD_VALUE_NOT_ASSIGNED,
							e.getDocumentAttribute().getShortName());
			// Rethrown with a localized message naming the field's short name, keeping the
			// attribute reference.
			throw new AttributeNotAssignedException(msg, e.getDocumentAttribute());
		} catch (NoRequiredAttribute e) {
			String msg = OptimumApplication
					.app()
					.getString(
							R.string.MSG_FIELD_VALUE_NOT_ASSIGNED,
							e.getDocumentAttribute().getShortName());
			throw new DayResultException(msg);
		} catch (BusinessLogicException e) {
			// Any other business failure from the constraint is reduced to a generic
			// DayResultException.
			throw new DayResultException("Error!");
		}
	}
	
	/**
	 * Mileage kind 0 means no check; otherwise begin mileage is required only while the day status
	 * is NotBlocked, and any blocked status lets editing end without it.
	 */
	public static void checkCanExitDayResultEditing() throws BusinessLogicException {
		// 173: kind of obtaining mileage
		int kindOfObtainMileage = Persons.getAgentAttributeInteger(Attributes.ID.OFID_MUST_INPUT_KM);
		if (kindOfObtainMileage == 0)
			return; 
		
		DayManager.Status dayManagerStatus = DayManager.getInstance().getStatus();
		if (dayManagerStatus == DayManager.Status.NotBlocked){
			AbstractDocument dayResult = getDayResultDocument();
			checkBeginMileage(dayResult);
		}
		
	}

	public static void checkBeginMileage(AbstractDocument dayResult) throws BusinessLogicException{
		// 173: kind of obtaining mileage
		int KindOfObtainNextOrderMileage = Persons.getAgentAttributeInteger(Attributes.ID.OFID_MUST_INPUT_KM);
		// Any positive mileage kind requires begin mileage (474) to be present; its value is not
		// checked here.
		if (KindOfObtainNextOrderMileage > 0){
			// 474: begin mileage
			AttributeValue attrValBeginMileage = dayResult.getAttributes().getFirstValue(Attributes.ID.ATTR_BEGIN_MILEAGE);
			if (attrValBeginMileage == null){
				String msg = OptimumApplication
						.app()
						.getString(
								R.string.MSG_BEGIN_MILEAGE_MUST_BE_ASSIGNED);
				throw new DayResultException(msg);
			}
		}
	}
	
	/**
	 * Kinds 3 and 4 also require end mileage; for any kind, when both values exist the end must
	 * not be lower than the begin. Example: begin 1200 and end 1150 throws; end 1200 passes.
	 */
	private static void checkEndMileage(AbstractDocument dayResult) throws BusinessLogicException{

		int ownKindOfObtainNextOrderMileage = Persons.getAgentAttributeInteger(Attributes.ID.OFID_MUST_INPUT_KM);
		switch (ownKindOfObtainNextOrderMileage){
		case 3:
		case 4:
			// 475: end mileage
			AttributeValue attrValEndMileage = dayResult.getAttributes().getFirstValue(Attributes.ID.ATTR_END_MILEAGE);
			if (attrValEndMileage == null){
				String msg = OptimumApplication
						.app()
						.getString(
								R.string.MSG_END_MILEAGE_MUST_BE_ASSIGNED);
				throw new DayResultException(msg);
			}
			break;
		default:
		}
			
		
		AttributeValue attrValEndMileage = dayResult.getAttributes().getFirstValue(Attributes.ID.ATTR_END_MILEAGE);
		AttributeValue attrValBeginMileage = dayResult.getAttributes().getFirstValue(Attributes.ID.ATTR_BEGIN_MILEAGE);
		if (attrValEndMileage != null && attrValBeginMileage != null){
			int endMileage = attrValEndMileage.getInteger();
			int beginMileage = attrValBeginMileage.getInteger();
			if (endMileage < beginMileage) {
				String msg = OptimumApplication.app().getString(
						R.string.MSG_END_MILEAGE_MUST_BE_GREATER_THAN_BEGIN);
				throw new DayResultException(msg);
			}
		}
	}
	
	/**
	 * Returns -1 when below begin mileage, 1 when above an end mileage greater than zero, else 0,
	 * also when today's day result is missing. Example: begin 100, end 0, current 500 gives 0,
	 * since an end of 0 is skipped.
	 */
	public static int checkCurrentMileage(double currentMileage){
		try{
			AbstractDocument dayResult = getDayResultDocument();
			DocumentAttributes attributes = dayResult.getAttributes();
			
			
			if (attributes.contains(Attributes.ID.ATTR_BEGIN_MILEAGE)){
				double beginMileage = attributes.getFirstValue(Attributes.ID.ATTR_BEGIN_MILEAGE).getDouble();
				if (currentMileage < beginMileage)
					return -1;
			}
			if (attributes.contains(Attributes.ID.ATTR_END_MILEAGE)){
				double endMileage = attributes.getFirstValue(Attributes.ID.ATTR_END_MILEAGE).getDouble();
				if (endMileage > 0 && currentMileage > endMileage)
					return 1;
			}
		}catch (DayResultException e) {
		} 
		return 0;
	}
}
