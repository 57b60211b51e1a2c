/*
 * Describes one reassignment of a client between agents in a session, with -1 meaning "no agent":
 * an add has only a target, a remove only a source, and a move has both. The service splits stored
 * changes into atoms through getRemoveAtom and getAddAtom. Before saving, it uses isSliding and
 * isRecovering to merge a new change with a stored one.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.logic.common.ISearchable;
import ru.pelraro.android.optimum.logic.log.Logger;

public class TerritoryChange implements Cloneable, ISearchable
{
  /**
   * Each id is what deleteTerritoryChange receives to pick an atom's action, and getById maps it
   * back.
   */
  public enum Action
  {
    Add     (1),
    Copy    (3),
    Move    (2),
    Remove  (0),
    Unknown (-1)
    ;

    public final int id;

    private Action(int aId)
    {
      id = aId;
    }

    /**
     * Linear scan over values(); an id with no match is logged as a warning and gives Unknown,
     * never null, e.g. 7 gives Unknown.
     */
    public static final Action getById(int aID)
    {
      for (Action lAction : Action.values())
      {
        if (lAction.id == aID)
        {
          return lAction;
        }
      }
      Logger.warn("TerritoryChange", "Unknown and unsupported Action type %d !", aID);
      return Unknown;
    }
  }

  // region Fields
  protected int            _sessionId  = 0;
  /**
   * The atom getters test the agent fields against -1 to decide whether a side exists.
   */
  protected int            _clientid   = -1;
  protected int            _fromAgentId = -1;
  protected int            _toAgentId   = -1;
  // endregion


  // region Construction


  public TerritoryChange(int sessionId, int clientid, int fromAgentId, int toAgentId)
  {
    this._sessionId = sessionId;
    this._clientid = clientid;
    this._fromAgentId = fromAgentId;
    this._toAgentId = toAgentId;
  }

  public static TerritoryChange createAddOperation(int sessionId, int clientid, int agentId)
  {
    return new TerritoryChange(sessionId, clientid, -1, agentId);
  }

  public static TerritoryChange createRemoveOperation(int sessionId, int clientid, int agentId)
  {
    return new TerritoryChange(sessionId, clientid, agentId, -1);
  }

  public static TerritoryChange createMoveOperation(int sessionId, int clientid, int fromId, int toId)
  {
    return new TerritoryChange(sessionId, clientid, fromId, toId);
  }

  public int getSessionId()
  {
    return _sessionId;
  }

  public int getClientId()
  {
    return _clientid;
  }

  public int getFromAgentId()
  {
    return _fromAgentId;
  }

  public int getToAgentId()
  {
    return _toAgentId;
  }

  /**
   * Gives null when there is no source agent, as for a change from createAddOperation.
   */
  public TerritoryChangeAtom getRemoveAtom()
  {
    if (_fromAgentId != -1)
    {
      return new TerritoryChangeAtom(_sessionId, _clientid, _fromAgentId, Action.Remove);
    }
    return null;
  }

  public TerritoryChangeAtom getAddAtom()
  {
    if (_toAgentId != -1)
    {
      return new TerritoryChangeAtom(_sessionId, _clientid, _toAgentId, Action.Add);
    }
    return null;
  }

  /**
   * True when this change moves the same client out of the agent chg moved it into, e.g. chg 5→7
   * and this 7→9. Because -1 equals -1, a new add also matches a stored remove of that client.
   */
  public boolean isSliding(TerritoryChange chg)
  {
    return (this.getClientId() == chg.getClientId()) && (this.getFromAgentId() == chg.getToAgentId());
  }

  /**
   * True when this change returns the client to the agent chg took it from, e.g. chg 5→7 and this
   * 9→5. A new remove likewise matches a stored add through the shared -1.
   */
  public boolean isRecovering(TerritoryChange chg)
  {
    return (this.getClientId() == chg.getClientId()) && (this.getToAgentId() == chg.getFromAgentId());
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

  @Override
  public String getSearchData()
  {
    return null;
  }
  // endregion
}
