/*
 * Keeps the current UI state and a stack of earlier states, newest first. gotoState pushes the
 * current state and creates the next one from its class with a DataContainer. back pops one state,
 * markedBack unwinds to the nearest marked state, and entering from navigation clears the history.
 * States are built with a no-argument constructor. When that fails, the error is logged and
 * gotoState, replaceState and the navigation entry leave the states as they were. Opening toast
 * texts are stored once and cleared when read.
 */
package ru.pelraro.android.optimum.ui.states;

import android.app.Activity;

import java.util.LinkedList;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.ui.NavigationActivity;

public class FSMachine {

	private final static String TAG = "FSM"; 
	
	private IState _curState;
	private LinkedList<IState> _stateStack;
	private String _openingToastMessage = null;
	private String _openingToastCaption = null; 
	
	public FSMachine() {
		_curState = null;
		_stateStack = new LinkedList<IState>();
	}
	
	/**
	 * Binds the current state to a newly shown UI and returns it as that UI's data controller, or
	 * null when no state is current.
	 */
	public IDataController bindCurrentState(IStateUI stateUI) {
		if (_curState != null) {
			_curState.bind(stateUI);
		}
		return  _curState;
	}
	
	protected Activity getCurrentActivity() {
		return _curState != null ? _curState.getActivity() : null;
	}
	
	public IState gotoState(boolean keepActivityAlive, 
			Class<? extends IState> stateClass, 
			DataContainer data) {
		
		logFSMStack("gotoState", stateClass);

		IState newState = null;
		try {
			newState = stateClass.newInstance();
		} catch (Exception e) {
			Logger.error(TAG, "State creation failed. Class: "
					+ stateClass.getName(), e);
		}
		if (newState != null) {
			forward(keepActivityAlive, newState, data);
		}
		return newState;
	}

	public void replaceState(
			Class<? extends IState> stateClass, 
			DataContainer data) {

		logFSMStack("replaceState", stateClass);
		
		IState newState = null;
		try {
			newState = stateClass.newInstance();
		} catch (Exception e) {
			Logger.error(TAG, "State creation failed. Class: "
					+ stateClass.getName(), e);
		}
		if (newState != null) {
			replace(newState, data);
		}
	}
	
	private void forward(boolean keepActivityAlive, IState newState,
			DataContainer data) {
		IState oldState = _curState;
		Activity fromActivity = null;
		_curState = null;
		if (oldState != null) {
			fromActivity = oldState.getActivity();
			_stateStack.addFirst(oldState);
		}
		_curState = newState;
		// The new state is created from the old state's activity before the old state leaves with
		// the keepActivityAlive flag.
		newState.create(this, fromActivity, data);
		if (oldState != null) {
			oldState.leave(keepActivityAlive);
		}		
	}
	
	/**
	 * Like forward, except the old state is destroyed instead of pushed, so back will not return
	 * to it.
	 */
	private void replace(IState newState, DataContainer data) {
		IState oldState = _curState;
		Activity fromActivity = null;
		_curState = null;
		if (oldState != null) {
			fromActivity = oldState.getActivity();
			oldState.destroy();
		}
		_curState = newState;
		newState.create(this, fromActivity, data);
	}
	
	public IState gotoStateFromNavigation(NavigationActivity fromActivity, 
			Class<? extends IState> stateClass) {
		return gotoStateFromNavigation(fromActivity, stateClass, new DataContainer());
	}

	public IState gotoStateFromNavigation(NavigationActivity fromActivity, 
			Class<? extends IState> stateClass, 
			DataContainer params) {

		logFSMStack("gotoStateFromNavigation", stateClass);

		IState newState = null;
		try {
			newState = stateClass.newInstance();
		} catch (Exception e) {
			Logger.error(TAG, "State creation failed. Class: "
					+ stateClass.getName(), e);
		}
		if (newState != null) {
			// Entering from the navigation screen starts a new history with an empty stack.
			_curState = newState;
			_stateStack.clear();
			newState.create(this, fromActivity, params);
		}
		return newState;
	}

