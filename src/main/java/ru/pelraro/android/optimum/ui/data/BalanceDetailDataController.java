/*
 * Base state for screens that show details of one client's balance. initState takes the client,
 * the list of credit conditions and the optional CreditConditionFilter from the DataContainer. It
 * then calls the subclass's init with the client and the selected condition, and reenterState
 * repeats that call so a changed filter takes effect. container() repackages the same three values
 * for the next detail screen. A ScriptEditingManager, when supplied, marks the state as running
 * inside a script and changes what back does.
 */
package ru.pelraro.android.optimum.ui.data;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.Entity;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.filters.CreditConditionFilter;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.ui.states.IEditingManager;
import ru.pelraro.android.optimum.ui.states.ScriptEditingManager;

public abstract class BalanceDetailDataController extends AbstractState
{
	private Person _client;
	private ArrayList<Entity> _credits;
	private CreditConditionFilter _filter;

	private ScriptEditingManager _editingManager = null;

	@Override
	protected void initState(DataContainer data)
	{
		// The three keys match those filled by BalanceDataController.gotoBalanceDocDebt and
		// BalanceDocDebtDataController.getInitialDataForScripting.
		_client = (Person) data.get(Person.class);
		_credits = (ArrayList<Entity>) data.get(Entity.class);
		_filter = (CreditConditionFilter) data.get(CreditConditionFilter.class);

		// Present only when a script opened this state; when it is null, inScript is false.
		_editingManager = (ScriptEditingManager) data.get(IEditingManager.class);

		init(_client, getCreditCondition());

		// Entering the state counts as completing the current script step.
		if (inScript()) 
		{
            _editingManager.setCompleted(true);
        }
	}

	@Override
	protected void reenterState()
	{
		init(_client, getCreditCondition());
	}

	protected abstract void init(Person client, Entity credit);

	private Entity getCreditCondition()
	{
		// With no filter the subclass gets a null credit condition.
		return _filter==null ? null : _filter.getCreditCondition();
	}

	/**
	 * The editing manager is left out, so a screen opened with this container does not run in
	 * script mode.
	 */
	protected DataContainer container()
	{
		DataContainer data = new DataContainer();
		data.put(Person.class, _client);
		data.put(Entity.class, _credits);
		data.put(CreditConditionFilter.class, _filter);
		return data;
	}

	@Override
	public CreditConditionFilter getFilter()
	{
		return _filter;
	}

	public void gotoFilter()
	{
		DataContainer data = new DataContainer();
		data.put("filter", _filter);
		gotoStateKeepAlive(FilterDataController.class, data);
	}

	/**
	 * Inside a script, back closes the script session instead of returning to the marked state.
	 */
	public void backPressed() 
	{
		if (_editingManager != null) {
			_editingManager.closeSession(true, true, true);
		}
		else
			goMarkedBack();
	}

	public void showScriptMenu() 
	{
		if (_editingManager != null) {
			_editingManager.showControlDialog(getActivity());
		}
	}

	public boolean inScript() 
	{
		return _editingManager != null;
	}
}
