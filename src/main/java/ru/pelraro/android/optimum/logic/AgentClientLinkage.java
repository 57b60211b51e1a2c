/*
 * Persistent row of table DS_Balance that links an agent id (MasterFid) to a client id (fID) with
 * an option value (mOption). Every field is -1 until it is set.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table="DS_Balance")
public class AgentClientLinkage {
	
	@DatabaseField(name="MasterFid")
	protected int _agentId = -1;
	
	@DatabaseField(name="fID")
	protected int _clientId = -1;
	
	@DatabaseField(name="mOption")
	protected int _option = -1;

	public AgentClientLinkage() {}
	
	public AgentClientLinkage(int agentId, int clientId, int option) { 
		_agentId = agentId;
		_clientId = clientId;
		_option = option;
	}

	/**
	 * Links the agent and client with option 1.
	 */
	public AgentClientLinkage(int agentId, int clientId) { 
		this(agentId, clientId, 1);
	}

	public int getAgentId() {
		return _agentId;
	}
	
	public void setAgentId(int agentId) {
		_agentId = agentId;
	}
	
	public int getClientId() {
		return _clientId;
	}
	
	public void setClientId(int clientId) {
		_clientId = clientId;
	}

	public int getOption() {
		return _option;
	}
	
	public void setOption(int option) {
		_option = option;
	}
	
}
