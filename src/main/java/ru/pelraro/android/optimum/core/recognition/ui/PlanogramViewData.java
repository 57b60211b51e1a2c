/*
 * Holds the planogram values passed to the planogram screen; init reads them from the Bundle key
 * that PlanogramViewActivity.show fills.
 */
package ru.pelraro.android.optimum.core.recognition.ui;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.AttributeValue;

public class PlanogramViewData extends InitableImpl
{
	public static final String EXTRA_ATTRIBUTE_VALUE_PLANOGRAMS = "extra_attr_value_planogram";

	private final ArrayList<AttributeValue> _list = new ArrayList<>();

	@Override
	public void init(Bundle bundle) {
		// A missing entry leaves the list empty; each init call appends to the existing contents.
		ArrayList<AttributeValue> planograms = (ArrayList<AttributeValue>) bundle.getSerializable(EXTRA_ATTRIBUTE_VALUE_PLANOGRAMS);
		if (planograms != null) {
			_list.addAll(planograms);
		}
	}

	/**
	 * Returns the field itself, so the pager adapter indexes its pages directly into this list.
	 */
	public ArrayList<AttributeValue> getPlanograms() {
		return _list;
	}

}
