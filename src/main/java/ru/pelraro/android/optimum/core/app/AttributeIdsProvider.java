/*
 * Hands the synchronisation layer the program's attribute constants through IAttributeIdsProvider,
 * with each getter returning one constant from Attributes, and is Serializable so an instance can
 * be stored in a Bundle or other serialized state.
 */
package ru.pelraro.android.optimum.core.app;

import java.io.Serializable;

import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.sync.common.IAttributeIdsProvider;

/**
 * The program's attribute ids the synchronisation needs.
 */
public class AttributeIdsProvider implements IAttributeIdsProvider, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int getAttrDocNumberPrefix() {
		return Attributes.ID.ATTR_DOCNUMBER_PREFIX;
	}

	@Override
	public int getAttrPrintFormFont() {
		return Attributes.ID.ATTR_PRINT_FORM_FONT;
	}

	@Override
	public int getAttrEventStatePlanned() {
		// Unlike most getters, this one and getAttrEventTaskForGroup return attribute values from
		// Attributes.Value, not attribute ids.
		return Attributes.Value.ATTRV_EVENT_STATE_PLANNED;
	}

	@Override
	public int getAttrSaleActionID() {
		return Attributes.ID.ATTR_ACTION_ID;
	}

	@Override
	public int getAttrSaleActionRepeatCount() {
		return Attributes.ID.ATTR_ACTION_REPEAT_COUNT;
	}

	@Override
	public int getAttrEventTaskForGroup() {
		return Attributes.Value.taskForGroup;
	}

	@Override
	public int getAttrMerAttribute() {
		return Attributes.ID.ATTR_MER_ATTRIBUTE;
	}

	/**
	 * The server reports no minor version in this exchange, so it counts as 0.
	 */
	@Override
	public int getServerMinorVersion() {
		return 0;
	}
}
