/*
 * Pairs an atom with a result text and the agent and client display names.
 * TerritoryChangesService.apply reads these back from the store and applies only the rows without
 * a text.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.logic.common.ISearchable;

public class TerritoryChangeError extends TerritoryChangeAtom implements ISearchable
{
	protected String _text   = null;
	public String getText()
	{
		return _text;
	}
	public void setText(String text)
	{
		_text = text;
	}

	/**
	 * A null text means the change succeeded; apply skips any row for which this is false.
	 */
	public boolean isSuccess()
	{
		return _text == null;
	}

	protected String _agent  = null;
	public String getAgent()
	{
		return _agent;
	};
	public void setAgent(String agent)
	{
		_agent = agent;
	}

	protected String _client = null;
	public String getClient()
	{
		return _client;
	};
	public void setClient(String client)
	{
		_client = client;
	}


	/**
	 * The parameter order differs from the superclass constructor, which takes sessionId first, so
	 * positional callers must follow this one.
	 */
	public TerritoryChangeError(int agentId, int clientId, TerritoryChange.Action action, int sessionId, String text, String agent, String client)
	{
	  super(sessionId, clientId, agentId, action);
	  _text   = text;
	  _agent  = agent;
	  _client = client;
	}

  @Override
  public String getSearchData()
  {
    return null;
  }

  @Override
  public int searchId()
  {
    return 0;
  }

  @Override
  public String searchName()
  {
    return null;
  }

  @Override
  public String searchComment()
  {
    return null;
  }
}
