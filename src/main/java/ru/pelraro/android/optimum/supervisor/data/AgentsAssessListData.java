/*
 * Loads, in init, the team members and the document types returned for agent actions, and exposes
 * both lists to AgentsAssessListFragment through plain getters.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class AgentsAssessListData extends InitableImpl {

	protected ArrayList<Person> _list;
	protected ArrayList<DocumentType> _docTypes;

	@Override
	public void init(Bundle args) {
		
		// Copies the team members into a new list, so later changes to this list do not touch the
		// collection Persons returned.
		_list = new ArrayList<Person>(Persons.getTeamMembers());
		_docTypes = PersistentFacade.getInstance().getCollection(DocumentType.class, DbOperations.getAgentActions());
	}

	public ArrayList<Person> getList() {
		return _list;
	}

	public ArrayList<DocumentType> getDocumentTypes() {
		return _docTypes;
	}
	
}
