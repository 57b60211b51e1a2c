/*
 * Gives each field that the target info screen can show a fixed integer id.
 * TargetInfoDataController uses these ids to choose which rows a target kind gets, and the same
 * ids are the row ids, so values must stay unique and below 100.
 */
package ru.pelraro.android.optimum.ui.data;

public interface TargetInfoItems {
	public static final int TARGET_TEMPLATE = 0;
	public static final int TARGET_TYPE_NAME = 1;
	public static final int TARGET_PLAN = 2;
	public static final int TARGET_RESULT = 3;
	public static final int TARGET_PERCENT = 4;
	public static final int TARGET_TRACKING = 5;
	public static final int TARGET_TEMP = 6;
	public static final int TARGET_BEGIN_DATE = 7;
	public static final int TARGET_END_DATE = 8;
	public static final int TARGET_STATE = 9;
	public static final int TARGET_BONUS = 10;
	public static final int TARGET_COMMENT = 11;
	
	/**
	 * The ids from here on are used only for associated day or period targets.
	 */
	public static final int TARGET_REST = 12;
	public static final int TARGET_SHORTFALL = 13;
	public static final int TARGET_DAY_BONUS = 14;
	public static final int TARGET_BONUS_FOR_100_PERCENTS = 15;
	public static final int TARGET_ASSOCIATED_PERIOD_TARGET = 16;
}
