/*
 * Holds the clients and a set of selected client ids for a territory change screen. init loads the
 * client list for the agent id passed under "key_selected_agent" (-1 when the Bundle is null or
 * lacks it) and reads the highest stored change session id. The select methods then work only on
 * id sets: they toggle ids, clear them, or fill them from the loaded list. init must run before
 * any other method, because until then the list and the set are null.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.TerritoryChangesService;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class TerritoryClientListData extends InitableImpl {

	private ArrayList<Person> _list = null;
	private Set<Integer> _selected;
	
	private int _currentSessionId = 0;
	
	@Override
	public void init(Bundle arguments) {
		final int supervisorId = arguments != null
			? arguments.getInt("key_selected_agent", -1)
			: -1;

		_list = TerritoryChangesService.getTerritoryClients(supervisorId);
		_currentSessionId = PersistentFacade.getInstance().get(Integer.class, DbOperations.getMaxTerritoryChangesSessionId());
		_selected = new HashSet<Integer>();
	}
	
	public ArrayList<Person> getList() {
		return _list;
	}
	
	/**
	 * Pre-increments the stored maximum, so each call returns a fresh number. For example, if the
	 * stored max is 5, the calls return 6, then 7.
	 */
	public int getNextSessionId() {
		return ++_currentSessionId;
	}
	
	/**
	 * Toggles the id: calling twice with the same id leaves it unselected. The Integer.valueOf
	 * call makes remove take an object, not a list index.
	 */
	public void selectPerson(int id) {
		if (_selected.contains(id)) {
			_selected.remove(Integer.valueOf(id));
		} else {
			_selected.add(id);
		}
	}
	
	public void unselectAllPersons() {		
		_selected.clear();
	}
	
	public void selectAllPersons() {
		for (final Person person: _list) {
			final int id = person.id();
			if (!_selected.contains(id)) {
				_selected.add(id);
			}
		}
	}	
	
	public boolean isAllSelected() {
		return _selected.size() == _list.size();
	}
	
	public void clearSelectedPerson() {
		_selected.clear();
	}
	
	/**
	 * Returns the live set, so a caller that changes it changes this selection.
	 */
	public Set<Integer> getSelected() {
		return _selected;
	}

	
}
