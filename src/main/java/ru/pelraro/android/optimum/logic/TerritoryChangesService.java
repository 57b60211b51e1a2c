/*
 * Persists pending territory changes and turns them into client lists or stored agent-client
 * linkages. save merges incoming changes with stored ones before writing. getAtoms and
 * getTerritoryClients overlay the pending atoms on the client lists held in Persons. apply writes
 * the successful result rows and then clears all pending changes. apply, clear and save
 * synchronize on the class, so they do not interleave.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class TerritoryChangesService
{
  private static final String TAG = "TerritoryChangesService";

  /**
   * All Adds go through one transaction, but each Remove deletes its linkage directly through the
   * facade at once.
   */
  public static synchronized void apply()
  {
    List<TerritoryChangeError> changes = getErrors();

    PersistentFacade.Transaction t = PersistentFacade.getInstance().beginTransaction();
    for (TerritoryChangeError change : changes)
    {
      // Rows carrying an error text are left out, yet clear at the end still deletes every pending
      // change.
      if (change.isSuccess() == false)
      {
        continue;
      }

      switch (change.getAction())
      {
        case Add:
          t.add(change.toLinkage(), null);
          break;
        case Remove:
          PersistentFacade.getInstance().deleteAgentClientLinkage(change.getAgentId(), change.getClientId());
          break;
        default:
          Logger.warn(TAG, "Unsupported Action %s found while appling changes", change.getAction());
          break;
      }
    }
    t.commit();

    // Runs only after commit, so pending changes are dropped once the linkages are written.
    clear();
  }

  public static boolean hasChanges()
  {
    // Counts rows through a query from DbOperations; any count above zero means pending changes
    // exist.
    int count = PersistentFacade.getInstance().getSingle(Integer.class, DbOperations.getTerritoryChangesCount());
    return count > 0;
  }

  public static boolean hasErrors()
  {
    int count = PersistentFacade.getInstance().getSingle(Integer.class, DbOperations.getTerritoryChangeErrorsCount());
    return count > 0;
  }

  public static void save(List<TerritoryChange> changes)
  {
    synchronized(TerritoryChangesService.class)
    {
      List<TerritoryChange> existingChanges = getFull();
      List<TerritoryChange> changesToSave = new ArrayList<TerritoryChange>();
      // With nothing stored there is nothing to merge, so the changes are saved as given.
      if (existingChanges.isEmpty() == false)
      {
        for (TerritoryChange chg : changes)
        {
          // checkExistChanges may delete stored rows at once, outside the transaction opened
          // below.
          changesToSave.add(checkExistChanges(chg, existingChanges));
        }
      }
      else
      {
        changesToSave.addAll(changes);
      }
      PersistentFacade.Transaction t = PersistentFacade.getInstance().beginTransaction();
      for (TerritoryChange change : changesToSave)
      {
        t.add(change, null);
      }
      t.commit();
    }
  }

  /**
   * Merges a new change with the first stored change of the same client that it slides over or
   * reverses; sliding is tested before recovering. Example: stored 5→7, new 7→9 deletes the stored
   * Add for agent 7 and returns an add to 9 with the stored session id.
   */
  private static TerritoryChange checkExistChanges(TerritoryChange aChange, List<TerritoryChange> lstExistChanges )
  {
    for (TerritoryChange existChange : lstExistChanges)
    {
      //Sliding operation
      if (aChange.isSliding(existChange))
      {
        TerritoryChangeAtom atom = existChange.getAddAtom();
        if (atom != null)
        {
          PersistentFacade.getInstance().deleteTerritoryChange(atom.getAgentId(), atom.getClientId(), atom.getAction().id, atom.getSessionId());
        }
        // Keeps the stored change's session, so the merged add stays with that earlier change.
        return TerritoryChange.createAddOperation(existChange.getSessionId(), aChange.getClientId(), aChange.getToAgentId());
      }
      else if (aChange.isRecovering(existChange))
      {
        //Recovering operation
        TerritoryChangeAtom atom = existChange.getRemoveAtom();
        // Example: stored 5→7, new 9→5 deletes the stored Remove for agent 5 and returns a remove
        // from 9 with the new session id.
        if (atom != null)
        {
          PersistentFacade.getInstance().deleteTerritoryChange(atom.getAgentId(), atom.getClientId(), atom.getAction().id, atom.getSessionId());
        }
        return TerritoryChange.createRemoveOperation(aChange.getSessionId(), aChange.getClientId(), aChange.getFromAgentId());
      }
    }
    // No stored change relates to this one, so it is saved unchanged.
    return aChange;
  }

	public static List<TerritoryChangeError> getErrors()
	{
    // A null result from the store becomes an empty list, so callers never receive null.
    List<TerritoryChangeError> changes = PersistentFacade.getInstance().getCollection(TerritoryChangeError.class, DbOperations.getTerritoryChangeErrors());
		if (changes == null)
		{
			changes = new ArrayList<TerritoryChangeError>();
		}
		return changes;
	}

  public static List<TerritoryChange> getFull()
  {
    List<TerritoryChange> changes = PersistentFacade.getInstance().getCollection(TerritoryChange.class, DbOperations.getTerritoryChanges());
    if (changes == null)
    {
      changes = new ArrayList<TerritoryChange>();
    }
    return changes;
  }

	public static List<TerritoryChangeAtom> getAtoms()
	{
		return getAtoms(-1);
	}

  /**
   * An agentID of -1 keeps every atom; otherwise only atoms for that agent are kept. The remove
   * atom of each change comes before its add atom, so a move yields Remove, then Add.
   */
  public static List<TerritoryChangeAtom> getAtoms(int agentID)
  {
    List<TerritoryChangeAtom> atoms = new ArrayList<TerritoryChangeAtom>();

    List<TerritoryChange> changes = PersistentFacade.getInstance().getCollection(TerritoryChange.class, DbOperations.getTerritoryChanges());

    if ((changes != null) && (changes.isEmpty() == false))
    {
      TerritoryChangeAtom atom;
      for (TerritoryChange change : changes)
      {
        atom = change.getRemoveAtom();
        if ((atom != null) && (atom.suitableFor(agentID)))
        {
          atoms.add(atom);
        }
        atom = change.getAddAtom();
        if ((atom != null) && (atom.suitableFor(agentID)))
        {
          atoms.add(atom);
        }
      }
    }

    return atoms;
  }
	
	public static synchronized void clear()
	{
	  PersistentFacade.getInstance().deleteTerritoryChanges();
	}

	public static ArrayList<Person> getTerritoryClients(int aAgentId)
  {
    // The base list comes from Persons, for all clients when aAgentId is -1. Pending atoms for the
    // same agent filter are then replayed on top of it.
    ArrayList<Person> clients = (aAgentId == -1) ? Persons.getClients() : Persons.getClientsByAgent(aAgentId);

    TerritoryChangeAtom atom; 
    	
    for (TerritoryChangeAtom tca : TerritoryChangesService.getAtoms(aAgentId))
    {
      atom = tca;
      switch (atom.getAction())
      {
      case Add:
        // Appends without checking for duplicates, so a client already in the list appears twice.
        clients.add(Persons.getClient(atom.getClientId()));
        break;
      case Remove:
        for (Person client : clients)
        {
          if (client.id() == atom.getClientId())
          {
            // Stops after the first client with a matching id. Leaving the loop right after the
            // removal keeps the iterator from being used again.
            clients.remove(client);
          	break;
          }
        }
        break;
      }
      
    }
    
    return clients;
  }
}