	public void back() {
		
		logFSMStack("back", null);
		
		if (_curState != null) {
			IState oldState = _curState;
			Activity fromActivity = oldState.getActivity();
			_curState = null;
			oldState.destroy();
			// poll yields null on an empty stack, leaving no current state.
			_curState = _stateStack.poll();
			if (_curState != null) {
				_curState.reenter(fromActivity);
			}
		}
	}
	
	public void markedBack() {
		
		logFSMStack("markedBack", null);
		
		if (_curState != null) {
			IState oldState = _curState;
			Activity fromActivity = oldState.getActivity();
			_curState = null;
			oldState.destroy();
			// Unmarked states are destroyed until a marked one is reentered. With no marked state,
			// the stack ends empty and nothing is current. For example, current D over stack [A, B
			// marked, C] destroys D and A and reenters B.
			while (true) {  
				_curState = _stateStack.poll();
				if (_curState == null) {
					break;
				} else if (_curState.isMarked()) {
					_curState.reenter(fromActivity);
					break;
				} else {
					_curState.destroy();				
				}
			}
		}
	}
	
	/**
	 * Unwinds like markedBack, but the marked state stays on the stack under a new state created
	 * from the destroyed state's activity. If no marked state exists, everything is destroyed and
	 * nothing is created.
	 */
	public void markedBackAndGotoState(
			Class<? extends IState> stateClass, 
			DataContainer data) {
		
		logFSMStack("markedBackAndGotoState", stateClass);
		
		if (_curState != null) {
			IState oldState = _curState;
			Activity fromActivity = oldState.getActivity();
			oldState.destroy();
			_curState = null;
			while (true) {  
				_curState = _stateStack.poll();
				if (_curState == null) {
					break;
				} else if (_curState.isMarked()) {
					System.gc();

					IState newState = null;
					try {
						newState = stateClass.newInstance();
					} catch (Exception e) {
						Logger.error(TAG, "State creation failed. Class: "
								+ stateClass.getName(), e);
					}
					if (newState != null) {
						IState prevState = _curState;
						_curState = null;
						if (prevState != null) {
							_stateStack.addFirst(prevState);
						}
						_curState = newState;
						newState.create(this, fromActivity, data);
						if (prevState != null) {
							prevState.leave(false);
						}
					}
					break;					
				} else {
					_curState.destroy();				
				}
			}
		}
	}
	
	
	public void setOpeningToast(String caption, String message) {
		_openingToastMessage = message;
		_openingToastCaption = caption;
	}
	
	/**
	 * Reading consumes the message so it is shown once. The caption is cleared by its own getter.
	 */
	public String getOpeningToastMessage () {
		String msg = _openingToastMessage;
		_openingToastMessage = null;
		return msg;
	}
	
	public String getOpeningToastCaption () {
		String caption = _openingToastCaption;
		_openingToastCaption = null;
		return caption;
	}
	
	
	private void logFSMStack(String beforeOperation, Class<? extends IState> stateClass) {
	}
	
	public void forceReset() {
		reset();
	}
	
	/**
	 * A fresh stack is installed before any state is destroyed, so the machine is already empty if
	 * a destroy call throws. The error is logged, and states after the failing one are not
	 * destroyed.
	 */
	public void reset() {
		try {
			Logger.info(TAG, "reset");

			LinkedList<IState> oldStack;

			oldStack = _stateStack;
			_stateStack = new LinkedList<IState>();

			IState oldState = _curState;
			_curState = null;
			if (oldState != null) {
				oldState.destroy();				
			}
			while (!oldStack.isEmpty()) {
				IState state = oldStack.poll();
				state.destroy();
			}
			
		} catch (Exception e) {
			Logger.error(TAG, "reset failed", e);
		}
	}
}
