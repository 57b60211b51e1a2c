package ru.pelraro.android.optimum.ui.states;

import android.app.Activity;

/**
 * Gate to access current state from the outside.
 */
public interface IState extends IDataController
{
	/**
	 * Called by FSM once when state is created.
	 * @param fsm    finished state machine
	 * @param ctx    UI base activity
	 * @param data   external data
	 */
	void create(FSMachine fsm, Activity ctx, DataContainer data);
	void destroy();
	boolean isDestoyed();
	Activity getActivity();
	/**
	 * Called by FSM when return to exisiting state.
	 * @param ctx UI base activity
	 */
	void reenter(Activity ctx);
	void setStateListener(IStateListener listener);
	void setMarked(boolean isMarked);
	boolean isMarked(); 
	void leave(boolean keepActivityAlive);
	boolean isReadOnly();
}
