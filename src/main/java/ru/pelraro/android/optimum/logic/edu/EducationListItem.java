/*
 * Holds an education record in public fields, using int codes for status and assignment that
 * mirror EducationItem's enums, and derives elapsed minutes and search text from them.
 */
package ru.pelraro.android.optimum.logic.edu;

import java.util.Date;

import ru.pelraro.android.optimum.logic.common.ISearchable;

/**
 * Class EducationListItem.
 */

public class EducationListItem implements Cloneable, ISearchable {
	public static final int EDUC_STATUS_UNKNOWN = 0;
	public static final int EDUC_STATUS_PASSED = 1;
	public static final int EDUC_STATUS_NOT_PASSED = 2;
	public static final int EDUC_STATUS_REPEAT = 3;
	
	/**
	 * Assignment codes 0 to 5 match the ids of EducationItem.AssignedTo.
	 */
	public static final int EDUC_ASSIGNED_TO_ALL = 0;
	public static final int EDUC_ASSIGNED_TO_TERRITORY = 1;
	public static final int EDUC_ASSIGNED_TO_AGENT = 2;
	public static final int EDUC_ASSIGNED_TO_CLIENT = 3;
	public static final int EDUC_ASSIGNED_TO_WORKER = 4;
	public static final int EDUC_ASSIGNED_TO_ATTR = 5;

	public int id;
	public int type;
	public int faceId;
	public String faceName;
	public int assignType;
	public String educName;
	public Date activeFrom;
	public Date activeTo;
	public int testType;
	public int testKind;
	public int timeToTest;
	public int timeCertDelay;
	/**
	 * Set directly rather than derived from type, and read by getFactTimeMinutes.
	 */
	public boolean isTest;
	
	public int educStatus;
	public Date dateOfAttempt;
	public int timeOfTest;
	public int testAttempts;

	@Override
	protected EducationListItem clone() throws CloneNotSupportedException {
		return (EducationListItem) super.clone();
	}

	public EducationListItem copy() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Codes outside 1 to 3, including EDUC_STATUS_UNKNOWN, count as having no status.
	 */
	public boolean isItemHasStatus() {
		switch (educStatus) {
		case EDUC_STATUS_PASSED:
		case EDUC_STATUS_NOT_PASSED:
		case EDUC_STATUS_REPEAT:
			return true;

		default:
			return false;
		}
	}

	/**
	 * Same rule as EducationItem: 90 gives 2 minutes, while a not-passed non-test or an unknown
	 * status gives 0.
	 */
	public int getFactTimeMinutes() {
		if (isItemHasStatus()) {
			if (educStatus == EDUC_STATUS_NOT_PASSED && !isTest)
				return 0;
			return (int) Math.ceil((double) timeOfTest / 60.0);
		} else
			return 0;
	}

	@Override
	public int searchId() {
		return id;
	}

	@Override
	public String searchName() {
		return educName;
	}

	@Override
	public String searchComment() {
		return faceName;
	}
	
	
	/**
	 * faceName and educName must both be non-null before lowercasing.
	 */
	@Override
	public String getSearchData() {
		return searchComment().toLowerCase() + " " + searchName().toLowerCase();
	}
}
