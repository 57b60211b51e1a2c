/*
 * Holds one row of the rules that map a user document field to a system document field, read
 * through the persistence annotations from DS_UserDocsMapping. The merger builds one SQL subquery
 * from each row, and the getters hand the stored values to it.
 */
package ru.pelraro.android.optimum.logic.recognition;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "DS_UserDocsMapping")
public class RecognitionFieldsMappings {
	@DatabaseField(name = "UserFieldType")
	private int userFieldType;

	@DatabaseField(name = "SysFieldType")
	private int sysFieldType;

	@DatabaseField(name = "UserDocField")
	private int userDocField;

	@DatabaseField(name = "isPlanogram")
	private int isPlanogram;

	@DatabaseField(name = "SystemDocField")
	private int systemDocField;

	@DatabaseField(name = "Condition")
	private String condition;

	@DatabaseField(name = "Agmetod")
	private String aggregationMethod;

	/**
	 * Read from SpecFillID. The merger compares this value against one fixed number to choose
	 * between two query algorithms.
	 */
	@DatabaseField(name = "SpecFillID")
	private int mergeTypeOverride;

	@DatabaseField(name = "SystemDocTypeID")
	private int systemDocTypeID;

	/**
	 * A null column value is replaced by "" and stored in the field, so callers never receive
	 * null; getCondition does the same.
	 */
	public String getAggregationMethod() {
		if (aggregationMethod == null) {
			aggregationMethod = "";
		}
		return aggregationMethod;
	}

	public int getSysFieldType() {
		return sysFieldType;
	}

	public int getUserDocField() {
		return userDocField;
	}

	/**
	 * Any positive stored value counts as true; 0 and negative values count as false.
	 */
	public boolean isPlanogram() {
		return isPlanogram > 0;
	}

	public int getSystemDocField() {
		return systemDocField;
	}

	public String getCondition() {
		if (condition == null) {
			condition = "";
		}
		return condition;
	}

	public int getMergeTypeOverride() {
		return mergeTypeOverride;
	}

	public int getSystemDocTypeId() {
		return systemDocTypeID;
	}
}
