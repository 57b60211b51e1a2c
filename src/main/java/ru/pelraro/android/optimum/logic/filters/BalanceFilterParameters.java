/*
 * Holder for the captions, debt types, credit conditions and attributes used to build a balance
 * filter; setters and getters store and return the references as given. Captions are read by
 * position, so the array needs at least four entries: debt type, credit condition, attribute and
 * attribute value.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.Entity;

public class BalanceFilterParameters {
	
	private String [] _debtTypes;
	private ArrayList<Attribute> _attributes;
	private ArrayList<Entity> _creditConditions;
	private String [] _captions;
	private String _defaultValueCaption;
	
	public BalanceFilterParameters(String[] captions, String defaultValueCaption) {
		_captions = captions;
		_defaultValueCaption = defaultValueCaption;
	}
	
	/**
	 * Index 0 of the captions array; the following caption getters use indexes 1, 2 and 3.
	 */
	public String getDebtTypeFilterCaption() {
		return _captions[0];
	}
	
	public String getCreditConditionFilterCaption() {
		return _captions[1];
	}
	
	public String getAttributeFilterCaption() {
		return _captions[2];
	}
	
	public String getAttributeValueFilterCaption() {
		return _captions[3];
	}
	
	public String[] getDebtTypes() {
		return _debtTypes;
	}
	
	public ArrayList<Entity> getCreditConditions() {
		return _creditConditions;
	}
	
	public ArrayList<Attribute> getAttributes() {
		return _attributes;
	}
	
	public void setDebtTypes(String[] values) {
		_debtTypes = values;
	}
	
	public void setCreditConditions(ArrayList<Entity> creditConditions) {
		_creditConditions = creditConditions;
	}
	
	public void setAttributes(ArrayList<Attribute> attributes) {
		_attributes = attributes;
	}
}
