/*
 * Backs a multi-choice list for picking how the document report is grouped. Item 0 is the
 * payment-type switch, held as a flag, and items 1 to n stand for the attributes at positions 0 to
 * n-1, whose chosen entries live in a TreeSet. For example, with attributes [A, B] the list shows
 * three items and setChecked(2, true) selects B.
 */
package ru.pelraro.android.optimum.ui.reports.docgroup;

import java.util.ArrayList;
import java.util.TreeSet;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.ui.common.IMultiChooserContext;

public class DocGroupingContext implements IMultiChooserContext {

	private ArrayList<Attribute> _attributes = new ArrayList<Attribute>();
	private boolean _byPayment = false;
	/**
	 * Being a TreeSet, the selection drops duplicates and needs Attribute to be comparable;
	 * activeGroupingAttributes returns it in the set's sort order, not in list order.
	 */
	private TreeSet<Attribute> _attrSet = new TreeSet<Attribute>();

	/**
	 * Keeps the given list itself and clears both the selection and the payment flag.
	 */
	public void setAttributeSet(ArrayList<Attribute> attributes) {
		_attributes = attributes;
		_attrSet.clear();
		_byPayment = false;
	}

	public boolean byPayment() {
		return _byPayment;
	}

	public void setPayment(boolean payment) {
		_byPayment = payment;
	}

	public void deselectAll() {
		_attrSet.clear();
	}

	/**
	 * Selects every attribute but leaves the payment flag as it is; deselectAll likewise leaves
	 * it.
	 */
	public void selectAll() {
		_attrSet.addAll(_attributes);
	}

	public ArrayList<Attribute> activeGroupingAttributes() {
		ArrayList<Attribute> attrs = new ArrayList<Attribute>();
		attrs.addAll(_attrSet);
		return attrs;
	}
	
	private void select(int index, boolean select) {
		Attribute attr = _attributes.get(index);
		if (select)
			_attrSet.add(attr);
		else
			_attrSet.remove(attr);
	}

	private boolean isSelected(int index) {
		Attribute attr = _attributes.get(index);
		return _attrSet.contains(attr);
	}


	@Override
	public String caption() {
		return OptimumApplication.app().getString(R.string.report_docs_group_control);
	}
	
	@Override
	public int itemCount() {
		return _attributes.size() + 1;
	}

	@Override
	public String itemName(int index) {
		return index == 0 ?
				OptimumApplication.app().getString(R.string.report_docs_group_payment_type) :
				_attributes.get(index - 1).name();
	}

	@Override
	public boolean checked(int index) {
		return
				index == 0 ? byPayment() : isSelected(index - 1);
	}

	@Override
	public void setChecked(int index, boolean checked) {
		if (index == 0) {
			setPayment(checked);
		} else {
			select(index -1, checked);
		}
	}
}
