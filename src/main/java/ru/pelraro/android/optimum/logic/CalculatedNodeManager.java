package ru.pelraro.android.optimum.logic;

import android.content.Context;

import java.util.HashMap;
import java.util.Set;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * 
 * Manager calculated-nodes (nodes that must be verified)
 *
 */
public class CalculatedNodeManager {
	/**
	 * Flag, indicating what need to use check
	 */
	private boolean _useCalculatedNode;
	/**
	 * Current client for which set values ought to be verified
	 */
	private Person _client;
	
	/**
	 * Maps a value id of attribute 787 to the number of documents the client needs for it. The map
	 * stays empty when the check is off.
	 */
	HashMap<Integer, Integer> _possibleCount = new HashMap<Integer, Integer>();
	
	/**
	 * CalculatedNodeManager constructor
	 * @param client target client
	 */
	public CalculatedNodeManager(Person client){
		_client = client;
		// Attribute 1776 turns the check on. Only then are the client's required counts read.
		_useCalculatedNode = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_USE_CALCULATED_NODE);
		if(_useCalculatedNode){
			PersonAttributes pa = _client.attributes();
			
			AttributeValue txValue = pa.getFirstValue(Attributes.ID.ATTR_COUNT_CALCULATED_NODES);
			// A client value that is not set gives a required count of 0.
			_possibleCount.put(Attributes.Value.ATTR_TYPE_CALCULATED_NODE, txValue == null ? 0 : txValue.getInteger());
			
			AttributeValue sellValue = pa.getFirstValue(Attributes.ID.ATTR_COUNT_SALE_PLACES);
			_possibleCount.put(Attributes.Value.ATTR_TYPE_SALE_PLACE, sellValue == null ? 0 : sellValue.getInteger());
		}
	}
	/**
	 * Returns true if any of values must be verified
	 * @return boolean
	 */
	public boolean isUsed(){
		return _useCalculatedNode;
	}
	
	/**
	 * Check that all documents of all set values are created
	 * @return true if all documents are created
	 */
	public boolean isAllDocumentsCreated(){
		if(!isUsed())
			return true;
		
		for(Integer attrId : getVerifiableValues()) {
			int needed = getCountNeededDocs(attrId);
			int max = getMaxCountExistDocs(attrId);
			// Every value needs an exact match. Having more documents than required also counts as
			// incomplete.
			if(max != needed)
				return false;
		}
		
		return true;
	}
	
	/**
	 * Collection of values ought to be verified
	 * @return collection value ids
	 */
	public Set<Integer> getVerifiableValues(){
		return _possibleCount.keySet();
	}
	/**
	 * Possible save document
	 * @param valueId verified attribute value ID
	 * @return true if possible save document
	 */
	public boolean canSaveDocument(int valueId, int nomnomId, Document.ID barterDocId) {
		Integer needed = getCountNeededDocs(valueId);
		// A value that is not tracked, or any value when the check is off, never blocks saving.
		if(needed == null)
			return true;
		else{
			int exists = getCountExistDocs(valueId, nomnomId, barterDocId);
			// Saving is allowed only while the existing count is below the required count. A
			// required count of 0 therefore always blocks saving.
			return !(exists >= needed);
		}
	}
	/**
	 * Get count documents needed to create for selected value
	 */
	public Integer getCountNeededDocs(int valueId){
		return _possibleCount.get(valueId);
	}
	
	private int getCountExistDocs(int verifyValue, int nomnomId, Document.ID barterDocId) {
		DbOperation dbOperation = DbOperations.getCalculatedNodeDocsCount(_client.id(), verifyValue, nomnomId, barterDocId);
		// Unboxing throws if the query returns null.
		return PersistentFacade.getInstance().get(Integer.class, dbOperation);
	}

	private int getMaxCountExistDocs(int verifyValueId){
		DbOperation dbOperation = DbOperations.getCalculatedNodeDocsMaxCount(
				_client.id(), verifyValueId);
		return PersistentFacade.getInstance().get(Integer.class, dbOperation);
	}
	/**
	 * Creating message for user
	 * @param context android context
	 * @return string
	 */
	public String getNotificationString(Context context){
		Attribute attrCalc = PersistentFacade.getInstance().get(Attribute.class, 787);
		StringBuilder sbuilder = new StringBuilder(context.getString(R.string.msg_doc_calc_nodes_start));
		
		for(Integer attrId : getVerifiableValues()) {
			// If the value is not found, an empty name is used in the message.
			AttributeValue attrValue = attrCalc.value(attrId);
			int needed = getCountNeededDocs(attrId);
			int max = getMaxCountExistDocs(attrId);
			
			// The message lists only the values whose counts differ, using the same test as
			// isAllDocumentsCreated.
			if(needed != max)
				sbuilder.append(context.getString(
					R.string.msg_doc_calc_nodes_middle, 
					attrValue == null ? "" : attrValue.name(), 
					needed, max));
		}
		sbuilder.append(context.getString(R.string.msg_doc_calc_nodes_end)); 
		return sbuilder.toString();
	}

}
