/*
 * Wraps a DocumentInfo together with a status string and three display flags for use as a list
 * entry; no setters exist, so each value is fixed when the constructor runs.
 */
package ru.pelraro.android.optimum.ui.listitems;

import ru.pelraro.android.optimum.logic.DocumentInfo;

/**
 * Document list item containing additional presentation parameters
 */
public class DocumentItem implements Item
{
	private DocumentInfo _info;
	private String _status;
	private boolean _showAgent;
	private boolean _showShipmentDate;
	private boolean _masterDocVisible;
	
	/**
	 * The three boolean arguments map in order to the agent-name, shipment-date and
	 * master-document flags read by the getters below.
	 */
	public DocumentItem(DocumentInfo info, String status, boolean agentNameVisible, 
			boolean shipmentDateVisible, boolean masterDocVisible)
	{
		_info = info;
		_status = status;
		_showAgent = agentNameVisible;
		_showShipmentDate = shipmentDateVisible;
		_masterDocVisible = masterDocVisible;
	}
	
	public DocumentInfo getDocumentInfo()
	{
		return _info;
	}
	
	public String getStatus()
	{
		return _status;
	}
	
	public boolean isAgentNameVisible()
	{
		return _showAgent;
	}
	
	public boolean isShipmentDateVisible()
	{
		return _showShipmentDate;
	}
	
	public boolean isMasterDocVisible()
	{
		return _masterDocVisible;
	}
}
