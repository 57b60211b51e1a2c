/*
 * Holds one side of a territory change: a single agent, a client, a session and either Add or
 * Remove. TerritoryChangesService filters these by agent and replays them over client lists.
 */
package ru.pelraro.android.optimum.logic;

public class TerritoryChangeAtom
{
	private int    _sessionId;
	private int    _clientId;
	private int    _agentId;
	private TerritoryChange.Action _action;


	public TerritoryChangeAtom(int sessionId, int clientId, int agentId, TerritoryChange.Action action)
	{
		_sessionId = sessionId;
		_clientId  = clientId;
		_agentId   = agentId;
		_action    = action;
	}

	public int getSessionId()
  {
    return _sessionId;
  }
	
	public int getClientId()
	{
		return _clientId;
	}

	public int getAgentId()
	{
		return _agentId;
	}

	public TerritoryChange.Action getAction()
	{
		return _action;
	}

	// -1 matches any agent
	public boolean suitableFor(int agentId)
  {
	  return (agentId == -1) || (agentId == _agentId);
	}

	/**
	 * Pairs the agent and client ids so apply can store an Add as a linkage.
	 */
	public AgentClientLinkage toLinkage()
	{
		return new AgentClientLinkage(_agentId, _clientId);
	}

  /**
   * The only mutator; the other fields stay fixed after construction.
   */
  public void setSessionId(int id)
  {
    _sessionId = id;
  }

}
