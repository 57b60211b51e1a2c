/*
 * Constants for target screens: a typical-filter id, three boxed codes for filtering targets by
 * achievement state, and string keys naming values such as kind, state, dates, agent, planning
 * type and client.
 */
package ru.pelraro.android.optimum.logic.targets;

public interface TargetsConst {
	
	static final int FILTER_TYPICAL_ID = 2;
	
	/**
	 * The three state codes are distinct, so a single Integer selects exactly one filter mode.
	 */
	static final Integer FILTER_STATE_ALL = 0;
	static final Integer FILTER_STATE_UNACHIVED = 1;
	static final Integer FILTER_STATE_ACHIVED = 2;
	
	static final String KEY_TARGET_KIND = "key_target_kind"; 
	static final String KEY_TARGET_STATE = "key_target_state"; 
	static final String KEY_TARGET_DATE = "key_target_date";
	static final String KEY_ROUTE_DATE = "key_route_date";
	static final String KEY_TARGET_AGENT = "key_target_agent";
	static final String KEY_TARGET_PLANNING_TYPE = "key_target_planning_type";
	static final String KEY_CLIENT = "key_client";
}
